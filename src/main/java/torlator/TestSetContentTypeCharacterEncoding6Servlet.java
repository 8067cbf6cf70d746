/*
 * Checks that setting only a character encoding does not create a content type. If getContentType
 * is non-null right after setCharacterEncoding, the request ends with status 447, a log line and
 * no body. Otherwise it sets text/html and writes a page. doPost delegates to doGet.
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
public class TestSetContentTypeCharacterEncoding6Servlet extends HttpServlet {

  public void doGet(HttpServletRequest request,
		    HttpServletResponse response)
    throws ServletException, IOException
  {
    response.setCharacterEncoding("Shift_Jis");
    // The value is read before any setContentType call, so only the encoding call can have
    // produced it.
    String contentType = response.getContentType();
    if (contentType != null) {
      // Returning here means no writer is opened and no page is written; the status and the
      // console line are the only trace of the failure.
      response.setStatus(447);
      System.out.println("[TestSetContentTypeCharacterEncoding6Servlet.doGet]"+
            ": unexpected contentType = " + contentType);
      return;
    }

    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    
    out.println(ServletUtilities.headWithTitle(
      "TestSetContentTypeCharacterEncoding6Servlet") +
      "<body>" +
      "<h1>TestSetContentTypeCharacterEncoding6Servlet</h1>");

    out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
    out.println("Sequence # 6:<br>");
    out.println("&nbsp;&nbsp; response.setCharacterEncoding(\"Shift_Jis\")"+
       "<br>");
    out.println("Expecting behavior:<br>");
    // This prints the value captured before setContentType, not the current one; the non-null case
    // already returned, so the page always shows null here.
    out.println("&nbsp;&nbsp; response.getContentType() = " +
       contentType + "<br>");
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
