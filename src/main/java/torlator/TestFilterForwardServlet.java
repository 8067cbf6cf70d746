/*
 * Second stage of a forward test: it checks that the session marker "Filter-Forward" holds "Set by
 * FilterForwardTest", then compares this request with values saved in the session. The session
 * attribute "Test-Forward-Param" picks the comparison. "yes" matches the container's
 * javax.servlet.forward.* request attributes against the saved RequestURI, ContextPath,
 * ServletPath, PathInfo and QueryString, and any other value compares remote port, local name,
 * local address and local port. Each check prints an equal or not-equal line, a successful run
 * overwrites the marker, and a missing marker returns status 444.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is the target of a forward from TestRequestDispatcherForwardServlet. It expects a
 * filter to have set the session attribute "Filter-Forward" to "Set by FilterForwardTest". It also
 * expects the 1st servlet to have stored its connection and path values in the session as Strings.
 */
public class TestFilterForwardServlet extends HttpServlet {

    private ServletContext context;

    public void init(ServletConfig config)
            throws ServletException {
        super.init(config);
        System.out.println("[TestFilterForwardServlet.init]");
        context = config.getServletContext();
    }

    public void doGet (HttpServletRequest request,
                       HttpServletResponse response)
    throws ServletException, IOException {
        System.out.println("[TestFilterForwardServlet.doGet]");
        // GET is routed to doPost so both methods run the same checks.
        doPost(request, response);
    }

    public void doPost (HttpServletRequest request,
                        HttpServletResponse response)
    throws ServletException, IOException {
        System.out.println("[TestFilterForwardServlet.doPost]");
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        // getSession creates a session when none exists, and a fresh session has no
        // "Filter-Forward" attribute, so it ends in the 444 error below.
        HttpSession session = request.getSession();
        Object filterAttr = session.getAttribute("Filter-Forward");

        if (filterAttr != null) {

            // A non-null marker with any other value writes no body and sends no error, leaving an
            // empty text/html response.
            if (filterAttr.equals("Set by FilterForwardTest")) {

                out.println("<html>");
                out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
                out.println("FilterForwardTest was successfully applied to the request under " +
                            "dispatcher forward() call from the 1st servlet named " +
                            "\"TestRequestDispatcherForwardServlet\"");

                // This attribute must be set in the session, because equals is called on it
                // directly. Any value other than "yes" selects the connection comparisons.
                Object testParam = session.getAttribute("Test-Forward-Param");

                // After a forward, the request's path methods report the target. The originals are
                // therefore read from the javax.servlet.forward.* attributes set by the container.
                // request_uri, context_path and servlet_path are dereferenced directly, so they must
                // be present.
                if (!testParam.equals("yes")) {

                    // Saved values are compared as Strings, so the int port is converted first:
                    // remote port 51234 becomes "51234" and matches only a session value stored as
                    // that String. A missing session value reports as not equal.
                    if (String.valueOf(request.getRemotePort()).equals(session.getAttribute("RemotePort"))) {
                        out.println("<br>&nbsp;&nbsp; RemotePorts of 1st and 2nd Servlets are equal");
                    } else {
                        out.println("<br>&nbsp;&nbsp; RemotePorts of 1st and 2nd Servlets are <b>not</b> equal");
                        out.println("<br>&nbsp;&nbsp;&nbsp; RemotePort of 1st Servlet = " + session.getAttribute("RemotePort"));
                        out.println("<br>&nbsp;&nbsp;&nbsp; RemotePort of 2nd Servlet = " + request.getRemotePort());
                    }

                    // getLocalName is dereferenced directly, and a null session value simply fails
                    // equals and takes the not-equal branch.
                    if (request.getLocalName().equals(session.getAttribute("LocalName"))) {
                        out.println("<br>&nbsp;&nbsp; LocalNames of 1st and 2nd Servlets are equal");
                    } else {
                        out.println("<br>&nbsp;&nbsp; LocalNames of 1st and 2nd Servlets are <b>not</b> equal");
                        out.println("<br>&nbsp;&nbsp;&nbsp; LocalName of 1st Servlet = " + session.getAttribute("LocalName"));
                        out.println("<br>&nbsp;&nbsp;&nbsp; LocalName of 2nd Servlet = " + request.getLocalName());
                    }

                    if (request.getLocalAddr().equals(session.getAttribute("LocalAddr"))) {
                        out.println("<br>&nbsp;&nbsp; LocalAddrs of 1st and 2nd Servlets are equal");
                    } else {
                        out.println("<br>&nbsp;&nbsp; LocalAddrs of 1st and 2nd Servlets are <b>not</b> equal");
                        out.println("<br>&nbsp;&nbsp;&nbsp; LocalAddr of 1st Servlet = " + session.getAttribute("LocalAddr"));
                        out.println("<br>&nbsp;&nbsp;&nbsp; LocalAddr of 2nd Servlet = " + request.getLocalAddr());
                    }

                    // As with the remote port, the int local port is turned into a String before
                    // comparison, so 8080 matches only a saved "8080".
                    if (String.valueOf(request.getLocalPort()).equals(session.getAttribute("LocalPort"))) {
                        out.println("<br>&nbsp;&nbsp; LocalPorts of 1st and 2nd Servlets are equal");
                    } else {
                        out.println("<br>&nbsp;&nbsp; LocalPorts of 1st and 2nd Servlets are <b>not</b> equal");
                        out.println("<br>&nbsp;&nbsp;&nbsp; LocalPort of 1st Servlet = " + session.getAttribute("LocalPort"));
                        out.println("<br>&nbsp;&nbsp;&nbsp; LocalPort of 2nd Servlet = " + request.getLocalPort());
                    }

                } else {

                    // original request URI
                    if (request.getAttribute("javax.servlet.forward.request_uri").equals(session.getAttribute("RequestURI"))) {
                        // Both the request attributes and the session values go through escapeHtml
                        // because they hold URI text that may contain markup characters.
                        out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.request_uri\") " +
                                    " <b>equal</b> to 1st servlet getRequestURI() value = " +
                                    escapeHtml(request.getAttribute("javax.servlet.forward.request_uri")));
                    } else {
                        // The not-equal message prints both sides: the container's forward
                        // attribute first, then the value the first servlet saved.
                        out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.request_uri\") = " +
                                    escapeHtml(request.getAttribute("javax.servlet.forward.request_uri")) +
                                    " <b>not equal</b> request.getRequestURI() = " + escapeHtml(session.getAttribute("RequestURI")));
                    }

                    // original context path
                    if (request.getAttribute("javax.servlet.forward.context_path").equals(session.getAttribute("ContextPath"))) {
                        // For an application deployed at the root, the context path is the empty
                        // string, so both sides must be "" to match.
                        out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.context_path\") " +
                                    " <b>equal</b> to 1st servlet getContextPath() value = " +
                                    escapeHtml(request.getAttribute("javax.servlet.forward.context_path")));
                    } else {
                        out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.context_path\") = " +
                                    escapeHtml(request.getAttribute("javax.servlet.forward.context_path")) +
                                    " <b>not equal</b> request.getContextPath() = " + escapeHtml(session.getAttribute("ContextPath")));
                    }

                    // original servlet path;
                    if (request.getAttribute("javax.servlet.forward.servlet_path").equals(session.getAttribute("ServletPath"))) {
                        // The saved value is the first servlet's own getServletPath, which the
                        // forward attribute should reproduce even though this request now reports
                        // the target's path.
                        out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.servlet_path\") " +
                                    " <b>equal</b> to 1st servlet getServletPath() value = " +
                                    escapeHtml(request.getAttribute("javax.servlet.forward.servlet_path")));
                    } else {
                        out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.servlet_path\") = " +
                                    escapeHtml(request.getAttribute("javax.servlet.forward.servlet_path")) +
                                    " <b>not equal</b> request.getServletPath() = " + escapeHtml(session.getAttribute("ServletPath")));
                    }

                    // original path_info
                    if (request.getAttribute("javax.servlet.forward.path_info") != null) {
                        // path_info may be absent, so the null check comes first and keeps equals
                        // off a null. The three branches cover: attribute present, both sides
                        // null, and attribute null while the session holds a value.
                        if (request.getAttribute("javax.servlet.forward.path_info").equals(session.getAttribute("PathInfo"))) {
                            out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.path_info\") " +
                                        " <b>equal</b> to 1st servlet getPathInfo() value = " +
                                        escapeHtml(request.getAttribute("javax.servlet.forward.path_info")));
                        } else {
                            out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.path_info\") = " +
                                        escapeHtml(request.getAttribute("javax.servlet.forward.path_info")) +
                                        " <b>not equal</b> request.getPathInfo() = " + escapeHtml(session.getAttribute("PathInfo")));
                        }
                    } else if (session.getAttribute("PathInfo") == null) {
                        // Both sides null counts as equal.
                        out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.path_info\") <b>equal</b>" +
                                " to 1st servlet getPathInfo() value = \"null\"");
                    } else {
                        // The attribute is absent but the first servlet saved a path info value,
                        // which is reported as not equal.
                        out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.path_info\") = \"null\" " +
                                    "<b>not equal</b> to 1st servlet getPathInfo() value = " + escapeHtml(session.getAttribute("PathInfo")));
                    }

                    // original query_string
                    if (request.getAttribute("javax.servlet.forward.query_string") != null) {
                        // For an original request to "/app/first?x=1" the query string is "x=1",
                        // without the leading '?'.
                        if (request.getAttribute("javax.servlet.forward.query_string").equals(session.getAttribute("QueryString"))) {
                            out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.query_string\") " +
                                        " <b>equal</b> to 1st servlet getQueryString() value = " +
                                        escapeHtml(request.getAttribute("javax.servlet.forward.query_string")));
                        } else {
                            out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.query_string\") = " +
                                        escapeHtml(request.getAttribute("javax.servlet.forward.query_string")) +
                                        " <b>not equal</b> to 1st servlet getQueryString() value = " + escapeHtml(session.getAttribute("QueryString")));
                        }
                    } else if (session.getAttribute("QueryString") == null) {
                        // As with path info, absence on both sides counts as equal.
                        out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.query_string\") " +
                                    " <b>equal</b> to 1st servlet getQueryString() value = \"null\"");
                    } else {
                        // Only the saved value is escaped, and the missing attribute is shown
                        // literally as "null".
                        out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.forward.query_string\") = \"null\" " +
                                    "<b>not equal</b> to 1st servlet getQueryString() value = " + escapeHtml(session.getAttribute("QueryString")));
                    }
                }

                out.println("</font></font>");
                out.println("</html>");
                // Overwriting the marker means a later request in the same session that reaches
                // this servlet finds a non-matching value and gets an empty page, unless the
                // marker is set back to "Set by FilterForwardTest" first.
                session.setAttribute("Filter-Forward", "Set by TestFilterForwardServlet");
            }
        } else {
            // 444 is not a standard HTTP status, and it is used here only for a missing marker.
            response.sendError(444, "null or incorrect Filter-Forward value");
        }
    }

    /**
     * Escapes markup characters in a single left-to-right pass, so the entities it emits are never
     * escaped again: "<&>" becomes "&lt;&amp;&gt;", and a null value becomes the text "null".
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
