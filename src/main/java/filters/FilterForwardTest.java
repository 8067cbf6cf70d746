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
 * This tests that a filter is correctly invoked
 * when the servlet path is controlled by a RequestDispatcher
 * and when the <dispatcher>FORWARD</dispatcher> rule
 * applies to the filter mapping.
 */

public class FilterForwardTest implements Filter {

    private ServletContext context;

    // Initialize this filter
    public void init(FilterConfig config) throws ServletException {
        System.out.println("[FilterForwardTest.init]");
        context = config.getServletContext();
    }

    // Handle a request and generate a response
    public void doFilter(
        ServletRequest request,
        ServletResponse response,
        FilterChain chain) throws IOException, ServletException {
        // The attribute must already hold that String; an absent one ends in the ServletException
        // below.
        Object obj = ((HttpServletRequest) request)
            .getSession().getAttribute("Filter-Forward");
        if ("Set by TestRequestDispatcherForwardServlet".equals(obj)) {
            System.out.println("[FilterForwardTest.doFilter]: "
                + "TestRequestDispatcherForwardServlet was"
                + " called as expected");
            ((HttpServletRequest) request)
                .getSession().setAttribute("Filter-Forward", "Set by FilterForwardTest");
            // The marker is rewritten before the chain so the forwarded-to servlet can see that
            // this filter ran. Afterwards it must hold that servlet's own value.
            chain.doFilter(request, response);
            obj = ((HttpServletRequest)
                request).getSession().getAttribute("Filter-Forward");
            if ("Set by TestFilterForwardServlet".equals(obj)) {
                System.out.println("[FilterForwardTest.doFilter]: "
                    + "TestFilterForwardServlet was"
                    + " called as expected");
            } else {
                throw new ServletException("Unexpected value for \"Filter-Forward\" = " +
                    obj);
            }
        } else {
            // The chain is never invoked on this path, so the forward target does not run.
            throw new ServletException("Unexpected value for \"Filter-Forward\" = " + obj);
        }
    }

    // Clean up when this filter is being taken out of service
    public void destroy() {
        System.out.println("[FilterForwardTest.destroy]");
    }
}
