/*
 * Holds a property definition hung on a parent key, with its name, numeric type, a localizable
 * flag, a default value with its locale and an access key. It also carries creator, updater and
 * owner keys with create and update timestamps; many of these fields can be set but not read here.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

import java.sql.Timestamp;

/**
 * A property definition of a model or model group.
 */
public class PropertyBean extends DataBean {
    public Long getPropertyKey() {
        return getLong("PropertyKey");
    }

    public String getName() {
        return getString("Name");
    }

    public void setName(String value) {
        set("Name", value);
    }

    public Long getPropertyType() {
        return getLong("PropertyType");
    }

    public void setPropertyType(Long value) {
        set("PropertyType", value);
    }

    public void setParentKey(Long value) {
        set("ParentKey", value);
    }

    public void setLocalizable(Boolean value) {
        set("Localizable", value);
    }

    public void setLocale(String value) {
        set("Locale", value);
    }

    public void setDefaultValue(String value) {
        set("DefaultValue", value);
    }

    public void setAccessKey(Long value) {
        set("AccessKey", value);
    }

    public void setCreatedBy(Long value) {
        set("CreatedBy", value);
    }

    /**
     * The create and update timestamps are only what the caller sets; nothing in this class fills
     * them.
     */
    public void setCreateDate(Timestamp value) {
        set("CreateDate", value);
    }

    public void setUpdatedBy(Long value) {
        set("UpdatedBy", value);
    }

    public void setUpdateDate(Timestamp value) {
        set("UpdateDate", value);
    }

    public void setOwnedBy(Long value) {
        set("OwnedBy", value);
    }

    public void setStorefrontKey(Long value) {
        set("StorefrontKey", value);
    }

    /**
     * A null PropertyKey makes a save insert the row; when it is the table's single key column,
     * the database generates the value and save returns it.
     */
    public void setPropertyKey(Long value) {
        set("PropertyKey", value);
    }

    public Long getParentKey() {
        return getLong("ParentKey");
    }

    public Boolean getLocalizable() {
        return getBoolean("Localizable");
    }

    public String getDefaultValue() {
        return getString("DefaultValue");
    }

    public String getLocale() {
        return getString("Locale");
    }
}
