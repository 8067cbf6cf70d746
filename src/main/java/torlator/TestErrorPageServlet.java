/*
 * Serves a test page for container error handling: the Test request parameter either triggers
 * sendError with status 446 or throws a servlet exception. Any other value prints usage links
 * built from the local host name, port and escaped request URI. GET requests are routed to doPost,
 * and as an HttpSessionListener the class also logs session creation and destruction.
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
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class TestErrorPageServlet extends HttpServlet
                                  implements HttpSessionListener {

    private ServletContext context;

    /**
     * super.init must run first so the base servlet keeps the config, and the ServletContext is
     * then taken from that same config.
     */
    public void init(ServletConfig config)
            throws ServletException {
        super.init(config);
        context = config.getServletContext();
        System.out.println("[TestErrorPageServlet.init] " + context.getMajorVersion());
    }

    public void doGet (HttpServletRequest request,
                       HttpServletResponse response)
    throws ServletException, IOException {
        System.out.println("[TestErrorPageServlet.doGet]");
        doPost(request, response);
    }

    public void doPost (HttpServletRequest request,
                        HttpServletResponse response)
    throws ServletException, IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        // A missing parameter yields null, and the null checks below keep equals from being called
        // on it. Any value other than the two keywords falls through to the usage text.
        String answer = request.getParameter("Test");

        if (answer != null && answer.equals("sendError")) {

            System.out.println("[TestErrorPageServlet.doPost] - call sendError(446, \"...\")");
            // 446 is not a standard HTTP status. The branch does not return, so after sendError
            // control still reaches the checks and usage output below.
            response.sendError(446, "Test sendError in TestErrorPageServlet");

        }

        if (answer != null && answer.equals("ServletException")) {
            System.out.println("[TestErrorPageServlet.doPost] - throw new TestServletException2(...)");
            // The exception leaves doPost, and doGet through it, and reaches the container.
            throw new TestServletException2("Test ServletException in TestErrorPageServlet");
        }

        out.println("<html><body>");
        out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
        out.println("<br>Incomplete usage, please retry it as: <br>&nbsp;&nbsp; " +
                "http://" + request.getLocalName() + ":" + request.getLocalPort() +
                 escapeHtml(request.getRequestURI()) +
                "?Test=sendError");
        out.println("<br>&nbsp;&nbsp;&nbsp;&nbsp; -- or -- " +
                "<br>&nbsp;&nbsp; " +
                "http://" + request.getLocalName() + ":" + request.getLocalPort() +
                 escapeHtml(request.getRequestURI()) +
                "?Test=ServletException");
        out.println("</font></font></body></html>");
    }

    /**
     * Both listener callbacks only write a log line to standard output.
     */
    public void sessionCreated(HttpSessionEvent httpSessionEvent) {
        System.out.println("[TestErrorPageServlet.sessionCreated]");
    }

    public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
        System.out.println("[TestErrorPageServlet.sessionDestroyed]");
   }

    /**
     * Replaces the five HTML-special characters with entities, so the text is rendered rather than
     * parsed as markup. For example, "a<b" becomes "a&lt;b". A null argument prints as "null"
     * through String.valueOf.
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
