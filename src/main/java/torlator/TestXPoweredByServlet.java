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

/**
 * Verify X-Powered-By header is returned and its default value
 */

public class TestXPoweredByServlet extends HttpServlet {

    private ServletContext context;
    private PrintWriter out;
    private String host;
    private int port;
    /**
     * startsWith is case-sensitive, so both capitalizations are accepted. This one can be replaced
     * by the HeaderName parameter, for that request alone.
     */
    private String headerName = "X-powered-by:";
    private String headerName2 = "X-Powered-By:";

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        System.out.println("[TestXPoweredByServlet.init]");
        context = config.getServletContext();
    }

    public void doGet(HttpServletRequest request,
        HttpServletResponse response) throws ServletException,IOException {
        System.out.println("[TestXPoweredByServlet.doGet]");
        // GET and POST produce the same page.
        doPost(request, response);
    }

    public synchronized void doPost(HttpServletRequest request,
        HttpServletResponse response) throws ServletException,IOException {
        System.out.println("[TestXPoweredByServlet.doPost]");

        response.setContentType("text/html");
        out = response.getWriter();
        // The colon is appended to the parameter to match the header line. A request that omits
        // the parameter checks the default name again.
        if (request.getParameter("HeaderName") != null) {
            headerName = request.getParameter("HeaderName");
            headerName = headerName + ":";
        } else {
            headerName = "X-powered-by:";
        }

        HttpSession hs = request.getSession();

        out.println("<html><body>");
        out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
        out.println("TestXPoweredByServlet <br><br>");

        if (hs != null) {
            host = request.getLocalAddr();
            port = request.getLocalPort();
            invokeJsp();
        }

        out.println("</font></font>");
        out.println("</body></html>");

    }

    private void invokeJsp() throws IOException {
        Socket sock = null;
        try {
            sock = new Socket(host, port);
            // get the output stream and write the request
            OutputStream os = sock.getOutputStream();
            // modify the request here
            String get = "GET /"+context.getServletContextName()+
                         "/jsp/TestCookieProperties.jsp"+
                         " HTTP/1.0\n";
            os.write(get.getBytes());
            // This empty line ends the HTTP/1.0 request, and the server closes the connection
            // after replying.
            os.write("\n".getBytes());

            InputStream is = sock.getInputStream();
            // look for the expected response header
            BufferedReader bis = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line=bis.readLine()) != null) {

                // The first matching header line wins.
                if (line.startsWith(headerName) ||
                    line.startsWith(headerName2)) break;
            }

            if (line != null) {
            System.out.println("[TestXPoweredByServlet.invokeJsp] "+line);
                out.print("\""+escapeHtml(headerName)+"\" response header has the "+
                          "followings: ");
                // This skips the matched name, the colon and one space. For "X-Powered-By: abc",
                // 13 + 1 = 14 leaves "abc".
                out.println(line.substring((line.startsWith(headerName) ? headerName : headerName2)
                            .length() + 1, line.length()) + "<br>");
            } else {
                out.println("Error: Missing "+escapeHtml(headerName)+
                            " response header<br>");
            }
        } catch (Exception e) {
            out.println("Exception!! "+e+"<br>");
        } finally {
            if (sock != null) {
                sock.close();
            }
        }
    }

    // the header name comes from a request parameter, so escape it for the page
    private static String escapeHtml(String s) {
        // "&" must be replaced first, or the ampersands in the entities added afterwards would be
        // escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
