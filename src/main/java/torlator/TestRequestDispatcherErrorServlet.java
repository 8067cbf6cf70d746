package torlator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The 1st servlet of the error test: marks "Filter-Error" and forwards the request, with its Test
 * parameter, to TestErrorPageServlet. The error page that follows is dispatched through
 * FilterErrorTest, mapped on it for ERROR.
 */
public class TestRequestDispatcherErrorServlet extends HttpServlet {

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        System.out.println("[TestRequestDispatcherErrorServlet.doGet]");
        // Set before the forward. The error page is expected to show FilterErrorTest's value
        // instead, so the filter must replace it on the error dispatch.
        request.getSession().setAttribute("Filter-Error", "Set by TestRequestDispatcherErrorServlet");
        // The same request is forwarded, so its Test parameter (sendError or ServletException)
        // picks what TestErrorPageServlet does. Nothing may be written before this.
        getServletContext().getRequestDispatcher("/TestErrorPageServlet")
            .forward(request, response);
    }

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }
}
