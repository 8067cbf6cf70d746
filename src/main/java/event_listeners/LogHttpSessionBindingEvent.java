package event_listeners;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.sql.DataSource;

/**
 * Records each bind and unbind of this object in a session as a row in the LOGGING table, and
 * traces each step to a log file in the servlet context temp directory.
 */
public class LogHttpSessionBindingEvent implements HttpSessionBindingListener {

    /**
     * Per instance, like the writer below: a null baseDir means this instance has no open writer.
     */
    private File baseDir = null;
    private PrintWriter logFileOut = null;
    private static final String logFileName = "LogHttpSessionBindingEvent.txt";

    public void valueBound(HttpSessionBindingEvent event) {
        HttpSession session = event.getSession();
        Connection conn = null;
        try {
            // A null baseDir is the signal to reopen the log file. It is reset to null after the
            // writer is closed so the next event opens a fresh one.
            if (baseDir == null) {
                ServletContext context = session.getServletContext();
                baseDir = (File) context.getAttribute("javax.servlet.context.tempdir");
                // Without the append flag, each opening truncates the file, so it holds only the
                // trace of the latest event.
                logFileOut = 
                    new PrintWriter(new FileWriter(new File(baseDir, logFileName)), true);
            }

            // Obtain our environment naming context
            Context context = (Context) new InitialContext().lookup("java:comp/env");

            // Set up our database connection
            logFileOut.println(
                "[LogHttpSessionBindingEvent.valueBound()]: " + 
                "InitialContext.lookup(\"java:comp/env\") OK");
            // The name is resolved relative to java:comp/env, so the deployment must declare a
            // resource reference named jdbc/jdbc-simple.
            DataSource pool = (DataSource) context.lookup("jdbc/jdbc-simple");
            logFileOut.println(
                "[LogHttpSessionBindingEvent.valueBound()]: " +
                "context.lookup(\"jdbc/jdbc-simple\") OK");
            conn = pool.getConnection();
            logFileOut.println(
                "[LogHttpSessionBindingEvent.valueBound()]: " + 
                "pool.getConnection() OK");

            // Store a new record in the logging database
            PreparedStatement stmt = conn.prepareStatement(
                "INSERT INTO LOGGING (namevalue, sessid) values (?,?)");
            // The bound row is keyed by session id. valueUnbound later updates every row with that
            // id.
            stmt.setString(1, "Bound");
            stmt.setString(2, session.getId());
            stmt.executeUpdate();
            logFileOut.println(
                "[LogHttpSessionBindingEvent.valueBound()]: " + 
                "statement.executeUpdate() OK");

            // Close out the database connection (but not the pool)
            conn.close();
 
            // Close the log file writer for this request
            logFileOut.close();
            // On any exception this line is skipped, so baseDir stays set and the writer stays
            // open, and later events write to that open writer.
            baseDir = null;

        } catch (Exception e) {
            // Failures are only printed to standard output, never rethrown, so binding or
            // unbinding the attribute still succeeds.
            System.out.println(
                "[LogHttpSessionBindingEvent.valueBound()]: " +
                "*** EXCEPTION -> " + e);
            e.printStackTrace(System.out);
        } finally {
            // Returns the connection to the pool on the exception path too, with its statement
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Mirrors valueBound, but updates the existing rows instead of inserting one. If no row has
     * this session id, the update changes nothing and raises no error.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        HttpSession session = event.getSession();
        Connection conn = null;
        try {
            if (baseDir == null) {
                ServletContext context = session.getServletContext();
                baseDir = (File) context.getAttribute("javax.servlet.context.tempdir");
                logFileOut = new PrintWriter(new FileWriter(new File(baseDir, logFileName)), true);
            }

            // Obtain our environment naming context
            Context context = (Context) new InitialContext().lookup("java:comp/env");

            // Set up our database connection
            logFileOut.println(
                "[LogHttpSessionBindingEvent.valueUnbound()]: " +
                "InitialContext.lookup(\"java:comp/env\") OK");
            DataSource pool = (DataSource) context.lookup("jdbc/jdbc-simple");
            logFileOut.println(
                "[LogHttpSessionBindingEvent.valueUnbound()]: " +
                "context.lookup(\"jdbc/jdbc-simple\") OK");
            conn = pool.getConnection();
            logFileOut.println(
                "[LogHttpSessionBindingEvent.valueUnbound()]: " + 
                "pool.getConnection() OK");

            // Update a record in the logging database
            PreparedStatement stmt = conn.prepareStatement(
                "UPDATE LOGGING SET namevalue = ? WHERE sessid = ?");
            // Every row for the session is overwritten with "Unbound", so the table cannot show
            // both states for one session.
            stmt.setString(1, "Unbound");
            stmt.setString(2, session.getId());
            stmt.executeUpdate();
            logFileOut.println(
                "[LogHttpSessionBindingEvent.valueUnbound()]: " +
                "statement.executeUpdate() OK");

            // Close out the database connection (but not the pool)
            conn.close();

            // Close the log file writer for this request
            logFileOut.close();
            baseDir = null;

        } catch (Exception e) {
            System.out.println(
                "[LogHttpSessionBindingEvent.valueUnbound()]: " +
                "*** EXCEPTION -> " + e);
            e.printStackTrace(System.out);
        } finally {
            // Returns the connection to the pool on the exception path too, with its statement
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
