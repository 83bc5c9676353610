// Stand-in for the platform class kd.bos.exception.ErrorCode: an error code with its message pattern.
package kd.bos.exception;

/**
 * An error code and its message pattern ({0} ... filled from the exception's arguments).
 */
public class ErrorCode {

    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
