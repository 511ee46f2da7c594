/*
 * Holds one item row of a model version as typed properties over DataBean's value store. Keys tie
 * the item to its version, a parent and a subassembly. A numeric type and a sequence number
 * classify and place it, and start and end timestamps bound its period.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

import java.sql.Timestamp;

/**
 * An item of a model version.
 */
public class ItemsBean extends DataBean {
    public Long getItemKey() {
        return getLong("ItemKey");
    }

    public String getSKU() {
        return getString("SKU");
    }

    /**
     * Left null, the key makes a save through BizobjMapping insert the row; when ItemKey is the
     * table's single key column, the database generates it and save returns it under ITEMKEY.
     */
    public void setItemKey(Long value) {
        set("ItemKey", value);
    }

    public Long getVersionKey() {
        return getLong("VersionKey");
    }

    public void setVersionKey(Long value) {
        set("VersionKey", value);
    }

    public Long getParentKey() {
        return getLong("ParentKey");
    }

    public void setParentKey(Long value) {
        set("ParentKey", value);
    }

    public Long getSubassemblyKey() {
        return getLong("SubassemblyKey");
    }

    public void setSubassemblyKey(Long value) {
        set("SubassemblyKey", value);
    }

    public Long getItemType() {
        return getLong("ItemType");
    }

    public void setItemType(Long value) {
        set("ItemType", value);
    }

    public Long getSequenceNumber() {
        return getLong("SequenceNumber");
    }

    public void setSequenceNumber(Long value) {
        set("SequenceNumber", value);
    }

    public String getItemName() {
        return getString("ItemName");
    }

    public void setItemName(String value) {
        set("ItemName", value);
    }

    public void setSKU(String value) {
        set("SKU", value);
    }

    public String getItemDescription() {
        return getString("ItemDescription");
    }

    public void setItemDescription(String value) {
        set("ItemDescription", value);
    }

    /**
     * The dates are java.sql.Timestamp values, so they carry a time of day as well as a date.
     */
    public Timestamp getStartDate() {
        return getTimestamp("StartDate");
    }

    public void setStartDate(Timestamp value) {
        set("StartDate", value);
    }

    public Timestamp getEndDate() {
        return getTimestamp("EndDate");
    }

    public void setEndDate(Timestamp value) {
        set("EndDate", value);
    }
}
