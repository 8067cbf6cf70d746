/*
 * Tests form-body decoding on a sibling servlet. It POSTs an application/x-www-form-urlencoded
 * body whose japaneseName value is percent-encoded from Shift_JIS bytes. The body also carries
 * requestCharset=Shift_JIS as a hint field. doGet stores the writer, host and port in fields and
 * picks the plain or TLS invoke method by scheme. Each invoke method writes the request line,
 * Content-Length and Content-Type headers and the body, reads the reply to end of stream, and
 * passes if the last line is "true".
 */
package torlator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLEncoder;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/* The TestServlet does some simple tests to
 * test multibyte post body contains request param form hint field
 * Test passes if responses are equal
 *
 */

public class TestMultiBytePostFormHintFieldServlet extends HttpServlet {
   /**
    * Set in init; its display name is the first segment of the POST path to ServletTest5.
    */
   private ServletContext                 context;
   private PrintWriter                    out;
   /**
    * Copied from the request's local address in doGet, so the POST goes back to the server that
    * served this page.
    */
   private String                         host;
   private int                            port;

   /**
    * The expected final line of the reply; nothing else in the reply is checked.
    */
   private static final String EXPECTED_RESPONSE = "true";

//---------------------------------------------------------------
/* Store the servlet context */
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
      context = config.getServletContext();
   }

//---------------------------------------------------------------
/* Do the GET. This runs the test and prints the result */
   public synchronized void doGet(HttpServletRequest request,
                     HttpServletResponse response)
         throws ServletException, IOException {
   
      System.out.println("[TestMultiBytePostFormHintFieldServlet.doGet]");
      response.setContentType("text/html");
      // Kept in a field because both invoke methods write their results to it. doGet is
      // synchronized, so only one request at a time uses it.
      out = response.getWriter();
      HttpSession session = request.getSession();
      out.println("<html><body>");
      out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
      out.println("TestMultiBytePostFormHintFieldServlet <br><br>");
      
      if (session != null) {
         host = request.getLocalAddr();
         port = request.getLocalPort();
         String protocol = request.getScheme();
         // Only the exact scheme "http" uses a plain socket; any other scheme is sent over TLS.
         if ("http".equals(protocol)) {
            invokeServlet();
         } else {
            invokeServletHttps();
         }
      }

      out.println("</font></font>");
      out.println("</body></html>");
   }

//---------------------------------------------------------------
/* Invoke the multibyte test servlet */
      private void invokeServlet()
            throws IOException {
         Socket                 sock      = null;
         try {
            // URLEncoder turns each Shift_JIS byte into a three-character %XX escape, so the body
            // is pure ASCII. It is built before the socket opens, so an encoding failure is caught
            // before any connection is made.
            String body = "japaneseName=" + URLEncoder.encode("\u3068\u4eba\u6587", "Shift_JIS") + "&requestCharset=Shift_JIS";
            sock = new Socket(host, port);
            OutputStream           os        = sock.getOutputStream();
            // The platform default charset is safe here because everything written, body included,
            // is ASCII.
            BufferedWriter         wr        = new BufferedWriter(new OutputStreamWriter(os));

            String post = "POST /" + context.getServletContextName() + "/ServletTest5" + " HTTP/1.0\r\n";
            // Since the body is ASCII, its char count equals its byte count. That count is 13 for
            // "japaneseName=", plus 25 for "&requestCharset=Shift_JIS", plus 3 per encoded
            // Shift_JIS byte.
            String length = "Content-Length: " + body.length() + "\r\n";
            String type = "Content-Type: application/x-www-form-urlencoded\r\n";
            wr.write(post);
            wr.write(length);
            wr.write(type);
            // The blank line separates the headers from the body; the body is written right after
            // with no trailing newline, and Content-Length tells the server where it ends.
            wr.write("\r\n");
            wr.write(body);
            wr.flush();

            InputStream            is        = sock.getInputStream();
            BufferedReader         bis       = new BufferedReader(new InputStreamReader(is));
            String                 line      = null;
            String                 lastLine  = null;

            // Reads until the server closes the HTTP/1.0 connection, keeping only the last line.
            // With no reply, lastLine is null, equals throws, and the catch reports it.
            while ((line = bis.readLine()) != null) {
               lastLine = line;
            }

            out.println("&nbsp; Headers sent: <br>");
            out.println("&nbsp;&nbsp;  post = " + post + "<br>");
            out.println("&nbsp;&nbsp;  length = " + length + "<br>");
            out.println("&nbsp;&nbsp;  type = " + type + "<br><br>");
            out.println("&nbsp; Expected response: " + EXPECTED_RESPONSE + "<br>");
            out.println("&nbsp; Actual response: " + lastLine + "<br>");

            if (lastLine.equals(EXPECTED_RESPONSE)) {
               out.println("&nbsp; Responses are equal -> PASSED<br>");
            } else {
               out.println("&nbsp; Responses are NOT equal -> FAILED<br>");
            }
            
         } catch (Exception e) {
            // Any failure is printed into the page; only close in finally can throw out of the
            // method.
            out.println("Exception!! " + e + "<br>");
         } finally {
            if (sock != null) {
               sock.close();
            }
         }
      }

//---------------------------------------------------------------
/* Invoke the multibyte test servlet */
      private void invokeServletHttps()
            throws IOException {
         // The TLS twin of invokeServlet with the same body and headers; both must be changed
         // together.
         SSLSocket              sock      = null;
         try {
            String body = "japaneseName=" + URLEncoder.encode("\u3068\u4eba\u6587", "Shift_JIS") + "&requestCharset=Shift_JIS";
            SSLSocketFactory       factory   = (SSLSocketFactory)SSLSocketFactory.getDefault();
            // Uses the JVM default SSL factory, so the server certificate must be accepted by the
            // default trust settings or the handshake throws into the catch.
            sock = (SSLSocket)factory.createSocket(host, port);
            OutputStream           os        = sock.getOutputStream();
            BufferedWriter         wr        = new BufferedWriter(new OutputStreamWriter(os));

            String post = "POST /" + context.getServletContextName() + "/ServletTest5" + " HTTP/1.0\r\n";
            String length = "Content-Length: " + body.length() + "\r\n";
            String type = "Content-Type: application/x-www-form-urlencoded\r\n";
            wr.write(post);
            wr.write(length);
            wr.write(type);
            wr.write("\r\n");
            wr.write(body);
            wr.flush();

            InputStream            is        = sock.getInputStream();
            BufferedReader         bis       = new BufferedReader(new InputStreamReader(is));
            String                 line      = null;
            String                 lastLine  = null;

            // Same end-of-stream loop as the plain variant; a null lastLine surfaces as an
            // exception line.
            while ((line = bis.readLine()) != null) {
               lastLine = line;
            }

            out.println("&nbsp; Headers sent: <br>");
            out.println("&nbsp;&nbsp;  post = " + post + "<br>");
            out.println("&nbsp;&nbsp;  length = " + length + "<br>");
            out.println("&nbsp;&nbsp;  type = " + type + "<br><br>");
            out.println("&nbsp; Expected response: " + EXPECTED_RESPONSE + "<br>");
            out.println("&nbsp; Actual response: " + lastLine + "<br>");

            if (lastLine.equals(EXPECTED_RESPONSE)) {
               out.println("&nbsp; Responses are equal -> PASSED<br>");
            } else {
               out.println("&nbsp; Responses are NOT equal -> FAILED<br>");
            }
            
         } catch (Exception e) {
            out.println("Exception!! " + e + "<br>");
         } finally {
            if (sock != null) {
               sock.close();
            }
         }
      }

} // TestMultiBytePostFormHintFieldServlet
