/*
 * Checks how another servlet in the same application decodes a multibyte GET query when the only
 * charset clue is an Accept-Language header. doGet records the local address, port and response
 * writer in fields. Then, by scheme, it calls invokeServlet or invokeServletHttps. Each of those
 * sends raw Shift_JIS bytes in the query, with "Accept-Language: ja" and no charset field, and
 * passes when the reply's last line is "true". The two invoke methods differ only in the socket
 * they open.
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
import java.util.Locale;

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
 * test multibyte get query parameter locale char set map
 * Test passes if responses are equal
 *
 */

public class TestMultiByteGetQueryParamLocaleCharSetMapServlet extends HttpServlet {
   /**
    * Filled in init; its display name becomes the first segment of the request path.
    */
   private ServletContext                 context;
   private PrintWriter                    out;
   /**
    * Set from request.getLocalAddr and getLocalPort in doGet before either invoke method runs, so
    * the test loops back to the server that received the request.
    */
   private String                         host;
   private int                            port;

   /**
    * Compared against the final line only; headers and earlier body lines are ignored.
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
   
      System.out.println("[TestMultiByteGetQueryParamLocaleCharSetMapServlet.doGet]");
      response.setContentType("text/html");
      // Field shared by both invoke methods; doGet is synchronized, so one request at a time uses it.
      out = response.getWriter();
      HttpSession session = request.getSession();
      out.println("<html><body>");
      out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
      out.println("TestMultiByteGetQueryParamLocaleCharSetMapServlet <br><br>");
      
      if (session != null) {
         host = request.getLocalAddr();
         port = request.getLocalPort();
         String protocol = request.getScheme();
         // Only the exact scheme "http" uses a plain socket; every other value goes through TLS.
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
            // Shift_JIS here turns the multibyte characters in the request line into raw Shift_JIS
            // bytes rather than percent escapes.
            BufferedWriter         wr        = new BufferedWriter(new OutputStreamWriter(os,"Shift_JIS"));

            // No requestCharset field is sent, unlike the form-hint variant, so the header below
            // is the only hint the target gets about the byte encoding.
            String get = "GET /" + context.getServletContextName() + "/ServletTest7?japaneseName=\u3068\u4eba\u6587" +
               " HTTP/1.0\r\n";
            // Locale.JAPANESE prints as "ja", so the header line is "Accept-Language: ja" followed
            // by CRLF.
            String language = "Accept-Language: " + Locale.JAPANESE + "\r\n";
            wr.write(get);
            wr.write(language);
            // The empty line ends the headers; nothing follows it for a GET.
            wr.write("\r\n");
            wr.flush();

            InputStream            is        = sock.getInputStream();
            BufferedReader         bis       = new BufferedReader(new InputStreamReader(is));
            String                 line      = null;
            String                 lastLine  = null;

            // Reads until the server closes the HTTP/1.0 connection, keeping the last line. If
            // nothing arrives, lastLine stays null, equals throws, and the catch block reports it.
            while ((line = bis.readLine()) != null) {
               lastLine = line;
            }

            out.println("&nbsp; get = " + get + "<br>");
            out.println("&nbsp; language = " + language + "<br><br>");
            out.println("&nbsp; Expected response: " + EXPECTED_RESPONSE + "<br>");
            out.println("&nbsp; Actual response: " + lastLine + "<br>");

            if (lastLine.equals(EXPECTED_RESPONSE)) {
               out.println("&nbsp; Responses are equal -> PASSED<br>");
            } else {
               out.println("&nbsp; Responses are NOT equal -> FAILED<br>");
            }
            
         } catch (Exception e) {
            // Errors are shown in the page, not rethrown; only the close in finally can still
            // raise IOException.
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
         // Mirrors invokeServlet, using a TLS socket from the default factory; the request and the
         // check must stay identical in both methods.
         SSLSocket              sock      = null;
         try {
            SSLSocketFactory       factory   = (SSLSocketFactory)SSLSocketFactory.getDefault();
            // The default factory relies on JVM-wide trust settings; if the server certificate is
            // not accepted, the handshake fails and the exception is printed below.
            sock = (SSLSocket)factory.createSocket(host, port);
            OutputStream           os        = sock.getOutputStream();
            BufferedWriter         wr        = new BufferedWriter(new OutputStreamWriter(os,"Shift_JIS"));

            String get = "GET /" + context.getServletContextName() + "/ServletTest7?japaneseName=\u3068\u4eba\u6587" +
               " HTTP/1.0\r\n";
            String language = "Accept-Language: " + Locale.JAPANESE + "\r\n";
            wr.write(get);
            wr.write(language);
            wr.write("\r\n");
            wr.flush();

            InputStream            is        = sock.getInputStream();
            BufferedReader         bis       = new BufferedReader(new InputStreamReader(is));
            String                 line      = null;
            String                 lastLine  = null;

            // The same end-of-stream loop as the plain variant; a null lastLine is reported
            // through the catch.
            while ((line = bis.readLine()) != null) {
               lastLine = line;
            }

            out.println("&nbsp; get = " + get + "<br>");
            out.println("&nbsp; language = " + language + "<br><br>");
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

} // TestMultiByteGetQueryParamLocaleCharSetMapServlet
