/*
 * Includes a resource from another web application, chosen by the serverURI parameter, into this
 * response. The communicationType parameter decides whether the include runs on the request thread
 * or on a separate thread that the request thread waits for; both paths go through contactServer.
 * After a /Test02 include it prints the ContextAttribute and SessionAttribute values visible in
 * this application. Any other communication type is logged and thrown as
 * InvalidCommunicationTypeServletException.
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
import javax.servlet.http.HttpSession;

public class TestCrossWebAppClientServlet extends HttpServlet {
    private static final String SERVER_CONTEXT ="/product_test_servlet2_4_webapp2";
    /**
     * A per-request target path held in a field; service is synchronized, so contactServer,
     * including the call made by the worker thread, sees the value set by the current request.
     */
    private String serverURI = "/Test01";

    public synchronized void service(HttpServletRequest request,
                        HttpServletResponse response)
	throws ServletException, IOException {
	response.setContentType("text/html");
	PrintWriter out = response.getWriter();
	out.println("<html><body>");
	out.println("<font face=\"Helvetica\"><font size=+1>");

	// get parameters
	String communicationType = request.getParameter("communicationType");
        if (request.getParameter("serverURI") != null) {
          serverURI = request.getParameter("serverURI");
        } else {
          // Reset on each call, so an earlier request's serverURI does not persist.
          serverURI = "/Test01";
        }
	
	out.println("<font color=green>[TestCrossWebAppClientServlet]</font> Communication type = " + TestQueryMBeansServlet.escapeHtml(communicationType) + "<br>");

	// Case-insensitive, so SERIAL or Parallel also select a mode; a null parameter falls through
	// to the error branch.
	if ("serial".equalsIgnoreCase(communicationType)) {
	    contactServer(request, response);
	} else if ("parallel".equalsIgnoreCase(communicationType)) {
	    // Contact the server through an extra thread from the one
	    // servicing the client request.
	    ContactServerThread serverThread = new ContactServerThread(request,response);
	    serverThread.start();
	    try {
		// join makes the request thread wait, so the include finishes before the page is closed.
		serverThread.join();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // A failure in the worker is caught in run and rethrown here, wrapped in a
	    // ServletException, on the request thread.
	    if (serverThread.exception != null) {
		throw new ServletException(serverThread.exception);
	    }
	    
	} else {
	    InvalidCommunicationTypeServletException e = 
		new InvalidCommunicationTypeServletException();
	    log(communicationType + " is neither \"serial\" nor \"parallel\" " +
		"communicationType", e);
	    throw e;
	}

	if (serverURI.equals("/Test02")) {
	  // check the context and session attributes shared with the other webapp
	  ServletContext servletContext = getServletContext();
	  out.println("<font color=green>[TestCrossWebAppClientServlet]</font> servletContext.getAttribute(\"ContextAttribute\") = " + servletContext.getAttribute("ContextAttribute") + "<br>");
	  HttpSession session = request.getSession();
	  out.println("<font color=green>[TestCrossWebAppClientServlet]</font> session.getAttribute(\"SessionAttribute\") = " + session.getAttribute("SessionAttribute") + "<br>");
	}

	out.println("</font></font></body></html>");
    }

    private void contactServer(HttpServletRequest request,
		      HttpServletResponse response)
	throws ServletException, IOException {
        System.out.print("TESTDEBUG: contactServer : server_context and server_uri="+SERVER_CONTEXT + ";" + serverURI);
	
	ServletContext servletContext =
            getServletContext().getContext(SERVER_CONTEXT);
        RequestDispatcher dispatcher =
                servletContext.getRequestDispatcher(serverURI);
        dispatcher.include(request, response);
    }

    private class ContactServerThread extends Thread {
	private HttpServletRequest request;
	private HttpServletResponse response;
	/**
	 * Set by run on failure and read by service only after join, which makes the write visible to
	 * the request thread.
	 */
	private Exception exception;
	private ContactServerThread(HttpServletRequest request,
				    HttpServletResponse response) {
	    this.request = request;
	    this.response = response;

	}
	public void run() {
	    try {
		contactServer(request,response);
	    } catch (Exception e) {
		e.printStackTrace();
		exception = e;
	    }
	}
    }
}
