/*
 * Exercises request attributes within one request. It stores a marker under the servlet's own
 * name, sets ten numbered attributes, overwrites one, removes the odd ones while walking
 * getAttributeNames, and lists the survivors. GET requests are passed to doPost, which does all
 * the work.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestSetRemoveRequestAttributesServlet extends HttpServlet 
{

  private ServletContext context;

  @Override
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
    context = config.getServletContext();
    System.out.println("[TestSetRemoveRequestAttributesServlet.init] " +
        context.getMajorVersion());
  }

  public void doGet(HttpServletRequest request,
		    HttpServletResponse response)
    throws ServletException, IOException
  {
    System.out.println("[TestSetRemoveRequestAttributesServlet.doGet]");
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
    throws ServletException, IOException 
  {
    System.out.println("[TestSetRemoveRequestAttributesServlet.doPost]");
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    String servletName = getServletName();
    request.setAttribute(servletName, "yes");      

    for (int i=1; i<=10; i++) {
      // Each value is 111 followed by the index, so Attribute_3 holds 1113 and Attribute_10 holds
      // 11110.
      request.setAttribute("Attribute_"+String.valueOf(i), "111"+String.valueOf(i));
    }

    // Set again.
    request.setAttribute("Attribute_2", "2222");

    // Remove off the odd numbered attributes.
    Enumeration e = request.getAttributeNames();
    while (e.hasMoreElements()) {
      String attrName = (String)e.nextElement();
      // Names without the Attribute_ prefix are skipped before parsing. For Attribute_7 the suffix
      // 7 gives 7 % 2 = 1, so it is removed; Attribute_10 gives 0, so it stays.
      if (attrName.startsWith("Attribute_") &&
          (Integer.parseInt(attrName.substring("Attribute_".length())) % 2 == 1))
      {
        request.removeAttribute(attrName);
      }
    }

    out.println("<html>");
    out.println("<font face=\"Arial,Helvetica\"><font size=+1>");
    // Only the even numbered attributes should be returned.
    for (int i=1; i <=10; i++) {
        // Only even indices remain, so this prints Attribute_2 = 2222 (the overwritten value),
        // then 4, 6, 8 and 10 with 1114, 1116, 1118 and 11110.
        if (request.getAttribute("Attribute_"+String.valueOf(i)) != null) {
          out.println("request.getAttribute(\"Attribute_"+String.valueOf(i)+
            "\") = " + request.getAttribute("Attribute_"+String.valueOf(i)) + "<br>");
        }
    }
    out.println("</font></font>");

    out.println("</html>");
  }


}
