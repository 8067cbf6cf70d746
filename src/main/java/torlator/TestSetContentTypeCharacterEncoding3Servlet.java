/*
 * Sets a content type carrying charset=Shift_Jis, then sets it again without a charset, and prints
 * both getCharacterEncoding and getContentType. The page shows whether the second call dropped the
 * earlier charset. POST requests go through doGet unchanged.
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
 * Test the getContentType and getCharacterEncoding return the expected
 * results when setContentType(String) is first called with a
 * "charset=Shift_Jis" parameter and then again without a charset.
 *
 */
public class TestSetContentTypeCharacterEncoding3Servlet extends HttpServlet {

  public void doGet(HttpServletRequest request,
		    HttpServletResponse response)
    throws ServletException, IOException
  {
    response.setContentType("text/html;charset=Shift_Jis");
    // This call replaces the previous content type without naming a charset; the values printed
    // below show whether the charset from the previous call survived.
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();

    out.println(ServletUtilities.headWithTitle(
      "TestSetContentTypeCharacterEncoding3Servlet") +
      "<body>" +
      "<h1>TestSetContentTypeCharacterEncoding3Servlet</h1>");

    out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
    out.println("Sequence # 3:<br>");
    out.println("&nbsp;&nbsp; response.setContentType(\"text/html" +
      ";charset=Shift_Jis\")<br>");
    out.println("&nbsp;&nbsp; response.setContentType(\"text/html\")<br>");
    out.println("Expecting behavior:<br>");
    // Both values are read after getWriter, by which point the Servlet rules fix the response
    // encoding, so later setter calls could not change what is printed here.
    out.println("&nbsp;&nbsp; response.getCharacterEncoding() = "
      + response.getCharacterEncoding() + "<br>");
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
