/*
 * Shows the session's "Filter-Request" value on an HTML page and only then overwrites it. The page
 * therefore shows the value something earlier in the chain stored, and the servlet's own value is
 * left in the session for whatever runs after it. POST is handled exactly as GET.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Guarded by FilterRequestTest for REQUEST: prints the "Filter-Request" value the filter set and
 * replaces it with its own, which the filter checks after the chain.
 */
public class TestFilterRequestServlet extends HttpServlet {

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        System.out.println("[TestFilterRequestServlet.doGet]");
        // getSession() creates a session when the request carries none, so a first request with no
        // prior value prints "Filter-Request = null".
        HttpSession session = request.getSession();
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html><body>");
        out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
        out.println("Filter-Request = " + session.getAttribute("Filter-Request") + "<br>");
        out.println("</font></font>");
        out.println("</body></html>");
        // Runs after the page is written, so the page always shows the value as it was on entry;
        // moving it above the println would make the page print the servlet's own text.
        session.setAttribute("Filter-Request", "Set by TestFilterRequestServlet");
    }

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }
}
