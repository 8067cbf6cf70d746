package torlator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  This servlet 
 *  expects a parameter called <code> resultfile </code> 
 *  that specifies a file to read.
 *  It will read the full log file name by doing the following:
 *  1> From servlet context, get the attribute javax.servlet.context.tempdir
 *  2> Right after the attribute, cat <code> resultfile </code> from the
 *     request parameter.
 *
 *  This servlet will try to open and read the file.  If it failed
 *  an exception will be thrown.  If this servlet success, this
 *  servlet will send a 200 status back to caller.
 */
public class ReadLogFileServlet extends HttpServlet {

   private ServletContext sc = null;
   private String full_fname = null;
   private File baseDir = null;
   private String line = null;
   private String file_name = null; 

    /**
     * The context is kept so each request can look up the container temp directory.
     */
    public void init(ServletConfig config)  throws ServletException{
         super.init(config);
         sc = config.getServletContext();
    }

    /**
     * Synchronized because the file name, path and read line are kept in instance fields shared by
     * all requests.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        response.setContentType("text/html");
        PrintWriter pw = response.getWriter();

        // get the resultfile parameter
        baseDir = (File) sc.getAttribute("javax.servlet.context.tempdir");
        file_name = request.getParameter("resultfile");

        // Example: a temp dir "/tmp/app" and resultfile "run.log" give "/tmp/app/run.log".
        full_fname = baseDir.toString() + File.separator + file_name;
        BufferedReader bfr = null;
        try {
            File file1 = new File(full_fname);
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator stops a sibling such as "/tmp/app2" from matching the prefix
            // "/tmp/app".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Both sides are canonical, so ".." segments and links are resolved before the file is
            // checked against the temp dir.
            if (!file1.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid result file name: " + file_name);
            }
            System.out.println("[ReadLogFileServlet]: file1.length() = " + file1.length());
            bfr = new BufferedReader(new FileReader(file1));

            while ((line = bfr.readLine()) != null) {
		      pw.println(line);
              System.out.println("[ReadLogFileServlet]: " + line);
            }
            bfr.close();

        } catch (Exception e){
            throw new ServletException(e.toString());
        } finally {
            if (bfr != null) {
                bfr.close();
            }
        }
    }

    public void doPost(HttpServletRequest request, 
		       HttpServletResponse response)
	                               throws IOException, ServletException{
        doGet(request, response);
    }

}
