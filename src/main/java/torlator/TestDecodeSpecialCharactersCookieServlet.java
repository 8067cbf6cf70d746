/*
 * Creates a session, then sends a raw HTTP/1.0 GET to EncodeServlet in the same application on
 * this server's local address and port. It passes the version and encode parameters through
 * unchanged and echoes the reply lines into the page when debug is on. Afterwards it lists the
 * cookies that arrived with the incoming request. doGet stores the target and options in instance
 * fields before calling invokeServlet, which reads them and writes through the shared out field.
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
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TestDecodeSpecialCharactersCookieServlet extends HttpServlet {
    private ServletContext context;
    private PrintWriter out;
    private String ver;
    private String enc;
    private String host;
    private int port;
    private boolean debug = true;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        context = config.getServletContext();
    }

    /**
     * synchronized so the fields set here are not overwritten by another request before
     * invokeServlet reads them.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        System.out.println("[TestDecodeSpecialCharactersCookieServlet.doGet]");

        response.setContentType("text/html");
        out = response.getWriter();

        HttpSession session = request.getSession();

        out.println("<html><body>");
        out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
        out.println("TestDecodeSpecialCharactersCookieServlet <br><br>");

        if (session != null) {
          host = request.getLocalAddr();
          port = request.getLocalPort();

          ver = request.getParameter("version");
          enc = request.getParameter("encode");
          if (request.getParameter("debug") != null) {
            // parseBoolean yields true only for the text true, ignoring case; any other text, such
            // as yes, turns the echo off.
            debug = Boolean.parseBoolean(request.getParameter("debug"));
          } else {
            // Reset to true on each request, so an earlier debug=false does not persist.
            debug = true;
          }
          invokeServlet();
        }

        // print out request's cookies
        Cookie[] myCookies =  request.getCookies();
        // getCookies returns null when the request carried no cookies.
        if (myCookies != null) {
          for (int i = 0 ; i < myCookies.length ; i++) {
            out.println("&nbsp; myCookies[" + i + "] - name = " + myCookies[i].getName() + ", value = " + myCookies[i].getValue() + "<br>");
          }
        } else {
          out.println("&nbsp; request.getCookies() is null<br>");
        }

        out.println("</font></font>");
        out.println("</body></html>");
    }
 
    // invoke EncodeServlet
    private void invokeServlet() throws IOException {
      Socket sock = null;
      try {
        sock = new Socket(host, port);
        OutputStream os = sock.getOutputStream();
        // ver and enc are inserted without URL encoding, so a missing parameter is sent as the
        // text null.
        String get = "GET /" + context.getServletContextName() +
                     "/EncodeServlet?version=" + ver + "&encode=" + enc +
                     " HTTP/1.0\r\n";
        // The request line ends in CRLF, and the following LF is the blank line that ends the
        // request headers.
        os.write(get.getBytes());
        os.write("\n".getBytes());

        out.println("&nbsp; get = " + TestQueryMBeansServlet.escapeHtml(get) + "<br><br>"); 

        // get the input from the socket
        InputStream is = sock.getInputStream();

       // print the response lines when debug is on
       BufferedReader bis = new BufferedReader (new InputStreamReader(is));

       String line = null;
       int i=0;
       // The whole response is read even when debug is off, so the exchange finishes before the
       // socket is closed; i counts only the printed lines.
       while ((line = bis.readLine()) != null) {
         if (debug) {
           out.println("&nbsp;&nbsp; line " + i + ": " + line + "<br>");
           i++;
         }
       }
       out.println("<br>");

     } catch (Exception e) {
         out.println("Exception!! " + e + "<br>");
     } finally {
         if (sock != null) {
           sock.close();
         }
     }
   }

}
