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
 * when the servlet path is controlled by the container
 * and when the &lt;dispatcher&gt;REQUEST&lt;/dispatcher&gt; rule
 * applies to the filter mapping.
 **/
public class FilterRequestTest implements Filter {

    private ServletContext context;

    // Initialize this filter
    public void init(FilterConfig config) throws ServletException {
        System.out.println("[FilterRequestTest.init]");
        context = config.getServletContext();
    }

    // Handle a request and generate a response
    public void doFilter(
        ServletRequest request,
        ServletResponse response,
        FilterChain chain) throws IOException, ServletException {
        ((HttpServletRequest) request)
            .getSession().setAttribute("Filter-Request", "Set by FilterRequestTest");
        // Setting the attribute before the chain lets the servlet see it. The check after the
        // chain requires the servlet to overwrite it.
        chain.doFilter(request, response);
        Object obj = ((HttpServletRequest)
            request).getSession().getAttribute("Filter-Request");
        // If the servlet removed the attribute, that ends in the ServletException below.
        if ("Set by TestFilterRequestServlet".equals(obj)) {
            System.out.println("[FilterRequestTest.doFilter]: "
                + "TestFilterRequestServlet was"
                + " called as expected");
        } else {
            throw new ServletException("Unexpected value for \"Filter-Request\"");
        }
    }

    // Clean up when this filter is being taken out of service
    public void destroy() {
        System.out.println("[FilterRequestTest.destroy]");
    }
}
