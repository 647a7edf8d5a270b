/*
 * Formats the current moment as text, using two shared formatters built with the device's default
 * locale and time zone.
 */
package com.lanlelix.android.laddu.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonMethods {

    private static DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * The 12-hour clock with an AM/PM marker, so 14:05 comes out as "02:05 PM".
     */
    private static  DateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        Date currentLocalTime = calendar.getTime();
        return timeFormat.format(currentLocalTime);
    }

    /**
     * Returns day-month-year, with a two-digit day and month and a four-digit year.
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        Date currentLocalTime = calendar.getTime();
        return dateFormat.format(currentLocalTime);
    }
}
