package kd.tsc.tsrbd.common.utils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Replacement of the sibling application's date helpers.
 */
public class DateUtils {

    public static Date nowDateTime() {
        return new Date();
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Now plus that many days. */
    public static Date afterNowDateTime(int days) {
        return org.apache.commons.lang3.time.DateUtils.addDays(new Date(), days);
    }

    /** The later of the date and now. */
    public static Date getMaxWithCurSysDate(Date date) {
        Date now = new Date();
        return date != null && date.after(now) ? date : now;
    }

    /** The end of the date's day, 23:59:59. */
    public static Date addTimeForDate(Date date) {
        return date == null ? null : getDateByLocalDateTime(getLocalDateByDate(date).atTime(LocalTime.of(23, 59, 59)));
    }

    public static LocalDate getLocalDateByDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date getDateByLocalDateTime(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
