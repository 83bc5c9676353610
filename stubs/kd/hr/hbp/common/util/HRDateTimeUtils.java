// Stand-in for the platform class kd.hr.hbp.common.util.HRDateTimeUtils: date arithmetic.
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in the default time zone.
 */
public class HRDateTimeUtils {

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    /**
     * Whole years ("yyyy", the only unit used) from one date to the other.
     */
    public static long dateDiff(String unit, Date from, Date to) {
        if (!"yyyy".equals(unit)) {
            throw new IllegalArgumentException("unit " + unit);
        }
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        long years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        start.add(Calendar.YEAR, (int) years);
        if (years > 0 && start.after(end)) {
            years--;
        } else if (years < 0 && start.before(end)) {
            years++;
        }
        return years;
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
