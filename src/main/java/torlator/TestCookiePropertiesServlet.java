/*
 * Requests TestCookieProperties.jsp in the same web application over a raw HTTP/1.0 socket to this
 * server's local address and port. It finds the first cookie-setting header in the reply and
 * prints that cookie's name, Path, Domain and Comment as HTML. doGet forwards to doPost, which
 * picks the header prefix from the optional HeaderName parameter, creates a session, and stores
 * the local host and port in fields. doPost then calls invokeJsp, which writes through the shared
 * out field; getCookieField pulls one value out of the header line.
 */
package torlator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TestCookiePropertiesServlet extends HttpServlet {
    private ServletContext context;
    private PrintWriter out; 
    private String host;
    private int port;
    /**
     * Default prefix to search for; doPost resets it on every request, so a HeaderName from one
     * call does not carry over to the next.
     */
    private String headerName = "Set-Cookie:";
    /**
     * A second spelling that is always accepted alongside headerName.
     */
    private String headerName2 = "Set-cookie:";

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        System.out.println("[TestCookiePropertiesServlet.init]");
        context = config.getServletContext();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        System.out.println("[TestCookiePropertiesServlet.doGet]");
        doPost(request, response);
    }

    /**
     * synchronized because out, host, port and headerName are instance fields that invokeJsp reads
     * after this method sets them.
     */
    public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        System.out.println("[TestCookiePropertiesServlet.doPost]");

        response.setContentType("text/html");
        out = response.getWriter();

        if (request.getParameter("HeaderName") != null) {
          headerName = request.getParameter("HeaderName");
          // A colon is appended, so HeaderName=Set-Cookie2 matches lines starting with
          // Set-Cookie2:.
          headerName = headerName + ":";
        } else {
          headerName = "Set-Cookie:";
        }

        out.println("<html><body>");
        out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
        out.println("TestCookiePropertiesServlet<br><br>");
        out.println("request.getContextPath() = " + request.getContextPath() + "<br><br>");

        // need this in order to get JSESSION cookie
        HttpSession session = request.getSession();
        if (session != null) {
          host = request.getLocalAddr();
          port = request.getLocalPort();
          
          invokeJsp();
        } 

        out.println("</font></font>");
        out.println("</body></html>");
    }

    // invoke TestCookieProperties.jsp
    private void invokeJsp() throws IOException {
      Socket sock = null;
      try {
        sock = new Socket(host, port);
        OutputStream os = sock.getOutputStream();
        String get = "GET /"  + context.getServletContextName() +
                     "/jsp/TestCookieProperties.jsp HTTP/1.0\n";

        os.write(get.getBytes());
        // The request line already ends in a newline, so this extra newline is the blank line that
        // ends an HTTP/1.0 request with no headers.
        os.write("\n".getBytes());
     
        // get the input from the socket
        InputStream is = sock.getInputStream();
        BufferedReader bis = new BufferedReader (new InputStreamReader(is));
       
        // scan all the headers to retrieve "Set-Cookie"
        String line = null;
        // Reads status and header lines until one starts with either prefix; if none does, line is
        // null once the whole response is consumed.
        while ((line = bis.readLine()) != null) {
          if (line.startsWith(headerName) || line.startsWith(headerName2)) {
            break;
          }
        }

        if (line != null) {
          System.out.println("[TestCookiePropertiesServlet.invokeJsp] " +
          line);

          // headerName is the prefix to the response to show
          out.println(TestQueryMBeansServlet.escapeHtml(headerName) + " response header has the followings:" + "<br>");

          // Retrieve cookie name
          String cookieName = getCookieField(line, headerName + " ", '=');
          // The header may have matched on headerName2 rather than headerName, so the name is
          // looked up again under that prefix.
          if (cookieName == null) {
            cookieName = getCookieField(line, headerName2 + " ", '=');
          }
          out.println("&nbsp;Name = " + cookieName + "<br>");

          // Retrieve 'Path'
          String path = getCookieField(line, "Path=", ';');
          out.println("&nbsp;Path = " + path + "<br>");

          // Retrieve 'Domain'
          String domain = getCookieField(line, "Domain=", ';');
          out.println("&nbsp;Domain = " + domain + "<br>");

          // Retrieve 'Comment'
          String comment = getCookieField(line, "Comment=", ';');
          out.println("&nbsp;Comment = " + comment + "<br>");

        } else {
          out.println("Error: Missing Set-Cookie response header");
        }
  
      } catch (Exception e) {
          out.println("Exception : " + e + "<br>");
      } finally {
        if (sock != null) {
          sock.close();
        }
      }
    }

    // find the value part of a cookie field
    // cookie : a string that include a cookie field
    // field  : the cookie field to be found on cookie
    // delimitChar  : the delimit character to terminate the cookie-value
    private String getCookieField(String cookie, String field, char delimitChar) {
      String ret = null;
      int index = cookie.indexOf(field);

      if (index != -1 ) {
        // The delimiter is searched from the start of the field, so in 'Set-Cookie:
        // JSESSIONID=abc; Path=/app; HttpOnly' the field Path= with ';' yields /app, and the field
        // 'Set-Cookie: ' with '=' yields JSESSIONID.
        int endIndex = cookie.indexOf(delimitChar, index);
        if (endIndex != -1) {
          ret = cookie.substring(index+field.length(), endIndex);
        } else {
          // With no delimiter after the field, the value runs to the end of the line.
          ret = cookie.substring(index+field.length());
        }
        ret = ret.trim();
      }

      // Null when the field text does not occur, which the caller prints as null.
      return ret;
    }

}
