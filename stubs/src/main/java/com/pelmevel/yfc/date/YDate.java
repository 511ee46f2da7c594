/*
 * Stand-in for the date class of the order-management platform that hosts the configurator (the
 * host program is not available here): a date that prints as yyyy-MM-dd.
 */
package com.pelmevel.yfc.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YDate extends Date {
    protected YDate(long time) {
        super(time);
    }

    public static YDate newDate(long time) {
        return new YDate(time);
    }

    public static YDate newDate(Long time) {
        return new YDate(time.longValue());
    }

    public String getString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(this);
    }

    public String toString() {
        return getString();
    }
}
