/*
 * Integration tests for the servlets of the first application that act as clients of target
 * servlets, dispatch to a second servlet through forward, include or error pages, or log to a
 * database. Requests go through Page without cookies, so each starts a new session. The
 * session-binding test then reads the H2 LOGGING table and a result file directly, to confirm
 * every session's row reached "Unbound".
 */
package torlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The jobs that run through the target servlets, dispatching servlets and DataSource of webapp1. */
public class TargetServletsIT {

    private static void assertContains(String expected, Page page) {
        assertTrue("expected <" + expected + "> in:\n" + page.body, page.body.contains(expected));
    }

    /**
     * Pattern.quote makes the text literal, and limit -1 keeps trailing empty pieces, so pieces
     * minus one is the number of occurrences. E.g. "xAyA" split on "A" gives "x", "y", "" and 3 -
     * 1 = 2.
     */
    private static int count(String text, Page page) {
        return page.body.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void contentLengthClientGets201AndTheEncodedLocation() throws Exception {
        // The client servlet is pointed back at this same server and application; only the Test
        // value varies below.
        String query = "TestContentLengthServlet?Host=localhost&Port=" + System.getProperty("servlet.port", "8080")
                + "&ContextRoot=product_test_servlet2_4_webapp1&Test=";
        Page responseCode = Page.get(query + "ResponseCode");
        assertEquals(3, count("Test response code = PASSED", responseCode));
        Page encodedUrl = Page.get(query + "EncodedURL");
        assertEquals(3, count("Test setHeader(location) = PASSED", encodedUrl));
        // An unknown Test value is answered with 444.
        assertEquals(444, Page.get(query + "Unknown").status);
        // With Port=1 the client's request to the target does not succeed, and it also answers
        // with 444.
        assertEquals(444, Page.get("TestContentLengthServlet?Host=localhost&Port=1"
                + "&ContextRoot=product_test_servlet2_4_webapp1&Test=ResponseCode").status);
    }

    @Test
    public void multiByteParametersAreDecodedByEachTarget() throws Exception {
        String[] clients = {"GetQueryParamFormHintField", "GetQueryParamLocaleCharSetMap",
            "GetQueryParamSetCharEncoding", "PostFormHintField"};
        for (String client : clients) {
            assertContains("Responses are equal -> PASSED", Page.get("TestMultiByte" + client + "Servlet"));
        }
        // A Host header naming port 1 must not change the result.
        assertContains("Responses are equal -> PASSED",
                Page.get("TestMultiByteGetQueryParamFormHintFieldServlet", "Host", "localhost:1"));
    }

    @Test
    public void forwardTargetSeesTheFilterAndTheOriginalRequest() throws Exception {
        Page connection = Page.get("TestRequestDispatcherForwardServlet");
        assertContains("FilterForwardTest was successfully applied", connection);
        // The four connection values recorded before the forward must equal those the target sees.
        assertEquals(4, count(" of 1st and 2nd Servlets are equal", connection));
        Page paths = Page.get("TestRequestDispatcherForwardServlet?Test=yes");
        // With ?Test=yes, five path values are compared and all must be equal, and the query
        // string survives the forward.
        assertEquals(5, count("<b>equal</b>", paths));
        assertContains("getQueryString() value = Test=yes", paths);
    }

    @Test
    public void includedServletSeesTheFilterAndTheIncludePaths() throws Exception {
        Page connection = Page.get("TestRequestDispatcherIncludeServlet");
        // The included servlet's output reports doPost, although this request is a GET.
        assertContains("In doPost() of TestFilterIncludeServlet", connection);
        assertEquals(4, count(" of 1st and 2nd Servlets are equal", connection));
        // Inside an include, the servlet path of the included servlet is exposed as a request
        // attribute.
        assertContains("request.getAttribute(\"javax.servlet.include.servlet_path\") = /TestFilterIncludeServlet",
                Page.get("TestRequestDispatcherIncludeServlet?Test=yes"));
    }

    @Test
    public void errorPageIsDispatchedThroughFilterErrorTest() throws Exception {
        Page sent = Page.get("TestRequestDispatcherErrorServlet?Test=sendError");
        assertEquals(446, sent.status);
        // The error page shows the value FilterErrorTest set, replacing the one set before the
        // forward.
        assertContains("Filter-Error = Set by FilterErrorTest", sent);
        Page thrown = Page.get("TestRequestDispatcherErrorServlet?Test=ServletException");
        assertContains("exception_type = class torlator.TestServletException2", thrown);
        assertContains("Filter-Error = Set by FilterErrorTest", thrown);
    }

    @Test
    public void requestFilterValueIsShownAndReplaced() throws Exception {
        Page page = Page.get("TestFilterRequestServlet");
        assertEquals(200, page.status);
        // The page shows the filter's value because the servlet prints before it overwrites the
        // attribute.
        assertContains("Filter-Request = Set by FilterRequestTest", page);
    }

    @Test
    public void bindingAndUnbindingAreLoggedInTheDatabase() throws Exception {
        // Eight simultaneous requests plus one on its own, each in a new session since no cookies
        // are kept, give nine session ids to check.
        List<Page> pages = new ArrayList<>(Page.getAtOnce(Collections.nCopies(8, "TestHttpSessionBindingServlet")));
        pages.add(Page.get("TestHttpSessionBindingServlet"));

        // AUTO_SERVER=TRUE lets this test open the H2 database while the running server also has
        // it open.
        String url = "jdbc:h2:" + System.getProperty("cargo.home") + "/h2/logging;AUTO_SERVER=TRUE";
        try (Connection conn = DriverManager.getConnection(url, "sa", "");
             PreparedStatement stmt = conn.prepareStatement("SELECT namevalue FROM LOGGING WHERE sessid = ?")) {
            for (Page page : pages) {
                // \w+ stops at the "<br>" that follows the id on the page.
                Matcher id = Pattern.compile("session id = (\\w+)").matcher(page.body);
                assertTrue(page.body, id.find());
                stmt.setString(1, id.group(1));
                ResultSet rows = stmt.executeQuery();
                // Each session must have at least one row, and only the first row returned is
                // checked for "Unbound".
                assertTrue(id.group(1), rows.next());
                assertEquals("Unbound", rows.getString(1));
            }
        }

        // The result file's trace must show that the unbind step got a pooled connection and that
        // its update ran.
        Page trace = Page.get("ReadLogFileServlet?resultfile=LogHttpSessionBindingEvent.txt");
        assertContains("[LogHttpSessionBindingEvent.valueUnbound()]: pool.getConnection() OK", trace);
        assertContains("[LogHttpSessionBindingEvent.valueUnbound()]: statement.executeUpdate() OK", trace);
    }
}
