package torlator;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server side of TestContentLengthServlet, mapped at /ServletTest. It reads the request body
 * and answers 201 with the encoded request URL as Location when it read as many bytes as
 * request.getContentLength() announced, 400 otherwise.
 */
public class TestContentLengthServerServlet extends HttpServlet {

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
            throws ServletException, IOException {
        InputStream in = request.getInputStream();
        int count = 0;
        // Reads one byte at a time to the end of the stream, so count is the number of body bytes
        // the container delivered. An empty body gives 0.
        while (in.read() != -1) {
            count++;
        }
        System.out.println("[TestContentLengthServerServlet.doPost] read " + count +
                           " bytes, getContentLength() = " + request.getContentLength());

        // getContentLength() is -1 when no length was announced. count is never negative, so such
        // a request always gets 400.
        if (count == request.getContentLength()) {
            response.setStatus(HttpServletResponse.SC_CREATED);
            response.setHeader("Location",
                               response.encodeURL(request.getRequestURL().toString()));
        } else {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST,
                               "read " + count + " bytes of " + request.getContentLength());
        }
    }
}
