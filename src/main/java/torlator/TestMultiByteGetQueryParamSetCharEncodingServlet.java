/*
 * Tests how a sibling servlet decodes a GET query of raw Shift_JIS bytes when the request carries
 * no charset hint at all: there is no requestCharset field and no Accept-Language header. doGet
 * stores the writer, the local address and the port in fields. It then calls invokeServlet for
 * "http", or invokeServletHttps otherwise, and each of those sends the request to ServletTest6
 * over its own socket. A run passes only when the last line the target returns is "true".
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
 * test multibyte get query parameter
 * Test passes if responses are equal
 *
 */

public class TestMultiByteGetQueryParamSetCharEncodingServlet extends HttpServlet {
   /**
    * Assigned in init; read by both invoke methods to build the "/<display name>/ServletTest6"
    * path.
    */
   private ServletContext                 context;
   private PrintWriter                    out;
   /**
    * Taken from the local side of the incoming request, so the test request goes back to the same
    * host and port.
    */
   private String                         host;
   private int                            port;

   /**
    * Only the last line of the reply is matched against this value.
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
   
      System.out.println("[TestMultiByteGetQueryParamSetCharEncodingServlet.doGet]");
      response.setContentType("text/html");
      // Stored in a field for the invoke methods; doGet is synchronized, so one request at a time uses it.
      out = response.getWriter();
      HttpSession session = request.getSession();
      out.println("<html><body>");
      out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
      out.println("TestMultiByteGetQueryParamSetCharEncodingServlet <br><br>");
      
      if (session != null) {
         host = request.getLocalAddr();
         port = request.getLocalPort();
         String protocol = request.getScheme();
         // Any scheme other than exactly "http" takes the TLS branch.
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
            // The Shift_JIS writer sends the multibyte query characters as raw Shift_JIS bytes,
            // with no percent escaping.
            BufferedWriter         wr        = new BufferedWriter(new OutputStreamWriter(os,"Shift_JIS"));

            // The request line has no charset parameter, so the target gets no hint about the
            // encoding of the query bytes.
            String get = "GET /" + context.getServletContextName() + "/ServletTest6?japaneseName=\u3068\u4eba\u6587" +
               " HTTP/1.0\r\n";
            wr.write(get);
            // This blank line ends the headers, and the server can start answering once it
            // arrives.
            wr.write("\r\n");
            wr.flush();

            InputStream            is        = sock.getInputStream();
            BufferedReader         bis       = new BufferedReader(new InputStreamReader(is));
            String                 line      = null;
            String                 lastLine  = null;

            // The loop stops when the server closes the HTTP/1.0 connection. A reply with no lines
            // leaves lastLine null, and the equals call then throws into the catch below.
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
            // All failures become a line in the page; the method throws only if close fails.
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
         // Same steps as invokeServlet over a TLS socket; keep both copies in step when changing
         // the request or the check.
         SSLSocket              sock      = null;
         try {
            SSLSocketFactory       factory   = (SSLSocketFactory)SSLSocketFactory.getDefault();
            // The default SSL factory uses the JVM's trust settings, so an untrusted server
            // certificate makes the handshake fail, which the catch reports.
            sock = (SSLSocket)factory.createSocket(host, port);
            OutputStream           os        = sock.getOutputStream();
            BufferedWriter         wr        = new BufferedWriter(new OutputStreamWriter(os,"Shift_JIS"));

            String get = "GET /" + context.getServletContextName() + "/ServletTest6?japaneseName=\u3068\u4eba\u6587" +
               " HTTP/1.0\r\n";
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

} // TestMultiByteGetQueryParamSetCharEncodingServlet
