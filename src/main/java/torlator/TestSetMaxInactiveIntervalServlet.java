package torlator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import utilities.ServletUtilities;

/**
 * Also a session listener; created sessions are tagged with an attribute that sessionDestroyed
 * checks.
 */
public class TestSetMaxInactiveIntervalServlet extends HttpServlet 
  implements HttpSessionListener {

  private ServletContext context;

  // These static variables are set in the listener methods
  // which are invoked in another thread.  This may cause some memory
  // consistency issue.  But for the purpose of this test, it is unlikely,
  // and so long as the test request is idle, should not happen.
  private static String sessionStatus = null;
 
  @Override
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
    context = config.getServletContext();
    System.out.println("[TestSetMaxInactiveIntervalServlet.init]" +
      " version = " + context.getMajorVersion() + "." + 
      context.getMinorVersion());
  }

  public void doGet(HttpServletRequest request,
		    HttpServletResponse response)
    throws ServletException, IOException
  {
    System.out.println("[TestSetMaxInactiveIntervalServlet.doGet]");
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
    throws ServletException, IOException 
  {
    // Creates a session if none exists, so the interval change below always has a session to act
    // on.
    HttpSession session1 = request.getSession();
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    out.println(ServletUtilities.headWithTitle(
      "TestSetMaxInactiveIntervalServlet") + "<body>" +
      // response.getWriter().println() is used,
      // so status code 200 is expected to be returned.
      "<h1>TestSetMaxInactiveIntervalServlet</h1>" 
      );
    out.println("<body><font face=\"Arial,Helvetica\"><font size=+1>");

    out.println("<br>session1.getMaxInactiveInterval() before = " +
       session1.getMaxInactiveInterval());
    // Five seconds, less than half the 11000 ms sleep, so the session is idle past its limit while
    // this request is still running.
    session1.setMaxInactiveInterval(5);
    out.println("<br>session1.getMaxInactiveInterval() after = " +
       session1.getMaxInactiveInterval());
    // Blocks this request thread for 11 seconds; an interruption is only printed and the check
    // below still runs.
    try { Thread.sleep(11000); } catch (Exception e) { e.printStackTrace(); }

    // The session is still in use by this request, so it is expected to remain valid
    HttpSession session2 = request.getSession(false);
    // Both null and a different session count as failure.
    if (session2 != null && session1.equals(session2)) {
      out.println("<br>Test PASSED - session was not invalidated as expected<br>");
      System.out.println("[TestSetMaxInactiveIntervalServlet.doPost]: "+
        "session1.getId() = " + session1.getId());
    }
    else {
	out.println("<br>Test FAILED - session2 is null when it shouldn't be<br>");
    }

    out.println("</font></font>");

    out.println("</body></html>");
  }

  public void sessionCreated(HttpSessionEvent httpSessionEvent) {
    System.out.println("[TestSetMaxInactiveIntervalServlet.sessionCreated]");
    HttpSession session = httpSessionEvent.getSession();
    session.setAttribute("sessionStatusTest13", "sessionCreated");
  }

  /**
   * Sets the static status only when the session still carries the tag written in sessionCreated;
   * a session without it makes status null and equals throws NullPointerException.
   */
  public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
    System.out.println("[TestSetMaxInactiveIntervalServlet.sessionDestroyed]");
    HttpSession session = httpSessionEvent.getSession();
    if (session != null) {
      String status = (String)session.getAttribute("sessionStatusTest13");
      if (status.equals("sessionCreated")) {
	sessionStatus = "sessionDestroyed";
      }
    }
  }

}
