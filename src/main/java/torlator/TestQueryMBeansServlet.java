/*
 * Lists JMX object names from the MBean server of the commons-modeler registry as an HTML page,
 * optionally narrowed by two request parameters. doGet builds an ObjectName pattern from
 * j2eeTypeValue and stores the server, the nameValue filter and the response in fields. It then
 * calls listMBeans, which runs queryNames and prints either every match or only names whose "name"
 * key contains nameValue. A missing server, a malformed pattern and an empty filtered result are
 * each sent as status 444. The names and parameters echoed into the page go through escapeHtml.
 */
package torlator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanPermission;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.modeler.Registry;

import utilities.ServletUtilities;

/* The TestServlet is the test servlet and
 * returns the list of mbean objectNames.
 * If nameValue fits any part of objectName's name, the objectName is returned.
 */

public class TestQueryMBeansServlet extends HttpServlet {

    /**
     * Fields are set per request; doGet is synchronized, so one request at a time uses them.
     */
    private MBeanServer mBServer = null;
    private String nameValue = null;
    private HttpServletResponse response = null;

    //---------------------------------------------------------------
    /* List the MBeans selected by the request parameters */
    public synchronized void doGet(HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException {

        // Kept so that listMBeans can send the error status when the name filter matches nothing.
        this.response = response;

        // Set the response message's MIME type
        response.setContentType("text/html");
        // Allocate a output writer to write the response message into the network socket
        PrintWriter out = response.getWriter();

        // Write the response message
        out.println(ServletUtilities.headWithTitle("TestQueryMBeansServlet")
                + "<body>"
                + "<h1>" + "TestQueryMBeansServlet" + "</h1>");
       out.println("<font face=\"Arial,Helvetica\"><font size=+1>");

        // Get MBeanServer
        Registry registry = Registry.getRegistry();
        // The registry supplies the server; when it has none, the request ends with status 444.
        mBServer = registry.getServer();
        if (mBServer == null) {
            response.sendError(444, "No MBean Server");
            return;
        }

        String j2eeTypeValue = request.getParameter("j2eeTypeValue");
        nameValue = request.getParameter("nameValue");
        ObjectName objectName = null;
        String objName = null;

        // Without j2eeTypeValue, objectName stays null and the query matches every registered
        // name. With j2eeTypeValue=WebModule, the pattern is "*:j2eeType=WebModule,*", which
        // matches names in any domain that have that key plus any other keys.
        if (j2eeTypeValue != null) {
            objName = "*:j2eeType=" + j2eeTypeValue + ",*";
        }

        if (objName != null) {
            try {
                // A value that breaks ObjectName syntax, such as one containing an unquoted '=' or
                // ':', throws here and is answered with status 444.
                objectName = new ObjectName(objName);
            } catch (Exception e) {
                response.sendError(444, "EXCEPTION -> " + e);
                return;
            }
        }
         
        listMBeans(out, objectName);

        out.println("</font></font>");
        out.println("</body></html>");
    }
    
    //----------------------------------------------------------------------
    /* list MBeans via query */
    private void listMBeans(PrintWriter out, ObjectName objName) {
        
        Set beanNames = null;
        String[] beanNameArray = null;
        
        try {
            // Create the permission needed for querying when a security manager is installed
            SecurityManager security = System.getSecurityManager();
            if (security != null) {
                new MBeanPermission(null, null, objName, "queryNames");
            }
        
            int count = 0;
            out.println("<br>objName = " + escapeHtml(objName));
            out.println("<br>nameValue = " + escapeHtml(nameValue));
            
            // With a null query expression, queryNames returns every name matching objName, and a
            // null objName matches all names.
            beanNames = mBServer.queryNames(null, objName);

            if (nameValue == null) {
                out.println("<br>count = mBServer.queryNames(null, " + escapeHtml(objName) + ").size() = " + beanNames.size() + "<br>");
                out.println("<br><br>beanNames :");
            } else {
                // The array is sized to the full result set, and at most every name can pass the
                // filter, so count can never run past its end.
                beanNameArray = new String[beanNames.size()];
            }
            
            for (Iterator iterName = beanNames.iterator();iterName.hasNext(); ) {
                ObjectName objName2 = (ObjectName)iterName.next();
                // Names without a "name" key give null here and are never selected by the filter.
                String name2 = objName2.getKeyProperty("name");
                if (nameValue != null) {
                    // This is a plain, case-sensitive substring test: nameValue "Servlet" selects
                    // name=MyServletA but not name=servlet.
                    if (name2 != null && name2.indexOf(nameValue) > -1) { // exist
                        beanNameArray[count] = objName2.toString();
                        count++;
                    }
                } else {
                    out.println("<br>&nbsp;&nbsp;" + escapeHtml(objName2));
                }
            }
            
            // The unfiltered listing was printed inside the loop, so nothing more is needed for
            // it.
            if (nameValue == null) {
                return;
            }
            
            if (count != 0) {
                out.println("<br>count = " + count);
                out.println("<br><br>beanNames :");
                for (int i=0; i<count; i++) {
                    out.println("<br>&nbsp;&nbsp;" + escapeHtml(beanNameArray[i]));
                }
            } else {
                // A filter that matches nothing produces status 444 instead of an empty list.
                response.sendError(444, "count is Zero");
                return;
            }
            
        } catch(SecurityException se) {
            // Reached when queryNames is refused under a security manager; the page then shows the
            // policy grant that would allow queryNames on every MBean.
            out.println("<br><br>EXCEPTION -> " + se);
            out.println("<br><br>Please add to $S1AS_HOME/domain/domain1/config/server.policy the followings:");
            out.println("<br>grant {");
            out.println("<br>&nbsp;&nbsp;&nbsp;permission javax.management.MBeanPermission \"*\", \"queryNames\";");
            out.println("<br>};");
            return;
        } catch(Exception e) {
            out.println("<br><br>EXCEPTION -> " + escapeHtml(e) + "<br>");
        }
    }

    //----------------------------------------------------------------------
    /* encode a value for use as HTML text */
    static String escapeHtml(Object value) {
        // String.valueOf renders null as "null", so absent parameters show as that text. For
        // example, a<b&c becomes a&lt;b&amp;c.
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
