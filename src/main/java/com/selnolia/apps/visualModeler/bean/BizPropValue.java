/*
 * Holds one PropertyValueBean row plus a cached value for the current locale. That value is either
 * read on first use from PropertyValueAll or set directly, and m_localizedRead says whether the
 * cache holds it. Each method that swaps the bean clears the flag. update writes the main row and
 * then the locale row, but only for a localizable value whose cache is set. remove deletes every
 * locale row before the main row.
 */
package com.selnolia.apps.visualModeler.bean;

import static com.selnolia.apps.visualModeler.bean.BizCmgtElement.*;

import com.selnolia.api.apps.visualModeler.IBizPropValue;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.NoDataFoundException;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.PropertyValueAllBean;
import com.selnolia.bean.simple.PropertyValueAllListBean;
import com.selnolia.bean.simple.PropertyValueBean;
import com.selnolia.bean.simple.PropertyValueListBean;

import java.util.ArrayList;

/**
 * The value of a property on an item of a version (PropertyValue). A localizable value is kept per
 * locale in PropertyValueAll; a formula (IsFormula "Y") is computed by the configurator.
 */
public class BizPropValue implements IBizPropValue {
    protected PropertyValueBean m_bean = new PropertyValueBean();
    protected String m_localizedValue;
    /**
     * Once true, getLocalizedValue returns m_localizedValue without going to the store, even when
     * that value is null.
     */
    protected boolean m_localizedRead;

    public BizPropValue() {
    }

    public BizPropValue(Long id) throws ICCException {
        load(id);
    }

    /** A new value of the property on the item; update() stores it. */
    public BizPropValue(Long propertyId, Long versionId, Long itemId, String value, Boolean localizable) {
        m_bean.setPropertyKey(propertyId);
        m_bean.setVersionKey(versionId);
        m_bean.setItemKey(itemId);
        m_bean.setLocalizable(localizable);
        // A localizable value goes only into the locale cache, not the Value column; update()
        // later writes it to PropertyValueAll.
        if (Boolean.TRUE.equals(localizable)) {
            setLocalizedValue(value);
        } else {
            m_bean.setValue(value);
        }
    }

    public int load(Long id) throws ICCException {
        m_bean = new PropertyValueBean();
        m_bean.setPropertyValueKey(id);
        m_bean.restore(new DataContext(), null);
        // A freshly loaded row must not reuse the locale value of the previous one.
        m_localizedRead = false;
        return 0;
    }

    /** The item's value of the property; null when it has none. */
    public IBizPropValue findPropValue(Long itemId, Long propertyId) throws ICCException {
        // Matches on the item and property keys only, and returns the first row found.
        ArrayList found = restore(new PropertyValueListBean(),
                QueryHelper.addWhereClause(QueryHelper.newWhereClause("ItemKey", 3, itemId), 0, "PropertyKey", 3, propertyId));
        if (found.isEmpty()) {
            return null;
        }
        BizPropValue ret = new BizPropValue();
        ret.setPropertyValueBean((PropertyValueBean) found.get(0));
        return ret;
    }

    public void setPropertyValueBean(PropertyValueBean bean) {
        m_bean = bean;
        m_localizedRead = false;
    }

    public Long getId() {
        return m_bean.getPropertyValueKey();
    }

    public Long getItemKey() {
        return m_bean.getItemKey();
    }

    public void setItemKey(Long itemKey) {
        m_bean.setItemKey(itemKey);
    }

    public Long getPropertyId() {
        return m_bean.getPropertyKey();
    }

    public void setPropertyKey(Long propertyKey) {
        m_bean.setPropertyKey(propertyKey);
    }

    public void setVersionKey(Long versionKey) {
        m_bean.setVersionKey(versionKey);
    }

    public String getValue() {
        return m_bean.getValue();
    }

    public void setValue(String value) {
        m_bean.setValue(value);
    }

    /** The value in the current locale; null when there is none. */
    public String getLocalizedValue() throws ICCException {
        // A value with no id has no locale row to read, so the cache stands. NoDataFoundException
        // means there is no row for this locale, and it is cached as null so that later calls skip
        // the store.
        if (!m_localizedRead && getId() != null) {
            try {
                PropertyValueAllBean local = localBean();
                local.restore(new DataContext(), null);
                m_localizedValue = local.getLocalizedDefaultValue();
            } catch (NoDataFoundException e) {
                m_localizedValue = null;
            }
        }
        m_localizedRead = true;
        return m_localizedValue;
    }

    public String getVal() throws ICCException {
        // getLocalizable() never returns null, so unboxing it here is sound.
        return getLocalizable().booleanValue() ? getLocalizedValue() : getValue();
    }

    public void setLocalizedValue(String value) {
        m_localizedValue = value;
        m_localizedRead = true;
    }

    private PropertyValueAllBean localBean() {
        PropertyValueAllBean local = new PropertyValueAllBean();
        local.setPropertyValueKey(getId());
        // The locale row is keyed by this value's id and by currentLocale(), so reads and writes
        // target whichever locale is current at the time of the call.
        local.setLocale(currentLocale());
        return local;
    }

    public Boolean getLocalizable() {
        // A null column reads as false.
        return Boolean.TRUE.equals(m_bean.getLocalizable());
    }

    public void setLocalizable(Boolean localizable) {
        m_bean.setLocalizable(localizable);
    }

    public String getIsFormula() {
        // A null column reads as "N", which is not a formula.
        return m_bean.getIsFormula() == null ? "N" : m_bean.getIsFormula();
    }

    public void setIsFormula(String isFormula) {
        m_bean.setIsFormula(isFormula);
    }

    /** Stores the value, inserting it when new, with its localized value when it is localizable. */
    public int update() throws ICCException {
        // The main row is persisted first because localBean() keys the locale row by getId().
        m_bean.persist(new DataContext());
        // If the cache was never filled, nothing is written, and the stored locale row stays as it
        // was.
        if (getLocalizable().booleanValue() && m_localizedRead) {
            PropertyValueAllBean local = localBean();
            local.setLocalizedDefaultValue(m_localizedValue);
            local.persist(new DataContext());
        }
        return 0;
    }

    public int remove() throws ICCException {
        // Deletes the rows for every locale, not just the current one.
        eraseAll(restore(new PropertyValueAllListBean(), "PropertyValueKey", getId()));
        m_bean.erase();
        m_bean.persist(new DataContext());
        return 0;
    }

    /** A propval of property p_&lt;key&gt;, or a formula on that property's name. */
    public void toXML(StringBuffer outBuffer, int indent) throws ICCException {
        String value = getVal();
        outBuffer.append("\n").append(getIndentation(indent));
        // A formula is named by the property's name, which is loaded through BizProperty, while a
        // plain value uses the key. For example, key 42 with value red gives <propval id="p_42"
        // value="red"/>.
        if ("Y".equalsIgnoreCase(getIsFormula())) {
            outBuffer.append("<formula name=\"").append(escapeXML(new BizProperty(getPropertyId()).getName()));
        } else {
            outBuffer.append("<propval id=\"p_").append(getPropertyId());
        }
        outBuffer.append("\" value=\"").append(escapeXML(value)).append("\"/>");
    }
}
