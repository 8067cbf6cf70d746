/*
 * Includes the /Test04 resource of another web application, reached through getContext, into its
 * own HTML response. The first request handled by this context creates a session and records a
 * context attribute, so later requests skip session creation. It reports an error when the other
 * context cannot be obtained or is the same object as its own.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestCrossWebAppClient2Servlet extends HttpServlet {
    private static final String SERVER_CONTEXT2 ="/product_test_servlet2_4_webapp2";
    private String SERVER_URI = "/Test04";
    public void service(HttpServletRequest request,
                        HttpServletResponse response)
       throws ServletException, IOException {
       response.setContentType("text/html");
       PrintWriter out = response.getWriter();
       out.println("<html><body>");
       out.println("<font face=\"Helvetica\"><font size=+1>");
   
       ServletContext servletContext = getServletContext();
       // create a session only on the first request
       if (servletContext.getAttribute("TestCrossWebAppClient2ServletGetSession") == null) {
	       request.getSession();
	       out.println("<font color=green>[TestCrossWebAppClient2Servlet]:</font> getSession okie<br>");
               servletContext.setAttribute("TestCrossWebAppClient2ServletGetSession", "yes");
       } else {
	       out.println("<font color=green>[TestCrossWebAppClient2Servlet]:</font> skip getSession<br>");
       }

       // getContext returns null when the container refuses cross-context access or no application
       // is at that path; the page is then closed and the method returns.
       ServletContext servletContext2 = servletContext.getContext(SERVER_CONTEXT2);
       if (servletContext2 == null) {
          out.println("<font color=green>[TestCrossWebAppClient2Servlet]:</font> ERROR -> servletContext.getContext(\"" + SERVER_CONTEXT2 + "\") is null<br>");
          out.println("</font></font></body></html>");
          return;
       }

       // Identity comparison: getting back this application's own context means the path resolved
       // locally.
       if (servletContext == servletContext2){
          out.println("<font color=green>[TestCrossWebAppClient2Servlet]:</font> ERROR -> servletContext should not equal to servletContext2<br>");
       }
       RequestDispatcher dispatcher =
                 servletContext2.getRequestDispatcher(SERVER_URI);
       dispatcher.include(request, response);
       out.println("</font></font></body></html>");
   }
}
