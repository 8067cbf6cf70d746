/*
 * Sets a content type with charset=Shift_Jis and then calls setContentType(null), printing
 * getCharacterEncoding and getContentType afterwards. The page shows how the container treats a
 * null content type after a charset was given. doPost forwards to doGet.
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
 * "charset=Shift_Jis" parameter and then again with null.
 *
 */
public class TestSetContentTypeCharacterEncoding4Servlet extends HttpServlet {

  public void doGet(HttpServletRequest request,
		    HttpServletResponse response)
    throws ServletException, IOException
  {
    response.setContentType("text/html;charset=Shift_Jis");
    // Null is passed on purpose; how the container handles it is the behaviour this page reports.
    response.setContentType(null);
    PrintWriter out = response.getWriter();
    
    out.println(ServletUtilities.headWithTitle(
      "TestSetContentTypeCharacterEncoding4Servlet") +
      "<body>" +
      "<h1>TestSetContentTypeCharacterEncoding4Servlet</h1>");

    out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
    out.println("Sequence # 4:<br>");
    out.println("&nbsp;&nbsp; response.setContentType(\"text/html" +
      ";charset=Shift_Jis\")<br>");
    out.println("&nbsp;&nbsp; response.setContentType(null)<br>");
    out.println("Expecting behavior:<br>");
    // String concatenation renders a null result as the text null, so an unset encoding or content
    // type still appears in the page instead of causing an error.
    out.println("&nbsp;&nbsp; response.getCharacterEncoding() = "
      + response.getCharacterEncoding() + "<br>");
    out.println("&nbsp;&nbsp; response.getContentType() = " +
       response.getContentType() + "<br>");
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
