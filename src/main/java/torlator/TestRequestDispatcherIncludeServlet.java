/*
 * Records the first servlet's connection values and Test parameter in the session, then writes an
 * HTML page that includes another servlet in the middle. Unlike a forward, this servlet keeps the
 * response. The included servlet's output lands after the heading line and before the closing tags
 * in the same body. Ports are stored as Strings, and a missing Test parameter becomes "no". POST
 * is handled as GET.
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
 * The 1st servlet of the include test: stores its connection values in the session as Strings,
 * marks "Filter-Include" and writes its page around an include of TestFilterIncludeServlet, on
 * which FilterIncludeTest is mapped for INCLUDE.
 */
public class TestRequestDispatcherIncludeServlet extends HttpServlet {

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        System.out.println("[TestRequestDispatcherIncludeServlet.doGet]");
        HttpSession session = request.getSession();
        // The int ports are stored as Strings, like the other connection values, so the included
        // servlet can compare them uniformly.
        session.setAttribute("RemotePort", String.valueOf(request.getRemotePort()));
        session.setAttribute("LocalName", request.getLocalName());
        session.setAttribute("LocalAddr", request.getLocalAddr());
        session.setAttribute("LocalPort", String.valueOf(request.getLocalPort()));
        String test = request.getParameter("Test");
        // E.g. no Test parameter stores "no", while ?Test=yes stores "yes".
        session.setAttribute("Test-Include-Param", test == null ? "no" : test);
        session.setAttribute("Filter-Include", "Set by TestRequestDispatcherIncludeServlet");

        // The content type and writer are set before the include; the included servlet then writes
        // into this same response.
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html><body>");
        out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
        out.println("TestRequestDispatcherIncludeServlet includes TestFilterIncludeServlet<br>");
        // Control returns here after the include, so the closing tags below follow the included
        // servlet's output.
        getServletContext().getRequestDispatcher("/TestFilterIncludeServlet")
            .include(request, response);
        out.println("</font></font>");
        out.println("</body></html>");
    }

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }
}
