// Stand-in for the platform class kd.bos.logging.Log: info is dropped, errors go to stderr.
package kd.bos.logging;

import java.util.regex.Matcher;

/**
 * A logger; info lines are printed only when the system property "log.info" is "true", errors
 * always go to stderr. "{}" placeholders are filled with the arguments in order.
 */
public class Log {

    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public void info(String msg) {
        if (Boolean.getBoolean("log.info")) {
            print("INFO", msg);
        }
    }

    public void info(String msg, Object... args) {
        info(format(msg, args));
    }

    public void error(String msg) {
        print("ERROR", msg);
    }

    public void error(String msg, Object... args) {
        error(format(msg, args));
    }

    public void error(String msg, Throwable t) {
        print("ERROR", msg + ": " + t);
    }

    public void error(Throwable t) {
        print("ERROR", String.valueOf(t));
    }

    private void print(String level, String msg) {
        System.err.println(level + " " + name + " - " + msg);
    }

    private static String format(String msg, Object... args) {
        String result = String.valueOf(msg);
        for (Object arg : args) {
            result = result.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return result;
    }
}
