// Stand-in for the platform class kd.bos.logging.LogFactory: gives a stderr logger.
package kd.bos.logging;

/**
 * Gives loggers named after their class.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
