/*
 * Holds date and time pattern strings and turns epoch-millisecond timestamps into text. formatTime
 * builds a new SimpleDateFormat from the caller's pattern on each call. The two ThreadLocal fields
 * give each thread its own formatter for the date-time and date-only patterns.
 */
package com.we.wonderenglishsdk.common.util;

import java.text.SimpleDateFormat;

public class DateUtil {
    /**
     * These patterns are public and not final. A ThreadLocal formatter reads dateTimePattern or
     * datePattern only when a thread first creates it, so reassigning a pattern later does not
     * change formatters that already exist.
     */
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    public static String datePattern = "yyyy-MM-dd";
    public static String yearMonthPattern = "yyyy-MM";
    public static String dateMinutePattern = "yyyy-MM-dd HH:mm";
    public static String shortDatePattern = "MM/dd";
    public static String timePattern = "HH:mm:ss";
    public static String hourMinutePattern = "HH:mm";
    public static String chineseDatePattern = "yyyy年MM月dd日";
    private static String logTag = "DateUtil";

    /**
     * SimpleDateFormat keeps mutable parsing state, so each thread gets its own instance.
     * initialValue delegates to createFormat, which builds that instance.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal(){
        protected Object initialValue(){
            return createFormat();
        }
        protected SimpleDateFormat createFormat(){
            return new SimpleDateFormat(dateTimePattern);
        }
    };
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal(){
        protected Object initialValue(){
            return createFormat();
        }
        protected SimpleDateFormat createFormat(){
            return new SimpleDateFormat(datePattern);
        }
    };

    /**
     * time is milliseconds since the epoch, shown in the default time zone. An invalid or null
     * pattern throws inside the try, and the method then returns null.
     */
    public static String formatTime(long time, String pattern){
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.format(time);
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }

    }
}
