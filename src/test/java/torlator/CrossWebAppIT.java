/*
 * Integration tests for the servlets of the first application that reach into the second
 * application, by include from the same or another thread. They also cover the error raised for an
 * unknown communication type, session creation and the second application's welcome file. Each
 * test checks fragments of the bodies returned through Page; one also reads the localhost log.
 */
package torlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The jobs that reach the second web application (its stand-in in stubs/webapp2). */
public class CrossWebAppIT {

    /**
     * Takes plain text, so the same check serves both page bodies and the log file's contents.
     */
    private static void assertContains(String expected, String text) {
        assertTrue("expected <" + expected + "> in:\n" + text, text.contains(expected));
    }

    @Test
    public void test01IsIncludedFromWebapp2SeriallyAndFromAThread() throws Exception {
        // Both communication types must produce the same included content and include context
        // path.
        for (String type : new String[] {"serial", "parallel"}) {
            String body = Page.get("TestCrossWebAppClientServlet?communicationType=" + type).body;
            assertContains("[webapp2 /Test01]</font> served by product_test_servlet2_4_webapp2", body);
            assertContains("include.context_path = /product_test_servlet2_4_webapp2", body);
        }
    }

    @Test
    public void test02AttributesStayInWebapp2() throws Exception {
        String body = Page.get("TestCrossWebAppClientServlet?communicationType=serial&serverURI=/Test02").body;
        assertContains("application.getAttribute(\"ContextAttribute\") = product_test_servlet2_4_webapp2", body);
        // The context attribute set in webapp2 must be invisible from webapp1's own context and
        // session.
        assertContains("servletContext.getAttribute(\"ContextAttribute\") = null", body);
        assertContains("session.getAttribute(\"SessionAttribute\") = null", body);

        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            // 2 - i % 2 gives /Test02 for even i and /Test01 for odd i. E.g. i=0 gives /Test02,
            // and i=1 gives /Test01, so sixteen requests make eight of each.
            paths.add("TestCrossWebAppClientServlet?communicationType=parallel&serverURI=/Test0" + (2 - i % 2));
        }
        List<Page> pages = Page.getAtOnce(paths);
        // Pages come back in request order, so stepping by two checks a /Test02 page and its
        // /Test01 neighbour together.
        for (int i = 0; i < pages.size(); i += 2) {
            assertContains("servletContext.getAttribute(\"ContextAttribute\") = null", pages.get(i).body);
            assertContains("[webapp2 /Test01]", pages.get(i + 1).body);
        }
    }

    @Test
    public void otherCommunicationTypeThrowsAndIsLogged() throws Exception {
        // "carrier" is neither accepted type, so the servlet throws, giving 500, and the exception
        // is logged.
        assertEquals(500, Page.get("TestCrossWebAppClientServlet?communicationType=carrier").status);
        File log = Page.localhostLog();
        // ISO-8859-1 maps every byte to a character, so the log can be searched whatever bytes it
        // holds.
        String text = new String(Files.readAllBytes(log.toPath()), "ISO-8859-1");
        assertContains("carrier is neither \"serial\" nor \"parallel\" communicationType", text);
        assertContains("torlator.InvalidCommunicationTypeServletException", text);
    }

    @Test
    public void sessionIsMadeOnlyOnTheFirstRequestAndTest04IsIncluded() throws Exception {
        String first = Page.get("TestCrossWebAppClient2Servlet").body;
        assertContains("getSession okie", first);
        assertContains("[webapp2 /Test04]</font> session.isNew() = true", first);
        // The second request carries no cookie, yet it reports "skip getSession", so that choice
        // does not follow the client's session cookie.
        assertContains("skip getSession", Page.get("TestCrossWebAppClient2Servlet").body);
    }

    @Test
    public void welcomeFileOfWebapp2IsPrinted() throws Exception {
        // Eight simultaneous requests must all reach webapp2's welcome file.
        for (Page page : Page.getAtOnce(Collections.nCopies(8, "TestWelcomeFileListServlet"))) {
            assertContains("index.html: the welcome file of product_test_servlet2_4_webapp2", page.body);
        }
    }
}
