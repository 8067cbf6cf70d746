/*
 * Integration tests that call servlets of the deployed first web application over HTTP through
 * Page. They check fragments of the returned bodies, status codes and headers. Page keeps no
 * cookies, so every request arrives without a session cookie. Some checks read server-side state
 * instead: the counters in ReadLogFileServlet's result files, or the container's localhost log.
 */
package torlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The jobs of webapp1 that need only its own servlets, filters, listeners and the container. */
public class ContainerJobsIT {

    /**
     * A substring check, so the text may sit anywhere in the body; on failure the whole body is
     * printed to show what came back.
     */
    private static void assertContains(String expected, Page page) {
        assertTrue("expected <" + expected + "> in:\n" + page.body, page.body.contains(expected));
    }

    @Test
    public void displayResultShowsTheResultOfRc() throws Exception {
        assertContains("&nbsp; PASSED", Page.get("DisplayResultServlet?rc=true"));
        // Any rc other than "true", such as "maybe", counts as a failure, and a missing rc gets
        // its own message.
        assertContains("&nbsp; FAILED", Page.get("DisplayResultServlet?rc=maybe"));
        assertContains("Null rc value", Page.get("DisplayResultServlet"));
    }

    @Test
    public void setAndRemovedRequestAttributesAreCountedAndReadBack() throws Exception {
        Page page = Page.get("Test12");
        assertContains("request.getAttribute(\"Attribute_2\") = 2222", page);
        assertContains("request.getAttribute(\"Attribute_10\") = 11110", page);
        // Attributes 1 and 9 must be gone from the page, since their removal is part of what
        // Test12 exercises.
        assertTrue(page.body, !page.body.contains("Attribute_1\")") && !page.body.contains("Attribute_9\")"));

        Page log = Page.get("ReadLogFileServlet?resultfile=LogServletRequestAttributeEvent.txt");
        Matcher counts = Pattern.compile("attributeAdded = (\\d+), attributeRemoved = (\\d+), "
                + "attributeReplaced = (\\d+)").matcher(log.body);
        assertTrue(log.body, counts.find());
        // Each request to Test12 adds ten attributes, so the running total divided by 10 gives the
        // number of requests so far. E.g. 30 added means 3 requests, which must then show exactly
        // 15 removed and 3 replaced.
        int requests = Integer.parseInt(counts.group(1)) / 10;
        assertTrue(requests >= 1);
        assertEquals(5 * requests, Integer.parseInt(counts.group(2)));
        assertEquals(requests, Integer.parseInt(counts.group(3)));
    }

    @Test
    public void readLogFileRefusesAPathOutOfTheTempDir() throws Exception {
        // A resultfile climbing out of the temp dir with "../" must be refused with 500, and the
        // page echoes the rejected name.
        Page page = Page.get("ReadLogFileServlet?resultfile=../conf/web.xml");
        assertEquals(500, page.status);
        assertContains("Invalid result file name: ../conf/web.xml", page);
    }

    @Test
    public void getResourceOfAnEmptyPathThrows() throws Exception {
        assertContains("Test PASSED: servletContext.getResource(\"\") threw an expected "
                + "MalformedURLException", Page.get("TestContextGetResourceServlet"));
    }

    @Test
    public void contextLogLandsInTheLocalhostLog() throws Exception {
        // Today's localhost log is passed by absolute path as logFile, so the servlet can look for
        // its own message in it.
        File log = Page.localhostLog();
        assertContains("Test PASSED: found \"Log message from TestContextLogServlet.doGet()\"",
                Page.get("TestContextLogServlet?serverType=tomcat&logFile=" + log.getAbsolutePath()));
        // With no parameters, the serverType message is reported; only once serverType is given
        // does the missing logFile get reported.
        assertContains("Test FAILED: parameter serverType is null", Page.get("TestContextLogServlet"));
        assertContains("Test FAILED: parameter logFile is null",
                Page.get("TestContextLogServlet?serverType=tomcat"));
    }

    @Test
    public void sessionCookieOfTheJspHasNameAndPath() throws Exception {
        Page page = Page.get("TestCookiePropertiesServlet");
        assertContains("&nbsp;Name = JSESSIONID<br>", page);
        assertContains("&nbsp;Path = /product_test_servlet2_4_webapp1<br>", page);
        // Only the side effect of this request matters; the next request then checks the session
        // cookie still reads JSESSIONID.
        Page.get("TestCookiePropertiesServlet?HeaderName=Content-Type");
        assertContains("&nbsp;Name = JSESSIONID<br>", Page.get("TestCookiePropertiesServlet"));
    }

    @Test
    public void encodedCookieNamesAreSentWithQuotedValues() throws Exception {
        Page version1 = Page.get("TestDecodeSpecialCharactersCookieServlet?version=1&encode=true");
        // With Version=1, special characters in names are percent-encoded, and values holding
        // spaces, commas or semicolons are quoted.
        assertContains("Set-Cookie: cook+i%2Ce%3B3=\"cook i,e;3\"; Version=1", version1);
        assertContains("Set-Cookie: %24cookie4=$cookie4; Version=1", version1);
        Page version0 = Page.get("TestDecodeSpecialCharactersCookieServlet?version=0&encode=true");
        assertContains("Set-Cookie: cookie%3B2=\"cookie;2\"", version0);
        assertContains("Set-Cookie: %24cookie4=$cookie4<br>", version0);
        Page plain = Page.get("TestDecodeSpecialCharactersCookieServlet?version=0&encode=false");
        // With encode=false, the servlet's own request comes back with status 500 on its first
        // line.
        assertContains("line 0: HTTP/1.1 500", plain);
        // The debug=false page is ignored; the next identical request must still get 200.
        Page.get("TestDecodeSpecialCharactersCookieServlet?version=1&encode=true&debug=false");
        assertContains("line 0: HTTP/1.1 200", Page.get("TestDecodeSpecialCharactersCookieServlet?version=1&encode=true"));
        // The encode value is echoed HTML-escaped, e.g. %3Ci%3E decodes to "<i>" and is shown as
        // "&lt;i&gt;".
        assertContains("encode=&lt;i&gt;true&lt;/i&gt; HTTP/1.0",
                Page.get("TestDecodeSpecialCharactersCookieServlet?version=1&encode=%3Ci%3Etrue%3C/i%3E"));
    }

    @Test
    public void requestCharsetIsTheOneThePostNames() throws Exception {
        // The charset named in the POST's Content-Type header is what
        // request.getCharacterEncoding() must report.
        assertContains("request.getCharacterEncoding() = UTF-16<br>",
                Page.post("TestDefaultCharsetServlet", "text/plain; charset=UTF-16", "x"));
    }

    @Test
    public void errorPagesShowTheSentErrorAndTheThrownException() throws Exception {
        Page sent = Page.get("TestErrorPageServlet?Test=sendError");
        // 446 is the status TestErrorPageServlet sends, and the error page reports it both as the
        // status and in its body.
        assertEquals(446, sent.status);
        assertContains("status_code = 446", sent);
        assertContains("message = Test sendError in TestErrorPageServlet", sent);
        Page thrown = Page.get("TestErrorPageServlet?Test=ServletException");
        assertEquals(500, thrown.status);
        assertContains("exception_type = class torlator.TestServletException2", thrown);
        // Without a Test parameter, the servlet answers with its usage text.
        assertContains("Incomplete usage", Page.get("TestErrorPageServlet"));
    }

    @Test
    public void filterTestMakesASessionButNotForTest13b() throws Exception {
        // An ordinary request gets a Set-Cookie, while Test13b must answer with none and report a
        // null session.
        assertNotNull(Page.get("DisplayResultServlet?rc=true").header("Set-Cookie"));
        Page test13b = Page.get("Test13b");
        assertNull(test13b.header("Set-Cookie"));
        assertContains("Test PASSED - session is null as expected", test13b);
    }

    @Test
    public void sessionOutlivesItsIntervalWhileItsRequestRuns() throws Exception {
        Page page = Page.get("Test13");
        // The interval is lowered to 5 seconds, and the session must still be valid at the end of
        // the same request.
        assertContains("session1.getMaxInactiveInterval() after = 5", page);
        assertContains("Test PASSED - session was not invalidated as expected", page);
    }

    @Test
    public void webModuleMBeanIsListedAndBadQueriesAnswer444() throws Exception {
        assertContains("Catalina:j2eeType=WebModule,name=//localhost/product_test_servlet2_4_webapp1",
                Page.get("TestQueryMBeansServlet?j2eeTypeValue=WebModule&nameValue=webapp1"));
        // "a%3Db" decodes to "a=b"; that query, like an unknown name, is answered with 444.
        assertEquals(444, Page.get("TestQueryMBeansServlet?j2eeTypeValue=a%3Db").status);
        assertEquals(444, Page.get("TestQueryMBeansServlet?j2eeTypeValue=WebModule&nameValue=none").status);
    }

    @Test
    public void contentTypeFollowsEachCallSequence() throws Exception {
        // Entry i is checked against servlet i+1. The first has no trailing <br>, and only the
        // fifth reports the charset spelled Shift_JIS.
        String[] expected = {
            "getContentType() = text/html;charset=Shift_Jis",
            "getContentType() = text/html;charset=Shift_Jis<br>",
            "getContentType() = text/html;charset=Shift_Jis<br>",
            "getContentType() = null<br>",
            "getContentType() = text/html;charset=Shift_JIS<br>",
            "getContentType() = null<br>",
        };
        for (int i = 0; i < expected.length; i++) {
            Page page = Page.get("TestSetContentTypeCharacterEncoding" + (i + 1) + "Servlet");
            assertEquals(200, page.status);
            assertContains(expected[i], page);
        }
        // Servlet 4 reports a null content type, yet its character encoding still reads Shift_Jis.
        assertContains("getCharacterEncoding() = Shift_Jis<br>",
                Page.get("TestSetContentTypeCharacterEncoding4Servlet"));
    }

    @Test
    public void postBodyIsEchoedBetweenTheMarkers() throws Exception {
        // The whole body must equal the markers and the posted form, each followed by "\n\r", with
        // nothing else around them.
        assertEquals("A\n\rB\n\rname=value\n\r", Page.post("TestShowForwardPostRequestServlet",
                "application/x-www-form-urlencoded", "name=value").body);
    }

    @Test
    public void outputStreamPrintsEachTypeAndTheServerHeader() throws Exception {
        Page page = Page.get("TestSunIdentificationServlet");
        assertContains("<font size=+1>", page);
        assertContains("print(long) = 200000033<br>", page);
        assertContains("println(double) = 3.33333333344E9", page);
        assertContains("\"Server:\" response header has the followings: Apache-Coyote/1.1", page);
        // Eight simultaneous requests must each still carry the same Server header.
        for (Page each : Page.getAtOnce(Collections.nCopies(8, "TestSunIdentificationServlet"))) {
            assertContains("\"Server:\" response header has the followings: Apache-Coyote/1.1", each);
        }
    }

    @Test
    public void jspIsPoweredByTheContainer() throws Exception {
        assertContains("response header has the followings: Servlet/",
                Page.get("TestXPoweredByServlet"));
        // Only the side effect of this request matters; afterwards the page must name the
        // X-powered-by header.
        Page.get("TestXPoweredByServlet?HeaderName=Server");
        assertContains("\"X-powered-by:\" response header has the followings: Servlet/",
                Page.get("TestXPoweredByServlet"));
    }
}
