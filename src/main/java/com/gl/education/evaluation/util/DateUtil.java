/*
 * Converts between a date-time string in the pattern year年month月day日 hour:minute and a millisecond
 * epoch timestamp held as a decimal string, using the default time zone and locale.
 */
package com.gl.education.evaluation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    // 时间转换时间戳
    public static String getTime(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date d = null;
        String time = null;
        try {
            // If the text cannot be parsed, the stack trace is printed and the method returns
            // null. The pattern has no seconds, so results are whole minutes.
            d = sdf.parse(dateStr);
            time = String.valueOf(d.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;

    }

    // 时间戳转换时间
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // Non-numeric or null input throws NumberFormatException, which is not caught here.
        long lcc_time = Long.valueOf(cc_time);
        // Seconds and milliseconds are dropped by the pattern, so converting to a string and back
        // truncates the timestamp to the minute.
        re_StrTime = sdf.format(new Date(lcc_time));

        return re_StrTime;

    }
}
