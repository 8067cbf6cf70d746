/*
 * Renders an HTML page that reports the character encoding the container assigned to the incoming
 * request, so it can be checked against a configured default charset. POST requests are handed to
 * doGet, so both methods produce the same page.
 */
package torlator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import utilities.ServletUtilities;

public class TestDefaultCharsetServlet extends HttpServlet {

  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
         throws ServletException, IOException {

    // Retrieve the response writer
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    BufferedReader in;

    out.println(ServletUtilities.headWithTitle ("TestDefaultCharsetServlet") +

                "<body>\n" +
                "<h1>TestDefaultCharsetServlet</h1>\n");

    out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
    out.println("The value below must match to the specified default-charset attribute value " +
                "in sun-web.xml<br><br>");

    // Retrieve HTTP request content
    in = request.getReader();
    // getReader runs before the encoding is read, and once the reader exists the request's
    // encoding can no longer be changed. When nothing supplies an encoding, getCharacterEncoding
    // returns null and the concatenation prints "null".
    if (in != null) {
      out.println("&nbsp; request.getCharacterEncoding() = " +
                   request.getCharacterEncoding() + "<br>");
    } else {
      out.println("&nbsp; Error: request.getReader() returned null");
    }

    out.println("</font></font>");
    out.println("</body></html>");

  }


  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
    throws ServletException, IOException {

    doGet(request, response);
  }

}
