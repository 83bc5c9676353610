// Stand-in for the platform class kd.bos.exception.KDException: the platform's unchecked exception with an error code.
package kd.bos.exception;

import java.text.MessageFormat;

/**
 * Unchecked exception carrying an error code; the message is the code's pattern filled with args.
 */
public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(MessageFormat.format(errorCode.getMessage(), args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
