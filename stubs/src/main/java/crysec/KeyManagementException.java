package crysec;

/**
 * Stand-in for the exception of the outside cryptography library (crysec) that the HTTP poster
 * (com.selnolia.api.msgService.LocalPost) reports when it cannot set up the keys of a secure
 * connection.
 */
public class KeyManagementException extends Exception {
    public KeyManagementException(String message) {
        super(message);
    }
}
