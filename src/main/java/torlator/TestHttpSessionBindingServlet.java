/*
 * Writes an HTML page with the session id, then binds a new LogHttpSessionBindingEvent under a
 * fixed attribute name and removes it again within the same request. So every request produces one
 * bind and one unbind of its own object, tied to the printed session id.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import event_listeners.LogHttpSessionBindingEvent;

/**
 * Binds a new LogHttpSessionBindingEvent into the session and removes it again, so that it logs
 * a "Bound" row in LOGGING and updates it to "Unbound".
 */
public class TestHttpSessionBindingServlet extends HttpServlet {

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        System.out.println("[TestHttpSessionBindingServlet.doGet]");
        HttpSession session = request.getSession();
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html><body>");
        out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
        // The id printed here is the key that TargetServletsIT matches against logged rows, so it
        // must come from the same session the attribute is set on below.
        out.println("session id = " + session.getId() + "<br>");

        // A fresh object each time, so no binding is shared between requests or sessions.
        session.setAttribute("LogHttpSessionBindingEvent", new LogHttpSessionBindingEvent());
        out.println("session.setAttribute(\"LogHttpSessionBindingEvent\", ...) done<br>");
        // Removed right after binding, so the object's binding ends before the response completes.
        session.removeAttribute("LogHttpSessionBindingEvent");
        out.println("session.removeAttribute(\"LogHttpSessionBindingEvent\") done<br>");

        out.println("</font></font>");
        out.println("</body></html>");
    }
}
