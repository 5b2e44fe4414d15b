/*
 * Computes the first and last instants of the calendar month that contains a given date, using the
 * JVM's default time zone. The two results bound the whole month inclusively, down to the
 * millisecond.
 */
package kd.data.idi.util;

import java.util.Calendar;
import java.util.Date;

public class IDIDateUtils {

    public static Date getTheMonthStartTime(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DATE));
        return c.getTime();
    }

    public static Date getTheMonthEndTime(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        // getActualMaximum is read for the month already held in the calendar, so February gives
        // 28 or 29 and other months give 30 or 31.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }
}
