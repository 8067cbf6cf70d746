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
 * and when the <dispatcher>INCLUDE</dispatcher> rule
 * applies to the filter mapping.
 **/
public class FilterIncludeTest implements Filter {

    private ServletContext context;

    // Initialize this filter
    public void init(FilterConfig config) throws ServletException {
        System.out.println("[FilterIncludeTest.init]");
        context = config.getServletContext();
    }

    // Handle a request and generate a response
    public void doFilter(
        ServletRequest request,
        ServletResponse response,
        FilterChain chain) throws IOException, ServletException {
        // The attribute must already be set; a missing one ends in the ServletException below.
        Object obj = ((HttpServletRequest) request)
            .getSession().getAttribute("Filter-Include");
        if ("Set by TestRequestDispatcherIncludeServlet".equals(obj)) {
            System.out.println("[FilterIncludeTest.doFilter]: "
                + "TestRequestDispatcherIncludeServlet was"
                + " called as expected");
            ((HttpServletRequest) request)
                .getSession().setAttribute("Filter-Include", "Set by FilterIncludeTest");
            // The marker is rewritten before the chain so the included servlet can see that this
            // filter ran. Afterwards it must hold that servlet's own value.
            chain.doFilter(request, response);
            obj = ((HttpServletRequest)
                request).getSession().getAttribute("Filter-Include");
            if ("Set by TestFilterIncludeServlet".equals(obj)) {
                System.out.println("[FilterIncludeTest.doFilter]: "
                    + "TestFilterIncludeServlet was"
                    + " called as expected");
            } else {
                throw new ServletException("Unexpected value for \"Filter-Include\" = " +
                    obj);
            }
        } else {
            // The chain is skipped here, so the included servlet does not run.
            throw new ServletException("Unexpected value for \"Filter-Include\" = " + obj);
        }
    }

    // Clean up when this filter is being taken out of service
    public void destroy() {
        System.out.println("[FilterIncludeTest.destroy]");
    }
}
