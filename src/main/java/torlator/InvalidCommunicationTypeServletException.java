package torlator;

import javax.servlet.ServletException;

/** 
 *  Thrown when the requested communication type is neither
 *  "serial" nor "parallel". */
class InvalidCommunicationTypeServletException extends ServletException {
    /**
     * Carries no message. The caller logs the rejected communication type before throwing.
     */
    public InvalidCommunicationTypeServletException() {
	super();
    }
}
