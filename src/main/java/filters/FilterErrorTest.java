package filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Test that a Filter can see the results of invoking
 * sendError() or throwing an exception in a servlet
 */

public class FilterErrorTest implements Filter {

    private ServletContext context;

    // Initialize this filter
    public void init(FilterConfig config) throws ServletException {
        System.out.println("[FilterErrorTest.init]");
        context = config.getServletContext();
    }

    // Handle a request and generate a response
    public void doFilter(
        ServletRequest request,
        ServletResponse response,
        FilterChain chain) throws IOException, ServletException {
        // getSession() creates a session if none exists, so this filter never sees a null session.
        Object obj = ((HttpServletRequest) request)
            .getSession().getAttribute("Filter-Error");
        if (obj != null) {
            // Any value other than the one the dispatching servlet sets is treated as a failed
            // test, which aborts the request before the chain runs.
            if (!obj.equals("Set by TestRequestDispatcherErrorServlet")) {
                throw new ServletException("Unexpected value for \"Filter-Error\" = " +
                    obj);
            }
            System.out.println("[FilterErrorTest.doFilter]: "
                + "sendError() was called or Exception was thrown "
                + "by TestRequestDispatcherErrorServlet");
            ((HttpServletRequest) request).getSession()
                .setAttribute("Filter-Error", "Set by FilterErrorTest");
        }
        // The chain runs whether or not the marker was present, so requests without an error mark
        // pass straight through.
        chain.doFilter(request, response);
    }

    // Clean up when this filter is being taken out of service
    public void destroy() {
        System.out.println("[FilterErrorTest.destroy]");
    }
}
