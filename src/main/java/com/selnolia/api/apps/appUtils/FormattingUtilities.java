package com.selnolia.api.apps.appUtils;

import com.selnolia.api.i18nbase.SelnoliaI18N;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Conversions of request values, and parts of dates for display.
 */
public class FormattingUtilities {
    /** A field of getTimeStampFields: the year. */
    public static final int YEAR = Calendar.YEAR;

    /** A style of getMonthAsString: the short name ("Jan"). */
    public static final int MONTH_SHORT = 0;

    /** The numbers of a comma-separated list ("3,7,12"), blanks skipped; none for null. */
    public static ArrayList cvtToLongArrayList(String list) {
        ArrayList ret = new ArrayList();
        // Commas and spaces both separate, so "3, 7,12" gives 3, 7 and 12. A token that is not a
        // whole number throws NumberFormatException.
        for (StringTokenizer st = new StringTokenizer(list == null ? "" : list, ", "); st.hasMoreTokens();) {
            ret.add(Long.valueOf(st.nextToken()));
        }
        return ret;
    }

    /** The Calendar field (e.g. YEAR) of the time. */
    public static Integer getTimeStampFields(Timestamp time, int field) {
        // A new Calendar in the default time zone, so the field is read in that zone. MONTH is
        // zero-based: January is 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return Integer.valueOf(calendar.get(field));
    }

    /** The month of the time by name in the current locale, short (MONTH_SHORT) or full. */
    public static String getMonthAsString(Timestamp time, int style) {
        // Any style but MONTH_SHORT gives the full name. A new SimpleDateFormat is made per call
        // because instances are not safe to share between threads.
        return new SimpleDateFormat(style == MONTH_SHORT ? "MMM" : "MMMM", SelnoliaI18N.getSelnoliaLocale()).format(time);
    }
}
