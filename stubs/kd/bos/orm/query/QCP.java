// Stand-in for the platform class kd.bos.orm.query.QCP: filter compare operators.
package kd.bos.orm.query;

/**
 * The compare operators of QFilter.
 */
public class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
}
