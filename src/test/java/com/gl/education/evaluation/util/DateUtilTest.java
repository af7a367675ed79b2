/*
 * Checks that DateUtil turns a "yyyy年MM月dd日 HH:mm" string into epoch milliseconds in the default
 * time zone and back again, and returns null for text written in another format.
 */
package com.gl.education.evaluation.util;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateUtilTest {

    @Test
    public void convertsDateToTimestampAndBack() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds that set() would keep from now, so the
        // expected value matches a string that stops at minutes.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, 5, 14, 30);
        String time = DateUtil.getTime("2024年03月05日 14:30");
        assertEquals(String.valueOf(calendar.getTimeInMillis()), time);
        assertEquals("2024年03月05日 14:30", DateUtil.getStrTime(time));
        assertNull(DateUtil.getTime("5 March 2024"));
    }
}
