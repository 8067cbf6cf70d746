/*
 * Builds five cookies whose names contain spaces, commas, semicolons or a leading dollar sign,
 * adds them to the response and echoes each name and value as HTML. The required version parameter
 * sets every cookie's version unless it is 0. The encode parameter chooses between raw and
 * URL-encoded names.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestEncodeSpecialCharactersCookieServlet extends HttpServlet {

    /**
     * Each name breaks the cookie name rules in a different way, and the same strings are also
     * used, unencoded, as the cookie values.
     */
    private static String[] NAMES = {"cookie 0", "cookie,1", "cookie;2", "cook i,e;3", "$cookie4"};

    public void service(HttpServletRequest request,
                        HttpServletResponse response)
            throws ServletException, IOException {

        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        out.println("<html><body>");
        out.println("<font face=\"Helvetica\"><font size=+1>");
        out.println("TestEncodeSpecialCharactersCookieServlet<br><br>");

        // Get cookie version
        // The "version" parameter is required. A missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        int version = Integer.parseInt(request.getParameter("version"));
        out.println("Cookie version = " + version + "<br>");

        // Get encode flag
        // A missing "encode" parameter, or any value other than "true" (case-insensitive), yields
        // false.
        boolean encode = Boolean.parseBoolean(request.getParameter("encode"));
        out.println("Encode = " + encode + "<br>");

        // Create cookies
        Cookie[] myCookies = new Cookie[NAMES.length];
        for (int i=0; i<NAMES.length; i++) {

            if (encode) {
                // URLEncoder turns a space into '+' and the other special characters into %XX
                // escapes, so "cookie 0" becomes "cookie+0", "cookie,1" becomes "cookie%2C1" and
                // "$cookie4" becomes "%24cookie4".
                myCookies[i] = new Cookie(URLEncoder.encode(NAMES[i]), NAMES[i]);
            } else {
                // The Cookie constructor rejects names containing a comma, space or semicolon with
                // IllegalArgumentException, so the raw first name already ends the request before
                // any cookie is added.
                myCookies[i] = new Cookie(NAMES[i], NAMES[i]);
            }
        }

        // Set cookie version
        if (version != 0) {
            // Version 0 is the Cookie default, so setVersion runs only for other values such as 1.
            for (int i=0; i<myCookies.length; i++) {
                myCookies[i].setVersion(version);
            }
        }

        // Add cookies to response
        out.println("Add cookies to the HTTP response<br>");
        for (int i=0; i<myCookies.length; i++) {
            if (myCookies[i] == null)
                break;
            response.addCookie(myCookies[i]);
            // With encoding on, the printed name is the escaped form while the value stays the raw
            // string, which makes the two easy to compare.
            out.println("&nbsp; Add myCookies[" + i + "] - "
                    + "name = " + myCookies[i].getName() + ", value = " + myCookies[i].getValue() + "<br>");

        }

        out.println("</font></font></body></html>");
    }
}
