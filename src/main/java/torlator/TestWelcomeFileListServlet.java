package torlator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Verify default file can be retreived by entering path
 */

public class TestWelcomeFileListServlet extends HttpServlet {

    /**
     * These fields are set on each request before the helper methods read them, rather than being
     * passed as arguments; doGet is synchronized, so one request at a time uses them.
     */
    private ServletContext context;
    private PrintWriter out;
    private String host;
    private int port;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        context = config.getServletContext();
    }

    public synchronized void doGet(HttpServletRequest request,
        HttpServletResponse response) throws ServletException,IOException {
        System.out.println("[TestWelcomeFileListServlet.doGet]");

        response.setContentType("text/html");
        out = response.getWriter();
        // The existing check below depends on this result; the host and port come from this same
        // request.
        HttpSession hs = request.getSession();

        out.println("<html><body>");
        out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
        out.println("TestWelcomeFileListServlet <br><br>");

        // only if session is enabled
        if (hs != null) {
            host = request.getLocalAddr();
            port = request.getLocalPort();
            String protocol = request.getScheme();
            // Any scheme other than "http" takes the HTTPS path, which uses a TLS socket and an
            // https prefix.
            if ("http".equals(protocol)) {
                invokeServlet();
            } else {
                invokeServletHttps();
            }
        }

        out.println("</font></font>");
        out.println("</body></html>");

    }

    /*
     * Requests the webapp2 context root over a raw socket, reads the
     * Location response header, then connects to that location and
     * prints out what it returns.
     */
    private void invokeServlet() throws IOException {

        Socket sock = null;
        try {
            // The connection goes back to the same host and port the current request arrived on.
            sock = new Socket(host, port);
            // get the output stream and write the request
            OutputStream os = sock.getOutputStream();
            // modify the request here
            String get = "GET /"+
              context.getServletContextName().replaceAll("webapp1", "webapp2") +
              " HTTP/1.0\n";
            // The request path is the servlet context name with "webapp1" replaced by "webapp2",
            // so that name must match the context root. For example, "x_webapp1" gives "GET
            // /x_webapp2 HTTP/1.0".
            os.write(get.getBytes());
            // This empty line ends the request headers. Without it the server keeps waiting for
            // more headers and never replies.
            os.write("\n".getBytes());
            out.println("&nbsp; get = "+get+"<br>");
            InputStream is = sock.getInputStream();
            // look for the Location response header
            BufferedReader bis = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // This stops at the first line that starts with exactly "Location: ", which is
            // case-sensitive and has one space. If no line matches, line ends up null.
            while ((line=bis.readLine()) != null) {
                if (line.startsWith(LOCATION_PREFIX)) break;
            }
            out.println("<br>");
            if (line == null) {
                out.println("&nbsp; Missing Location response header"+
                            "<br>");
                return;
            }
            String redirectTo = null;
            int index = line.indexOf("http");
            if (index == -1) {
                // relative location: prefix with this server
                redirectTo = new URL("http", host, port,
                             line.substring(LOCATION_PREFIX.length())).toString();
            } else {
                redirectTo = line.substring(index);
            }

            // Now establish connection to the redirectTo

                // Verify the status code is 200. This tells you
                // within reason that what you get is the welcome-file.
                URL url = new URL(redirectTo);
                HttpURLConnection connection =
                (HttpURLConnection)url.openConnection();
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Only 200 counts as success. Any other code is reported and the body is not
                // printed.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    out.println("&nbsp; Wrong response code."+
                                " Expected for 200"+
                                " but received "+responseCode+"<br>");
                    return;
                }
                bis = new BufferedReader(new InputStreamReader(
                      connection.getInputStream()));
            // The welcome-file body is copied into this page without changes.
            while ((line=bis.readLine()) != null) {
                out.println(line);
            }

        } catch (Exception e) {
            // Failures are written into the page instead of being thrown, so the caller always
            // gets a page.
            out.println("Exception!! "+e+"<br>");
        } finally {
            if (sock != null) {
                sock.close();
            }
        }
    }

    /**
     * This prefix is case-sensitive and includes the trailing space. Its length is used to cut the
     * path out of a relative Location.
     */
    private static final String LOCATION_PREFIX = "Location: ";

    /****** FOR HTTPS *********/
    private void invokeServletHttps() throws IOException {

        SSLSocket sock = null;
        try {
            // The default factory uses the JVM's default trust settings, so the server certificate
            // must be trusted there or the handshake fails.
            SSLSocketFactory sslsocketfactory =
                (SSLSocketFactory) SSLSocketFactory.getDefault();
            sock = (SSLSocket)
                sslsocketfactory.createSocket(host, port);
            // get the output stream and write the request
            OutputStream os = sock.getOutputStream();
            // modify the request here
            String get = "GET /"+
              context.getServletContextName().replaceAll("webapp1", "webapp2") +
              " HTTP/1.0\n";
            os.write(get.getBytes());
            os.write("\n".getBytes());
            out.println("&nbsp; get = "+get+"<br>");
            InputStream is = sock.getInputStream();
            BufferedReader bis = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line=bis.readLine()) != null) {
                if (line.startsWith(LOCATION_PREFIX)) break;
            }
            out.println("<br>");
            if (line == null) {
                out.println("&nbsp; Missing Location response header"+
                            "<br>");
                return;
            }

            String redirectTo = null;
            int index = line.indexOf("http");
            if (index == -1) {
                // relative location: prefix with this server
                redirectTo = new URL("https", host, port,
                             line.substring(LOCATION_PREFIX.length())).toString();
            } else {
                redirectTo = line.substring(index);
            }
                // Verify the status code is 200. This tells you
                // within reason that what you get is the welcome-file.
                URL url = new URL(redirectTo);
                // If the Location is an absolute http URL, this cast throws ClassCastException,
                // which is reported by the catch below.
                HttpsURLConnection connection =
                (HttpsURLConnection)url.openConnection();
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    out.println("&nbsp; Wrong response code."+
                                " Expected for 200"+
                                " but received "+responseCode+"<br>");
                    return;
                }
                bis = new BufferedReader(new InputStreamReader(
                      connection.getInputStream()));
            while ((line=bis.readLine()) != null) {
                out.println(line);
            }
        } catch (Exception e) {
            out.println("Exception!! "+e+"<br>");
        } finally {
            if (sock != null) {
                sock.close();
            }
        }
    }
}
