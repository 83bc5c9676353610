// Stand-in for the platform class kd.hr.hbp.common.util.ReportTimeZoneUtil: the user's date-time format.
package kd.hr.hbp.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats of the current user; here every user has "yyyy-MM-dd HH:mm:ss" in the JVM time zone.
 */
public class ReportTimeZoneUtil {

    public static DateFormat getUserDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
