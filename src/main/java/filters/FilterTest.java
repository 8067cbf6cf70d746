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
 * This is a simple example of a Filter filter implementation.
 **/
public class FilterTest implements Filter {

    private ServletContext context;

    public void destroy() {
        System.out.println("[FilterTest.destroy]");
    }

    // Handle a request and generate a response
    public void doFilter(
        ServletRequest request,
        ServletResponse response,
        FilterChain chain) throws IOException, ServletException {
        // Runs before the chain, so the attribute is in place before the servlet executes.
        System.out.println("[FilterTest.doFilter]");
        // Sets session attribute "FilterTest" for each request it runs on,
        // except requests whose servlet path contains "Test13b".
        if (((HttpServletRequest) request).getServletPath().indexOf("Test13b") < 0) {
            ((HttpServletRequest) request).getSession().setAttribute("FilterTest", "PASS");
        }
        // The chain always runs, whether or not the attribute was set.
        chain.doFilter(request, response);
    }

    // Initialize this filter
    public void init(FilterConfig config) throws ServletException {
        System.out.println("[FilterTest.init]");
        context = config.getServletContext();
    }
}
