/*
 * Mirrors sequence #1 with the two setter calls swapped: the encoding is set before the content
 * type, and the page prints the resulting getContentType value. doPost delegates to doGet.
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
public class TestSetContentTypeCharacterEncoding2Servlet extends HttpServlet {

  public void doGet(HttpServletRequest request,
		    HttpServletResponse response)
    throws ServletException, IOException
  {
    // The order of these two calls is the case under test; swapping them turns this page back into
    // sequence #1.
    response.setCharacterEncoding("Shift_Jis");
    response.setContentType("text/html");
    // The writer is taken only after both setters so the chosen encoding can still apply to it;
    // under the Servlet rules an encoding set afterwards would be ignored.
    PrintWriter out = response.getWriter();
    out.println(ServletUtilities.headWithTitle(
      "TestSetContentTypeCharacterEncoding2Servlet") +
      "<body>" +
      "<h1>TestSetContentTypeCharacterEncoding2Servlet</h1>");

    out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
    out.println("Sequence #2:<br>");
    out.println("&nbsp;&nbsp; response.setCharacterEncoding(\"Shift_Jis\")<br>");
    out.println("&nbsp;&nbsp; response.setContentType(\"text/html\")<br>");
    out.println("Expecting behavior: <br>");
    out.println("&nbsp;&nbsp; response.getContentType() = " 
      + response.getContentType() + "<br>");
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
