package torlator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * When this servlet is the target of a forward from a POST request
 * to this servlet, then it will just echo the request body that it got.
 *
 */
public class TestShowForwardPostRequestServlet extends HttpServlet {
  /**
   * Write two marker lines followed by the raw request body
   * back to the client.
   *
   * @param request client request
   * @param response server response
   */
  public void service(HttpServletRequest request,
              HttpServletResponse response)
        throws ServletException, IOException {

      // Handles every HTTP method, since service itself is overridden.
      ServletContext context = getServletContext();
      System.out.println("[TestShowForwardPostRequestServlet.service]: " +
                 "context = "+context);

      InputStream in = null;
      OutputStream out = response.getOutputStream();
      // The marker lines end with \n then \r, in that order; a client matching the output must
      // expect this sequence.
      out.write('A');
      out.write('\n');
      out.write('\r');
      out.write('B');
      out.write('\n');
      out.write('\r');

      try {
        in = request.getInputStream();
      } catch(Exception e) {
        System.out.println("[TestShowForwardPostRequestServlet.service]: " + e);
        throw new ServletException(e);
      }
      int inChar;
      // Copies the body one byte at a time until end of stream; an empty body yields only the
      // markers and the trailing line end.
      while ((inChar=in.read()) != -1) {
        out.write(inChar);
      }

      out.write('\n');
      out.write('\r');
      out.flush();
      // Closing commits the response, so nothing written by the caller after the forward reaches
      // the client.
      out.close();
      return;
  }

}
