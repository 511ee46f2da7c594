/*
 * A data bean with one string field, Text, which EchoBLC sets and puts in its reply table.
 */
package com.selnolia.dcm.caf.controller;

import com.selnolia.dataservices.DataBean;

/** The result bean of EchoBLC. */
public class EchoBean extends DataBean {
    public String getText() {
        return getString("Text");
    }

    public void setText(String value) {
        set("Text", value);
    }
}
