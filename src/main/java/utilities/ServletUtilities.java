package utilities;

/**
 * Helpers shared by the servlets that build their own HTML pages.
 */
public class ServletUtilities {

    public static final String DOCTYPE =
        "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">";

    /**
     * Returns the doctype, the opening html tag and a head holding the given title; the caller
     * appends the body.
     */
    public static String headWithTitle(String title) {
        // The title goes in unescaped. The html element stays open for the caller to close.
        return DOCTYPE + "\n" +
               "<html>\n" +
               "<head><title>" + title + "</title></head>\n";
    }
}
