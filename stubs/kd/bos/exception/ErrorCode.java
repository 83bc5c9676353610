// Stand-in for the platform class kd.bos.exception.ErrorCode: an error code's message pattern.
package kd.bos.exception;

/**
 * An error code's message pattern ({0} ... filled from the exception's arguments).
 */
public class ErrorCode {

    private final String message;

    public ErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
