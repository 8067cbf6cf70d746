/*
 * Writes a known message through the servlet context log, then scans a log file for a line holding
 * both that message and the word INFO, and reports PASSED or FAILED in HTML. The file is named by
 * the logFile request parameter. For serverType s1as8 the file is looked up in a logs directory
 * derived from the context temp directory; for other server types logFile is used as given.
 * Missing serverType or logFile parameters are reported as failures before any logging happens.
 */
package torlator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestContextLogServlet extends HttpServlet {

    private ServletContext context;
    private File baseDir = null;
    private String logFile = null;
    private String fullLogFileName = null;
    private String serverType = null;
    private String line = null;

   /**
    * Writes a message with servletContext.log() and checks that it
    * appears in the given log file.
    */
    public synchronized void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<body><font face=\"Arial,Helvetica\"><font size=+1>");

        out.println("<h3>TestContextLogServlet</h3><br>");

        ServletContext servletContext = getServletContext();

        // serverType, logFile, baseDir and fullLogFileName are instance fields shared by every
        // request, and doGet is synchronized so one request at a time sets and reads them.
        serverType = request.getParameter("serverType");
        logFile = request.getParameter("logFile");

        if (serverType == null) {
          out.println("Test FAILED: parameter serverType is null, it should be either s1as8, jwsdp, s1ws, or tomcat<br>");
        } else if (logFile == null) {
          out.println("Test FAILED: parameter logFile is null<br>");
        } else if (servletContext != null) {
           baseDir = (File) servletContext.getAttribute("javax.servlet.context.tempdir");
           String logBaseDir = "";

           // find logFile and subdirectory
           if (serverType.equals("s1as8")) {
              String baseDirString = baseDir.toString();
              System.out.println("base dir is : " + baseDirString);
              // Keeps everything before the first occurrence of generated in the temp dir path,
              // e.g. /domains/d1/generated/jsp/app becomes /domains/d1/ and then
              // /domains/d1/logs/. If the path has no generated segment, indexOf returns -1 and
              // substring throws StringIndexOutOfBoundsException.
              logBaseDir = baseDirString.substring(0, baseDirString.indexOf("generated"));
              logBaseDir = logBaseDir + "logs" + File.separator;
              System.out.println("logBaseDir is : " + logBaseDir);
           }
        // Invoke log method
          fullLogFileName = logBaseDir + logFile;
          String message = "Log message from TestContextLogServlet.doGet()";
          // Logged before the file is opened, since the scan below looks for this exact text.
          servletContext.log(message);

          // Check if the log is there.
          boolean found = false;
          BufferedReader in = null;
          try {
              in = new BufferedReader
                      (new FileReader(fullLogFileName));
              String s = null;
              while((s = in.readLine()) != null) {
                  // A line matches only if it contains both the message text and INFO anywhere in
                  // it; the first match stops the scan.
                  if (s.indexOf(message) > -1 && s.indexOf("INFO") > -1) {
                      found = true;
                      break;
                  }
              }
              in.close();              

              if (found) {
                out.println("Test PASSED: " + "found " + "\"" + message + "\"" + " in server.log<br>");
              } else {
                out.println("Test FAILED: " + "can't find " + "\"" + message + "\"" + " in server.log<br>");
              }
          } catch (Exception e) {
             // Any read failure, such as a missing log file, is printed as a stack trace into the
             // page instead of a verdict.
             e.printStackTrace(out);
          } finally {
             if (in != null) {
                in.close();
             }
          }
        } else if (servletContext == null) {
          out.println("Test FAILED: servletContext is null<br>");
        }

        out.println("</font></font>");
        out.println("</body></html>");
        out.flush();
        out.close();
    }
}
