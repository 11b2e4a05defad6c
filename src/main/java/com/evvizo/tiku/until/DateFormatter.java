/*
 * Parses the timestamp and picks a label from the milliseconds elapsed. The public method reads
 * the current clock and delegates to the package-private overload, which takes now as an argument.
 */
package com.evvizo.tiku.until;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a server time ("yyyy-MM-dd HH:mm:ss") relative to now: 刚刚, N分钟前, N小时前, 昨天,
 * then the month and day, or the full date for another year.
 */
public class DateFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static CharSequence formatDate(String date) {
        return formatDate(date, System.currentTimeMillis());
    }

    static CharSequence formatDate(String date, long now) {
        Date time;
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. Text
            // that does not parse is returned unchanged.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return date;
        }
        long passed = now - time.getTime();
        // A time in the future gives a negative difference and also shows 刚刚.
        if (passed < MINUTE) {
            return "刚刚";
        } else if (passed < HOUR) {
            // Integer division rounds down: 90 seconds gives 1分钟前.
            return passed / MINUTE + "分钟前";
        } else if (passed < DAY) {
            // Likewise 119 minutes gives 1小时前.
            return passed / HOUR + "小时前";
        } else if (passed < 2 * DAY) {
            // This counts elapsed time, not calendar days: 30 hours ago shows 昨天 even if that
            // falls two dates back.
            return "昨天";
        }
        String year = new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date(now));
        // The year test is a prefix match against now's year. The same year keeps MM-dd
        // (characters 5 to 9); any other year keeps yyyy-MM-dd.
        return date.startsWith(year) ? date.substring(5, 10) : date.substring(0, 10);
    }
}
