/*
 * Checks how the servlet context handles an empty resource path and writes the verdict as HTML.
 * Calling getResource with an empty string passes when it throws MalformedURLException. It fails
 * when it throws anything else or returns a URL, and it prints no verdict when it returns null
 * without throwing.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestContextGetResourceServlet extends HttpServlet {

    private ServletContext context;
    private static String sessionStatus = null;

   /**
    * Checks that servletContext.getResource("") does not return a resource.
    */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<body><font face=\"Arial,Helvetica\"><font size=+1>");

        out.println("TestContextGetResourceServlet<br><br>");

        ServletContext servletContext = getServletContext();

        // Stays null if getResource throws, so the null check below reports only a URL that was
        // actually returned.
        URL resource = null;
        // A null context is reported as a failure rather than dereferenced.
        if (servletContext != null) {
            try {
                resource = servletContext.getResource("");
            } catch (MalformedURLException mue) {
                out.println("Test PASSED: servletContext.getResource(\"\") threw an expected MalformedURLException<br>");
            } catch (Exception e) {
                out.println("Test FAILED: servletContext.getResource(\"\") threw an <b>unexpected</b> exception -> " + e + "<br>");
            }

            if (resource != null) {
              out.println("Test FAILED: servletContext.getResource(\"\") should <b>not</b> return -> " + resource + "<br>");
            }
        } else {
            out.println("Test FAILED: servletContext is null<br>");
        }

        out.println("</font></font>");
        out.println("</body></html>");
        // Flushing and closing the writer ends the response body here.
        out.flush();
        out.close();
    }
}
