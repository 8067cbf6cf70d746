package torlator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server side of the TestMultiByte clients, mapped at /ServletTest5, /ServletTest6 and
 * /ServletTest7. Its last line is "true" when the japaneseName parameter decoded to the three
 * characters the clients send, "false" otherwise.
 *
 * With the init parameter characterEncoding, that encoding is set on the request before any
 * parameter is read. Without it the parameters are read as ISO-8859-1, which keeps their bytes,
 * and japaneseName is decoded again with the charset the form hint field requestCharset names or,
 * without one, the charset that the locale-encoding-mapping-list gives the request's locale.
 */
public class TestMultiByteServerServlet extends HttpServlet {

    /**
     * Compared with equals, so any difference in decoding makes the last line false.
     */
    private static final String JAPANESE_NAME = "\u3068\u4eba\u6587";

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        String charset = getInitParameter("characterEncoding");
        String name;
        if (charset != null) {
            // A request encoding only takes effect before the first parameter is read, so it must
            // come before getParameter.
            request.setCharacterEncoding(charset);
            name = request.getParameter("japaneseName");
        } else {
            charset = request.getParameter("requestCharset");
            if (charset == null) {
                // Setting the locale makes the container take the response charset from the
                // locale-encoding-mapping-list. That charset is then reused to decode the request.
                response.setLocale(request.getLocale());
                charset = response.getCharacterEncoding();
            }
            // ISO-8859-1 maps each byte to one char and back, so getBytes returns the raw
            // parameter bytes. An unknown charset name throws UnsupportedEncodingException.
            name = new String(request.getParameter("japaneseName").getBytes("ISO-8859-1"), charset);
        }
        System.out.println("[TestMultiByteServerServlet.doGet] charset = " + charset);

        response.setContentType("text/plain");
        PrintWriter out = response.getWriter();
        out.println("charset = " + charset);
        out.println(JAPANESE_NAME.equals(name));
    }

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }
}
