package torlator;

import javax.servlet.ServletException;

/**
 *  Thrown by TestErrorPageServlet so that the container picks the
 *  error page configured for this exception type. */
public class TestServletException2 extends ServletException {
    /**
     * The tests match this class's full name in exception_type, so it must not be renamed.
     */
    public TestServletException2(String message) {
	super(message);
    }
}
