/*
 * Parses server timestamps into a Calendar in the device's default time zone. Text that does not
 * fit the pattern, such as "abc", raises IllegalArgumentException carrying the ParseException.
 */
package com.callato.callato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Reads the server's timestamps, such as "2026-03-05 09:30:00". */
public class DateParser {

    public static Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a yyyy-MM-dd HH:mm:ss date: " + date, e);
        }
        return calendar;
    }
}
