/*
 * Renders a minimal HTML page reporting a test outcome taken from the rc request parameter. It
 * prints PASSED when rc is exactly the string true, FAILED for any other value, and a null notice
 * when the parameter is absent.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet displays the test result passed in the
 * <code>rc</code> request parameter.
 */
public class DisplayResultServlet extends HttpServlet {
    /**
     * Declared final, so subclasses cannot override how the result page is built.
     */
    public final void doGet(HttpServletRequest request,
                            HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        out.println("<html><body>");
        out.println("<font face=\"Arial,Helvetica\"><font size=+1>");

        // retrieve the test result
        String value = request.getParameter("rc");
        if (value != null) {
            // The comparison is case-sensitive, so rc=TRUE or rc=True prints FAILED.
            if (value.equals("true")) {
                out.println("&nbsp; PASSED<br>");
            } else {
                out.println("&nbsp; FAILED<br>");
            }
        } else {
            // rc parameter is not set
            out.println("Null rc value<br>");
        }

        out.println("</font></font>");
        out.println("</body></html>");
    }
}
