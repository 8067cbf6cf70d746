package torlator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import utilities.ServletUtilities;

/**
 * Expected to be requested after the session from TestSetMaxInactiveIntervalServlet has timed out,
 * so no session should exist.
 */
public class TestSetMaxInactiveInterval2Servlet extends HttpServlet
{
  /**
   * Held in a field shared by all requests to this servlet instance; doGet is synchronized, so
   * one request at a time uses it.
   */
  private HttpSession session1 = null;

  public synchronized void doGet(HttpServletRequest request,
		    HttpServletResponse response)
    throws ServletException, IOException
  {
    // The test passes only if no session exists for this request
    session1 = request.getSession(false);
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    out.println(ServletUtilities.headWithTitle(
      "TestSetMaxInactiveInterval2Servlet") + "<body>" +
      // response.getWriter().println() is used,
      // so status code 200 is expected to be returned.
      "<h1>TestSetMaxInactiveInterval2Servlet</h1>"
      );
    out.println("<body><font face=\"Arial,Helvetica\"><font size=+1>");
    if (session1 == null) {
	out.println("<br>Test PASSED - session is null as expected<br>");
    }
    else {
	out.println("<br>Test FAILED - session is not null");
	System.out.println("[TestSetMaxInactiveInterval2Servlet.doGet]: "+
	  "session1.getId() = " + session1.getId());
	out.println("<br>session1.isNew() = " + session1.isNew());
    }
    out.println("</font></font>");
    out.println("</body></html>");
  }
}
