// Stand-in for the platform class kd.bos.exception.KDException: the platform's unchecked exception, message from an error code.
package kd.bos.exception;

import java.text.MessageFormat;

/**
 * Unchecked exception whose message is the error code's pattern filled with args.
 */
public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(MessageFormat.format(errorCode.getMessage(), args), cause);
    }
}
