/*
 * Runs a client check against another servlet in the same web application. Each GET opens a raw
 * socket back to the address and port the request arrived on, and sends a hand-built HTTP/1.0 GET.
 * The query of that GET carries multibyte characters written as Shift_JIS, plus a
 * requestCharset=Shift_JIS field. The page reports PASSED when the last line of the reply is
 * "true". doGet picks a plain Socket or an SSLSocket by the request scheme, and first fills the
 * host, port and out fields that both invoke methods read.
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
 * test multibyte get query parameter contains request param form hint field
 * Test passes if responses are equal
 *
 */

public class TestMultiByteGetQueryParamFormHintFieldServlet extends HttpServlet {
   /**
    * Set once in init; both invoke methods read its display name to build the target path.
    */
   private ServletContext                 context;
   private PrintWriter                    out;
   /**
    * Copied in doGet from the local side of the incoming request, so the test connects back
    * through the same server interface it was reached on.
    */
   private String                         host;
   private int                            port;

   /**
    * The target must answer with this as the final line of its reply; only that line is compared.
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
   
      System.out.println("[TestMultiByteGetQueryParamFormHintFieldServlet.doGet]");
      response.setContentType("text/html");
      // Kept in a field so invokeServlet and invokeServletHttps can write to it; doGet is
      // synchronized, so one request at a time uses it.
      out = response.getWriter();
      HttpSession session = request.getSession();
      out.println("<html><body>");
      out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
      out.println("TestMultiByteGetQueryParamFormHintFieldServlet <br><br>");
      
      if (session != null) {
         host = request.getLocalAddr();
         port = request.getLocalPort();
         String protocol = request.getScheme();
         // This is an exact, case-sensitive match, so any other scheme, including https, takes the
         // SSL path.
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
            sock = new Socket(host, port);
            OutputStream           os        = sock.getOutputStream();
            // Writing the whole request as Shift_JIS puts the multibyte query characters on the
            // wire as raw Shift_JIS bytes, not percent escapes; the ASCII parts come out
            // unchanged.
            BufferedWriter         wr        = new BufferedWriter(new OutputStreamWriter(os,"Shift_JIS"));

            // The context display name is used as the first path segment, so ServletTest7 is
            // reached only when that name equals the context path. The requestCharset field names
            // the encoding the query bytes were written in.
            String get = "GET /" + context.getServletContextName() + "/ServletTest7?japaneseName=\u3068\u4eba\u6587" +
               "&requestCharset=Shift_JIS HTTP/1.0\r\n";
            wr.write(get);
            // The blank line ends the header block; a GET sends no body.
            wr.write("\r\n");
            wr.flush();

            InputStream            is        = sock.getInputStream();
            // An HTTP/1.0 request without keep-alive has the server close the connection after
            // replying, and that close is what ends the readLine loop below.
            BufferedReader         bis       = new BufferedReader(new InputStreamReader(is));
            String                 line      = null;
            String                 lastLine  = null;

            // Reads headers and body to end of stream and keeps only the last line. On an empty
            // reply lastLine stays null, the equals call throws, and the catch prints it as an
            // exception.
            while ((line = bis.readLine()) != null) {
               lastLine = line;
            }

            out.println("&nbsp; get = " + get + "<br><br>");
            out.println("&nbsp; Expected response: " + EXPECTED_RESPONSE + "<br>");
            out.println("&nbsp; Actual response: " + lastLine + "<br>");

            if (lastLine.equals(EXPECTED_RESPONSE)) {
               out.println("&nbsp; Responses are equal -> PASSED<br>");
            } else {
               out.println("&nbsp; Responses are NOT equal -> FAILED<br>");
            }
            
         } catch (Exception e) {
            // Any failure from connect to compare is written into the page rather than thrown;
            // only close in finally can throw IOException out of this method.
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
         // Same exchange as invokeServlet, step for step, with only the socket type changed, so
         // any change to the request or the check has to be made in both methods.
         SSLSocket              sock      = null;
         try {
            // Uses the JVM default SSL context, so the handshake succeeds only if the server
            // certificate is accepted by the default trust settings.
            SSLSocketFactory       factory   = (SSLSocketFactory)SSLSocketFactory.getDefault();
            sock = (SSLSocket)factory.createSocket(host, port);
            OutputStream           os        = sock.getOutputStream();
            BufferedWriter         wr        = new BufferedWriter(new OutputStreamWriter(os,"Shift_JIS"));

            String get = "GET /" + context.getServletContextName() + "/ServletTest7?japaneseName=\u3068\u4eba\u6587" +
               "&requestCharset=Shift_JIS HTTP/1.0\r\n";
            wr.write(get);
            wr.write("\r\n");
            wr.flush();

            InputStream            is        = sock.getInputStream();
            BufferedReader         bis       = new BufferedReader(new InputStreamReader(is));
            String                 line      = null;
            String                 lastLine  = null;

            while ((line = bis.readLine()) != null) {
               lastLine = line;
            }

            out.println("&nbsp; get = " + get + "<br><br>");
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

} // TestMultiByteGetQueryParamFormHintFieldServlet
