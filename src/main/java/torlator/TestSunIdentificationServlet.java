/*
 * Writes an HTML page through the servlet output stream, exercising each print and println
 * overload for char, boolean, int, long, float and double. It also checks that a response
 * wrapper's containsHeader agrees with the wrapped response. Finally it opens a socket to the
 * request's own local address and port, asks for a JSP in this context, and copies the Server
 * header value it receives into the page. The stream sits in a field so invokeJsp can write to it;
 * doPost must assign it before that call.
 */
package torlator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

/** 
 * This servlet will print out server specific information and invokes
 * a jsp.
 *
 */

public class TestSunIdentificationServlet extends HttpServlet {

  private ServletContext context;
  /**
   * A field shared by all requests, which invokeJsp writes to; doPost is synchronized, so one
   * request at a time uses it.
   */
  private ServletOutputStream out;

  /**
   * host and port are set in doPost just before invokeJsp runs and are read only by invokeJsp.
   */
  private String host;
  private int port;

  @Override
  public void init(ServletConfig config) throws ServletException {
        super.init(config);
        System.out.println("[TestSunIdentificationServlet.init]");
        context = config.getServletContext();
  }

  public void doGet (HttpServletRequest request, HttpServletResponse response)
                            throws ServletException, IOException
  {
        System.out.println("[TestSunIdentificationServlet.doGet]");
        doPost( request, response );
  }

  public synchronized void doPost (HttpServletRequest request, HttpServletResponse response)
                            throws ServletException, IOException
  {
        System.out.println("[TestSunIdentificationServlet.doPost]");
        response.setContentType ("text/html");
        out = response.getOutputStream ();

        // Get the session associated with this request
        HttpSession session = request.getSession();

        out.print( "<html>" );
        out.println();
        out.print( "<body><font face=\"Arial,Helvetica\"><font size=+" );
        // Two chars to exercise print(char) and println(char); together they complete the size=+1
        // tag.
        char ch1 = '1';
        char ch2 = '>';
        out.print(ch1);
        out.println(ch2);

        out.println("TestSunIdentificationServlet <br><br>");

        boolean containsHeader = response.containsHeader("Server");
        // HttpServletResponseWrapper passes containsHeader through to the wrapped response by
        // default, so both calls should agree; the ERROR line is written only when they differ.
        HttpServletResponseWrapper respWrapper = 
          new HttpServletResponseWrapper(response);
        if (containsHeader != respWrapper.containsHeader("Server"))
          out.println(
            "ERROR: resp.containsHeader() != respWrapper.containsHeader()");
        out.print("print(boolean) = ");
        out.print(containsHeader);
        out.println("<br>");
        out.print("println(boolean) = ");
        out.println(containsHeader);
        out.println("<br>");

        int i = 2003;
        out.print("print(int) = ");
        out.print(i);
        out.println("<br>");
        out.print("println(int) = ");
        out.println(i);
        out.println("<br>");

        long l = 200000033;
        out.print("print(long) = ");
        out.print(l);
        out.println("<br>");
        out.print("println(long) = ");
        out.println(l);
        out.println("<br>");

        float f = 22.33f;
        out.print("print(float) = ");
        out.print(f);
        out.println("<br>");
        out.print("println(float) = ");
        out.println(f);
        out.println("<br>");

        // print(double) goes through String.valueOf, which uses exponent form for a value this
        // large, so the page shows 3.33333333344E9.
        double d = 3333333333.44;
        out.print("print(double) = ");
        out.print(d);
        out.println("<br>");
        out.print("println(double) = ");
        out.println(d);
        out.println("<br>");

        if (session != null) { 
          host = request.getLocalAddr();
          port = request.getLocalPort();
          invokeJsp();
        } 
        out.println( "</font></font>" );
        out.println( "</body></html>" );
        out.flush();
  }

  private void invokeJsp() throws IOException {
    Socket sock = null;
    try {
      sock = new Socket(host, port);
      OutputStream os = sock.getOutputStream();
      // The request line ends with a newline, and the extra newline written next ends the headers.
      // Under HTTP/1.0 the server closes the connection after replying, which lets the read loop
      // below reach end of stream.
      String get = "GET /" + context.getServletContextName() +
          "/jsp/TestCookieProperties.jsp" + " HTTP/1.0\n";
      os.write(get.getBytes());
      os.write("\n".getBytes());
      InputStream is = sock.getInputStream();
      BufferedReader bis = new BufferedReader(new InputStreamReader(is));
      String line = null;
      while ((line = bis.readLine()) != null && !line.startsWith("Server:")) {
        // check Server: response header
      }
      if (line != null) {
        System.out.println("[TestSunIdentificationServlet.invokeJsp] " + line);
        out.print("\"Server:\" response header has the followings: ");
        // Skips the seven characters of Server: plus the following space, so the header Server:
        // Foo prints Foo. A bare Server: line would throw, and the catch below writes that
        // exception into the page.
        out.println(line.substring("Server:".length()+1, line.length())+
        "<br>");
      }
      else
        out.println("Error: Missing Server: response header<br>");
    }
    catch(Exception e) { out.println("Exception : " + e + "<br>"); }
    finally {
      // The socket is closed even when connecting, writing or reading fails; by then any such
      // exception has already been written to the page.
      if (sock != null) {
        sock.close();
      }
    }
  }
}
