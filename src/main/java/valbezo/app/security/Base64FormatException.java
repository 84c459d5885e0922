package valbezo.app.security;

/**
 * An exception that is thrown when an unrecognizable
 * sequence of base64 encoding characters is encountered.
 */
public class Base64FormatException extends Exception {
    
    /**
     * Construct a Base64FormatException with the specified detailed message.
     *
     * @param s the detailed message
     */
    public Base64FormatException(String s) {
        // Checked exception, so every method that throws it must declare it.
        super(s);
    }
}
