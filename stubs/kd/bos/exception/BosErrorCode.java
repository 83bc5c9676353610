// Stand-in for the platform class kd.bos.exception.BosErrorCode: the platform's error codes used here.
package kd.bos.exception;

/**
 * Error codes of the platform used by the module.
 */
public class BosErrorCode {

    public static final ErrorCode sQL = new ErrorCode("{0}");
}
