/*
 * Counts request-attribute add, remove and replace events, but only for attributes whose name
 * starts with "Attribute_" on requests that carry a "Test12" attribute. Each counted event bumps
 * its own counter and rewrites a log file in the container's temporary directory with all three
 * running totals. The three event methods follow the same steps and share the directory, the
 * counters and the writer field.
 */
package event_listeners;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;

public class LogServletRequestAttributeEvent implements ServletRequestAttributeListener {

    /**
     * Static and resolved lazily by whichever event arrives first, then reused by every later
     * event.
     */
    private static File baseDir = null;
    private PrintWriter logFileOut = null;
    private static final String logFileName = "LogServletRequestAttributeEvent.txt";

    /**
     * The counters are static, so they are shared by every instance; the container makes one
     * instance, whose synchronized methods count the events of concurrent requests one at a time.
     */
    private static int addedCount = 0;
    private static int removedCount = 0;
    private static int replacedCount = 0;
    private String message;

    public synchronized void attributeAdded(ServletRequestAttributeEvent event) {
        if (baseDir == null) {
            ServletContext context = event.getServletContext();
            baseDir = (File) context.getAttribute("javax.servlet.context.tempdir");
        }
        // Events for other attributes, or on requests without "Test12", change no counter and
        // write nothing.
        if ((event.getServletRequest().getAttribute("Test12") != null)
            && event.getName().startsWith("Attribute_")) {
            addedCount++;
            message = "attributeAdded = " + addedCount + ", attributeRemoved = " +
                removedCount + ", attributeReplaced = " + replacedCount;
            try {
                // FileWriter is opened without append, so each write truncates the file, which
                // then holds only the latest totals line.
                logFileOut = 
                    new PrintWriter(new FileWriter(new File(baseDir, logFileName)), true);
            } catch (Exception e) {
            }
            if (logFileOut != null) {
                logFileOut.println(message);
                logFileOut.close();
            }
        }
    }

    public synchronized void attributeRemoved(ServletRequestAttributeEvent event) {
        if (baseDir == null) {
            ServletContext context = event.getServletContext();
            baseDir = (File) context.getAttribute("javax.servlet.context.tempdir");
        }
        if ((event.getServletRequest().getAttribute("Test12") != null)
            && event.getName().startsWith("Attribute_")) {
            removedCount++;
            message = "attributeAdded = " + addedCount + ", attributeRemoved = " +
                removedCount + ", attributeReplaced = " + replacedCount;
            try {
                logFileOut = 
                    new PrintWriter(new FileWriter(new File(baseDir, logFileName)), true);
            } catch (Exception e) {
            }
            if (logFileOut != null) {
                logFileOut.println(message);
                logFileOut.close();
            }
        }
    }

    public synchronized void attributeReplaced(ServletRequestAttributeEvent event) {
        if (baseDir == null) {
            ServletContext context = event.getServletContext();
            baseDir = (File) context.getAttribute("javax.servlet.context.tempdir");
        }
        if ((event.getServletRequest().getAttribute("Test12") != null)
            && event.getName().startsWith("Attribute_")) {
            // The servlet API gives the replaced (old) value here; a non-String value throws
            // ClassCastException before replacedCount is incremented.
            String changedValue = (String) event.getValue();
            replacedCount++;
            // For example, after one add and then one replace of a value "a", the line reads
            // "attributeAdded = 1, attributeRemoved = 0, attributeReplaced = 1 (a)".
            message = "attributeAdded = " + addedCount + ", attributeRemoved = " +
                removedCount + ", attributeReplaced = " + replacedCount + 
                " (" + changedValue + ")";
            try {
                logFileOut = 
                    new PrintWriter(new FileWriter(new File(baseDir, logFileName)), true);
            } catch (Exception e) {
            }
            if (logFileOut != null) {
                logFileOut.println(message);
                logFileOut.close();
            }
        }
    }
}
