package com.galladex.android.apps.mobile.util;

import android.content.Context;

import com.galladex.android.apps.mobile.core.SavoApplication;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing of the API's date strings and formatting of dates for display. Display strings follow
 * the device's locale and, where a context is available, its date and 12/24-hour settings.
 */
public class DateUtils {

    /**
     * The API's JSON date form: milliseconds since the epoch (UTC), optionally followed by the
     * sender's zone offset, for example "/Date(1234567890123+0100)/" or "/Date(1234567890123)/".
     */
    private static final Pattern API_DATE_PATTERN = Pattern.compile("^/Date\\((-?\\d+)([+-]\\d{4})?\\)/$");

    /**
     * Returns null for a null string or one not in the API form. The offset only tells the
     * sender's zone: the milliseconds are already UTC, so "/Date(0+0100)/" is the epoch itself.
     */
    public static Date parseApiDateString(String dateString) {
        if (dateString == null) {
            return null;
        }

        Matcher matcher = API_DATE_PATTERN.matcher(dateString.trim());
        if (!matcher.matches()) {
            return null;
        }

        try {
            return new Date(Long.parseLong(matcher.group(1)));
        } catch (NumberFormatException e) {
            // More digits than a long holds.
            return null;
        }
    }

    /**
     * Whole minutes from startDate to endDate, truncated; negative when endDate is earlier. A
     * null date gives 0.
     */
    public static long getDifferenceInMinutes(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return 0;
        }
        return TimeUnit.MILLISECONDS.toMinutes(endDate.getTime() - startDate.getTime());
    }

    /**
     * Whole elapsed days (24-hour periods) from startDate to endDate, so 47 hours gives 1. A null
     * date gives 0.
     */
    public static int daysBetween(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return 0;
        }
        return (int) TimeUnit.MILLISECONDS.toDays(endDate.getTime() - startDate.getTime());
    }

    /**
     * Returns the given "today" text when the date falls on the current day in the device's time
     * zone, otherwise the date in the locale's medium form (for example "Mar 4, 2015"). A null
     * date gives an empty string.
     */
    public static String getDateDispMessage(Date date, String today) {
        if (date == null) {
            return "";
        }

        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return today;
        }

        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Date and time in the device's time zone, the date in the locale's medium form and the time
     * in the device's 12/24-hour setting, for example "Mar 4, 2015 3:07 PM". A null date gives an
     * empty string.
     */
    public static String getLocalTimeAndDate(Date date) {
        if (date == null) {
            return "";
        }

        Context context = getContext();
        if (context == null) {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        }
        return android.text.format.DateFormat.getMediumDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * The date in the format chosen in the device's settings (the short form of the locale when
     * none is chosen). A null date gives an empty string.
     */
    public static String getSystemFormattedDateString(Date date) {
        if (date == null) {
            return "";
        }

        Context context = getContext();
        if (context == null) {
            return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
        }
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    /**
     * Null before the application object exists (plain unit tests); the callers then fall back to
     * the locale's formats.
     */
    private static Context getContext() {
        return SavoApplication.getInstance();
    }
}
