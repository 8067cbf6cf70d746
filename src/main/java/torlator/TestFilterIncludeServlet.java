/*
 * Handles the included side of an include test: it checks that the session marker "Filter-Include"
 * holds "Set by FilterIncludeTest", then writes an HTML fragment describing the request. The
 * session attribute "Test-Include-Param" selects the output. "yes" prints each
 * javax.servlet.include.* attribute beside the matching request method, and any other value
 * compares the connection's ports, local name and address with values saved in the session. A
 * successful run overwrites the marker, and a missing one produces status 444.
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

public class TestFilterIncludeServlet extends HttpServlet {

    private ServletContext context;

    public void init(ServletConfig config)
            throws ServletException {
        super.init(config);
        System.out.println("[TestFilterIncludeServlet.init]");
        context = config.getServletContext();
    }

    public void doGet (HttpServletRequest request,
                       HttpServletResponse response)
    throws ServletException, IOException {
        System.out.println("[TestFilterIncludeServlet.doGet]");
        // GET is routed to doPost, so both run the same logic.
        doPost(request, response);
    }

    public void doPost (HttpServletRequest request,
                        HttpServletResponse response)
    throws ServletException, IOException {
        System.out.println("[TestFilterIncludeServlet.doPost]");
        response.setContentType("text/html");
        // During an include the container ignores header changes made by the included servlet, so
        // TestHeader reaches the client only when this servlet is requested directly.
        response.setHeader("TestHeader", "Set by TestFilterIncludeServlet");
        PrintWriter out = response.getWriter();

        // getSession creates a session if none exists, and a new session lacks the marker and
        // leads to the 444 branch.
        HttpSession session = request.getSession();
        Object filterAttr = session.getAttribute("Filter-Include");

        if (filterAttr != null) {
 
            // Any other non-null marker value produces no output and no error.
            if (filterAttr.equals("Set by FilterIncludeTest")) {

                out.println("<br><font face=\"Courier New,Courier\"><font size=+2>");
                out.println("In doPost() of TestFilterIncludeServlet ");
                // This attribute must be present in the session, because equals is called on it
                // without a null check.
                Object testParam = session.getAttribute("Test-Include-Param");

                if (!testParam.equals("yes")) {

                    // The port is converted to a String before comparison, so a port of 51234
                    // matches only a saved "51234".
                    if (String.valueOf(request.getRemotePort()).equals(session.getAttribute("RemotePort"))) {
                        out.println("<br>&nbsp;&nbsp; RemotePorts of 1st and 2nd Servlets are equal");
                    } else {
                        out.println("<br>&nbsp;&nbsp; RemotePorts of 1st and 2nd Servlets are <b>not</b> equal");
                        out.println("<br>&nbsp;&nbsp;&nbsp; RemotePort of 1st Servlet = " + session.getAttribute("RemotePort"));
                        out.println("<br>&nbsp;&nbsp;&nbsp; RemotePort of 2nd Servlet = " + request.getRemotePort());
                    }

                    // getLocalName and getLocalAddr are dereferenced directly, and a missing
                    // session value just takes the not-equal branch.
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

                    if (String.valueOf(request.getLocalPort()).equals(session.getAttribute("LocalPort"))) {
                        out.println("<br>&nbsp;&nbsp; LocalPorts of 1st and 2nd Servlets are equal");
                    } else {
                        out.println("<br>&nbsp;&nbsp; LocalPorts of 1st and 2nd Servlets are <b>not</b> equal");
                        out.println("<br>&nbsp;&nbsp;&nbsp; LocalPort of 1st Servlet = " + session.getAttribute("LocalPort"));
                        out.println("<br>&nbsp;&nbsp;&nbsp; LocalPort of 2nd Servlet = " + request.getLocalPort());
                    }                    

                } else {

                    // During an include the request's path methods still describe the outer
                    // request, while the javax.servlet.include.* attributes describe this included
                    // target. Each pair is therefore printed side by side rather than compared.
                    out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.include.request_uri\") = " + 
                                escapeHtml(request.getAttribute("javax.servlet.include.request_uri")));
                    out.println("<br>&nbsp;&nbsp; request.getRequestURI() = " + escapeHtml(request.getRequestURI()));

                    out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.include.context_path\") = " +
                                escapeHtml(request.getAttribute("javax.servlet.include.context_path")));
                    out.println("<br>&nbsp;&nbsp; request.getContextPath() = " + escapeHtml(request.getContextPath()));

                    out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.include.servlet_path\") = " +
                                escapeHtml(request.getAttribute("javax.servlet.include.servlet_path")));
                    out.println("<br>&nbsp;&nbsp; request.getServletPath() = " + escapeHtml(request.getServletPath()));

                    // Path info and query string can be null, and escapeHtml renders null as the
                    // text "null" instead of throwing.
                    out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.include.path_info\") = " +
                                escapeHtml(request.getAttribute("javax.servlet.include.path_info")));
                    out.println("<br>&nbsp;&nbsp; request.getPathInfo() = " + escapeHtml(request.getPathInfo()));

                    out.println("<br>&nbsp;&nbsp; request.getAttribute(\"javax.servlet.include.query_string\") = " +
                                escapeHtml(request.getAttribute("javax.servlet.include.query_string")));
                    out.println("<br>&nbsp;&nbsp; request.getQueryString() = " + escapeHtml(request.getQueryString()));
                }

                // Only the two font tags opened above are closed, and the output is a fragment
                // with no html or body element.
                out.println("</font></font>");
                // Overwriting the marker makes a later request in the same session fail the
                // equality check and produce no output, unless the marker is reset to "Set by
                // FilterIncludeTest".
                session.setAttribute("Filter-Include", "Set by TestFilterIncludeServlet");
            }
        } else {
            // 444 is a nonstandard status code used here for the missing marker.
            response.sendError(444, "null or incorrect Filter-Include value");
        }
    }

    /**
     * Replaces &, <, >, and double and single quotes with entities in one pass. For example, "a'b"
     * becomes "a&#39;b".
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
