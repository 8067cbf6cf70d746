/*
 * Sets the response locale to Japanese before setting a content type, then prints getContentType.
 * The page reveals whether the locale led the container to add a charset. doPost reuses doGet.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import utilities.ServletUtilities;

/**
 * Test the getContentType returns the expected result when
 * setLocale(Locale) is called with "ja" as the only 
 *       parameter before setContentType(String).
 *
 */
public class TestSetContentTypeCharacterEncoding5Servlet extends HttpServlet {

  public void doGet(HttpServletRequest request,
		    HttpServletResponse response)
    throws ServletException, IOException
  {
    // Locale comes first on purpose: under the Servlet rules setLocale can influence the encoding
    // only while no charset has been set explicitly and getWriter has not yet been called.
    response.setLocale(new Locale("ja"));
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    
    out.println(ServletUtilities.headWithTitle(
      "TestSetContentTypeCharacterEncoding5Servlet") +
      "<body>" +
      "<h1>TestSetContentTypeCharacterEncoding5Servlet</h1>");

    out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
    out.println("Sequence # 5:<br>");
    out.println("&nbsp;&nbsp; response.setLocale(new Locale(\"ja\"))<br>");
    out.println("&nbsp;&nbsp; response.setContentType(\"text/html\")<br>");
    out.println("Expecting behavior:<br>");
    // The value is read after getWriter, so it shows the content type as it stands once the
    // writer's encoding is settled.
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
