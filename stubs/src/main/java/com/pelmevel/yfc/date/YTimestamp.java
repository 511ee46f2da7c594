/*
 * Stand-in for the timestamp class of the order-management platform that hosts the configurator
 * (the host program is not available here): a java.sql.Timestamp with the platform's date view.
 */
package com.pelmevel.yfc.date;

import java.sql.Timestamp;

public class YTimestamp extends Timestamp {
    public YTimestamp(long time) {
        super(time);
    }

    public YDate getYDate() {
        return YDate.newDate(getTime());
    }
}
