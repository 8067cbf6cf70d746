package torlator;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is the client for the servlet test.  This servlet sends 
 * requests to the ServletTest endpoint and checks whether the result is
 * correct or not.
 *
 */
public class TestContentLengthServlet extends HttpServlet {

    /**
     * Sends a one-byte body to ServletTest on this server three times and writes one result line
     * per round. Host, Port, ContextRoot and Test come from the request. The scheme of this
     * request decides http or https.
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
      URLConnection conn = null;
      response.setContentType("text/html");
      PrintWriter out = response.getWriter();

      String host = request.getParameter("Host");
      String port = request.getParameter("Port");
      String contextRoot = request.getParameter("ContextRoot");
      String testName = request.getParameter("Test");

      String protocol = request.getScheme();

      try {
        // only this server is a target: a host of this machine and the port this request came in on
        if (NetworkInterface.getByInetAddress(InetAddress.getByName(host)) == null ||
            !String.valueOf(request.getLocalPort()).equals(port)) {
          // Rejected before any test output is written, so the error status can still be sent.
          response.sendError(444, "Invalid Host or Port");
          return;
        }

        // connect with Server 
        String urlString = protocol + "://" + host + ":" +
                           port + "/" + contextRoot + "/ServletTest";
        System.out.println("[TestContentLengthServlet.doGet] urlString = " + 
                            urlString);
        URL url = new URL(urlString);

        String originalLoc = url.toString();

        // three rounds
        for (int k=0; k < 3; k++) { 
          // Each round opens a new connection, so three separate requests reach ServletTest.
          conn = url.openConnection();

          // Only http and https are handled. Any other scheme runs three rounds that write
          // nothing. The https branch repeats the http one, so a change to one must be made in
          // both.
          if ((conn instanceof HttpURLConnection) && 
              ("http".equals(protocol))) {
            // for http connection
            HttpURLConnection urlConnection = (HttpURLConnection) conn;

            // With output enabled, HttpURLConnection sends the request as a POST.
            urlConnection.setDoOutput(true);
            DataOutputStream out2 = new DataOutputStream(
                                    urlConnection.getOutputStream());

            // send a single byte as the request body
            out2.writeByte(1);

            // now check the result
            if ("ResponseCode".equalsIgnoreCase(testName)) {
              // test the response code
              int responseCode = urlConnection.getResponseCode();
              out.println("responseCode = " + responseCode + "<br>");

              // ServletTest is expected to answer 201 Created.
              if (responseCode != HttpURLConnection.HTTP_CREATED) {
                out.println("Test response code = FAILED <br>");
                out.println("Expecting response code = 201<br>");
              } else {
                out.println("Test response code = PASSED <br>");
              }
            } else if ("EncodedURL".equalsIgnoreCase(testName)) {
              // test the rewritten URL
              String encodedURL = urlConnection.getHeaderField("Location");

              // check locations
              if (encodedURL != null && 
                  !encodedURL.startsWith(originalLoc)) {
                out.println("Test setHeader(location) = FAILED<br>");
              } else {
                out.println("Test setHeader(location) = PASSED<br>");
              }
            } else {
              // invalid test name
              response.sendError(444, "Invalid Test");           
              // An unknown test name ends the request in the first round. The finally block
              // disconnects the open connection.
              return;
            }
            urlConnection.disconnect();

          } else if ((conn instanceof HttpURLConnection) &&
                     ("https".equals(protocol))) {
            // for https connection
            HttpsURLConnection urlConnection = (HttpsURLConnection) conn;
            // The verifier only delegates to the default one, so host name checking is unchanged.
            urlConnection.setHostnameVerifier(new MyHostnameVerifier());
            urlConnection.setDoOutput(true);
            DataOutputStream out2 = new DataOutputStream(
                                    urlConnection.getOutputStream());

            // send a single byte as the request body
            out2.writeByte(1);

            // now check the result
            if ("ResponseCode".equalsIgnoreCase(testName)) {
              // test the response code
              int responseCode = urlConnection.getResponseCode();
              out.println("responseCode = " + responseCode + "<br>");

              if (responseCode != HttpURLConnection.HTTP_CREATED) {
                out.println("Test response code = FAILED <br>");
                out.println("Expecting response code = 201<br>");
              } else {
                out.println("Test response code = PASSED <br>");
              }
            } else if ("EncodedURL".equalsIgnoreCase(testName)) {
              // test the rewritten URL
              String encodedURL = urlConnection.getHeaderField("Location");

              // check locations
              if (encodedURL != null && 
                  !encodedURL.startsWith(originalLoc)) {
                out.println("Test setHeader(location) = FAILED<br>");
              } else {
                out.println("Test setHeader(location) = PASSED<br>");
              }
            } else {
              // invalid test name
              response.sendError(444, "Invalid Test");           
              return;
            }
            urlConnection.disconnect();
          }

        }
      } catch (Exception ex) {
        ex.printStackTrace();
        // Only the exception text is passed on. The stack trace goes to standard output.
        throw new ServletException(ex.toString());
      } finally {
        // the round that returned or threw
        if (conn instanceof HttpURLConnection) {
          ((HttpURLConnection) conn).disconnect();
        }
      }
    }    

    // a hostname verifier that leaves the check to the default one
    private static class MyHostnameVerifier implements HostnameVerifier {
      /**
       * Returns whatever the default verifier decides for this host and session.
       */
      public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
      }
    }
}
