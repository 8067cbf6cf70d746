/*
 * Serves a page that calls setContentType and then setCharacterEncoding on the response, then
 * prints what getContentType reports, so the page shows the effect of that order. doPost hands
 * POST requests to doGet, which does all the work.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import utilities.ServletUtilities;

/**
 * Test the getContentType returns the expected result, depending on 
 * whether setCharEncoding(String) is called before
 * or after setContentType(String).
 *
 */
public class TestSetContentTypeCharacterEncoding1Servlet extends HttpServlet {

  public void doGet(HttpServletRequest request,
		    HttpServletResponse response)
    throws ServletException, IOException
  {
    response.setContentType("text/html");
    // Both setters run before getWriter; under the Servlet rules an encoding set after getWriter
    // no longer changes the response, so moving either call below it would change what the page
    // reports.
    response.setCharacterEncoding("Shift_Jis");

    PrintWriter out = response.getWriter();
    out.println(ServletUtilities.headWithTitle(
      "TestSetContentTypeCharacterEncoding1Servlet") +
      "<body>" +
      "<h1>TestSetContentTypeCharacterEncoding1Servlet</h1>");

    out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
    out.println("Sequence #1: <br>");
    out.println("&nbsp;&nbsp; response.setContentType(\"text/html\")<br>");
    out.println("&nbsp;&nbsp; response.setCharacterEncoding(\"Shift_Jis\")<br>");
    out.println("Expecting behavior: <br>");
    out.println("&nbsp;&nbsp; response.getContentType() = " 
      + response.getContentType());
    out.println("</font></font>");
    out.println("</body></html>");
  }

  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
    throws ServletException, IOException 
  {
    doGet(request,response);
  }

}
