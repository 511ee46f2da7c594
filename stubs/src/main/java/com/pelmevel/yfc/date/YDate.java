/*
 * Stand-in for the date class of the order-management platform that hosts the configurator (the
 * host program is not available here): a date that prints as yyyy-MM-dd; read from yyyy-MM-dd or
 * yyyy-MM-dd'T'HH:mm:ss.
 */
package com.pelmevel.yfc.date;

import com.pelmevel.yfc.util.YFCException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YDate extends Date {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    protected YDate(long time) {
        super(time);
    }

    public static YDate newDate(long time) {
        return new YDate(time);
    }

    public static YDate newDate(String date) {
        try {
            return new YDate(new SimpleDateFormat(date.length() > 10 ? DATE_TIME_FORMAT : "yyyy-MM-dd").parse(date).getTime());
        } catch (ParseException e) {
            throw new YFCException(e);
        }
    }

    public String getString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(this);
    }

    public String toString() {
        return getString();
    }
}
