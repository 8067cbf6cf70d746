/*
 * Records the first servlet's view of the request in the session, then forwards the same request
 * and response to another servlet. The recorded values are the remote and local connection values,
 * the URI, the path parts and the query string. The target can compare them with what it sees
 * after the forward. Ports are stored as Strings, and a missing Test parameter is stored as "no".
 * POST is handled as GET.
 */
package torlator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The 1st servlet of the forward test: stores its connection and path values in the session as
 * Strings, marks "Filter-Forward" and forwards to TestFilterForwardServlet, on which
 * FilterForwardTest is mapped for FORWARD.
 */
public class TestRequestDispatcherForwardServlet extends HttpServlet {

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        System.out.println("[TestRequestDispatcherForwardServlet.doGet]");
        HttpSession session = request.getSession();
        // getRemotePort() and getLocalPort() return int, so they are converted to give every
        // stored connection value the String type.
        session.setAttribute("RemotePort", String.valueOf(request.getRemotePort()));
        session.setAttribute("LocalName", request.getLocalName());
        session.setAttribute("LocalAddr", request.getLocalAddr());
        session.setAttribute("LocalPort", String.valueOf(request.getLocalPort()));
        session.setAttribute("RequestURI", request.getRequestURI());
        session.setAttribute("ContextPath", request.getContextPath());
        session.setAttribute("ServletPath", request.getServletPath());
        // getPathInfo() and getQueryString() may return null, and setAttribute with a null value
        // acts like removeAttribute. The attribute is then absent rather than holding null.
        session.setAttribute("PathInfo", request.getPathInfo());
        session.setAttribute("QueryString", request.getQueryString());
        String test = request.getParameter("Test");
        // E.g. a plain GET stores "no", while ?Test=yes stores "yes".
        session.setAttribute("Test-Forward-Param", test == null ? "no" : test);
        session.setAttribute("Filter-Forward", "Set by TestRequestDispatcherForwardServlet");

        // forward needs a response that is not yet committed; this servlet writes nothing before
        // it, so the target produces the whole page.
        getServletContext().getRequestDispatcher("/TestFilterForwardServlet")
            .forward(request, response);
    }

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }
}
