/*
 * Wraps one stored property definition in a PropertyBean, with a separate per-locale default held
 * in PropertyAll rows keyed by property key and locale. A value given to setLocalizedDefaultValue
 * is only held in memory until update, which stores the property first and then the locale row.
 * getDefaultValue reads the stored locale row back and falls back to the property's own default.
 * remove deletes dependent rows before the property, copyTo clones the stored definition and its
 * locale rows under a new parent, and toXML writes one declaration element.
 */
package com.selnolia.apps.visualModeler.bean;

import static com.selnolia.apps.visualModeler.bean.BizCmgtElement.*;

import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.apps.visualModeler.ICompileContext;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.exception.ICCException;
import com.selnolia.apps.visualModeler.util.VMConstants;
import com.selnolia.bean.simple.PropertyAllBean;
import com.selnolia.bean.simple.PropertyAllListBean;
import com.selnolia.bean.simple.PropertyBean;
import com.selnolia.bean.simple.PropertyValueBean;
import com.selnolia.bean.simple.PropertyValueListBean;

import java.util.Iterator;

/**
 * A property defined on a model group or model (Property). A localizable one keeps its default
 * value per locale in PropertyAll.
 */
public class BizProperty implements IBizProperty {
    /**
     * Holds all stored fields; the getters and setters pass straight through to it, and
     * setPropertyBean replaces it outright.
     */
    protected PropertyBean m_bean = new PropertyBean();
    /**
     * Pending default for the current locale; while it is null, update writes no locale row.
     */
    protected String m_localizedDefault;

    public BizProperty() {
    }

    /**
     * Loads the stored row for id at once, so an ICCException from restore reaches the caller.
     */
    public BizProperty(Long id) throws ICCException {
        m_bean.setPropertyKey(id);
        m_bean.restore(new DataContext(), null);
    }

    public void setPropertyBean(PropertyBean bean) {
        m_bean = bean;
    }

    public Long getId() {
        return m_bean.getPropertyKey();
    }

    public void setId(Long id) {
        m_bean.setPropertyKey(id);
    }

    public String getName() {
        return m_bean.getName();
    }

    public void setName(String name) {
        m_bean.setName(name);
    }

    public Long getParentId() {
        return m_bean.getParentKey();
    }

    public void setParentId(Long parentId) {
        m_bean.setParentKey(parentId);
    }

    public void setParentKey(Long parentKey) {
        m_bean.setParentKey(parentKey);
    }

    public Long getType() {
        return m_bean.getPropertyType();
    }

    public void setType(Long type) {
        m_bean.setPropertyType(type);
    }

    public Long getPropertyType() {
        return m_bean.getPropertyType();
    }

    public void setPropertyType(Long type) {
        m_bean.setPropertyType(type);
    }

    /** number, string, list or date. */
    public String getPropertyTypeAsString() {
        // The type must be non-null and a valid index into PROPERTY_TYPE_TEXT; for example, type 1
        // yields the entry at index 1.
        return VMConstants.PROPERTY_TYPE_TEXT[getType().intValue()];
    }

    public Boolean getLocalizable() {
        return Boolean.TRUE.equals(m_bean.getLocalizable());
    }

    public void setLocalizable(Boolean localizable) {
        m_bean.setLocalizable(localizable);
    }

    public String getLocaleName() {
        return m_bean.getLocale();
    }

    /** The default value; for a localizable property the one of the current locale, else its own. */
    public String getDefaultValue() {
        // A property without an id has no locale rows to read, so it, like any non-localizable
        // property, uses the bean's own default.
        if (getLocalizable().booleanValue() && getId() != null) {
            // Any ICCException while restoring the locale row, such as no row for this locale,
            // falls through to the bean's own default.
            try {
                PropertyAllBean local = localBean();
                local.restore(new DataContext(), null);
                return local.getDefaultValue();
            } catch (ICCException e) {
                // none in this locale
            }
        }
        return m_bean.getDefaultValue();
    }

    public void setDefaultValue(String value) {
        m_bean.setDefaultValue(value);
    }

    public void setLocalizedDefaultValue(String value) {
        m_localizedDefault = value;
    }

    /**
     * Builds a key-only PropertyAll bean for this property and the current locale; callers either
     * fill in the default or restore it.
     */
    private PropertyAllBean localBean() {
        PropertyAllBean local = new PropertyAllBean();
        local.setPropertyKey(getId());
        local.setLocale(currentLocale());
        return local;
    }

    public int create() throws ICCException {
        return update();
    }

    public int update() throws ICCException {
        // The property is stored before the locale row because localBean takes its key from getId.
        m_bean.persist(new DataContext());
        // The pending value is not cleared, so every later update writes it again.
        if (m_localizedDefault != null) {
            PropertyAllBean local = localBean();
            local.setDefaultValue(m_localizedDefault);
            local.persist(new DataContext());
        }
        return 0;
    }

    /** Removes the property with its values on items and its localized defaults. */
    public int remove() throws ICCException {
        // Each value on an item is removed through BizPropValue rather than erased in bulk, so
        // whatever that class removes with a value goes too.
        for (Iterator i = restore(new PropertyValueListBean(), "PropertyKey", getId()).iterator(); i.hasNext();) {
            BizPropValue pv = new BizPropValue();
            pv.setPropertyValueBean((PropertyValueBean) i.next());
            pv.remove();
        }
        eraseAll(restore(new PropertyAllListBean(), "PropertyKey", getId()));
        m_bean.erase();
        m_bean.persist(new DataContext());
        return 0;
    }

    /** A copy of the definition, with its localized defaults, on another model group or model. */
    BizProperty copyTo(Long parentKey) throws ICCException {
        Long id = getId();
        // Reads the definition fresh from the store by id, so edits on this object that were never
        // stored are not copied.
        PropertyBean copy = new BizProperty(id).m_bean;
        // With the key cleared, the key read back after persist belongs to the copy, and the
        // locale rows below are moved to it.
        copy.setPropertyKey(null);
        copy.setParentKey(parentKey);
        copy.persist(new DataContext());
        for (Iterator i = restore(new PropertyAllListBean(), "PropertyKey", id).iterator(); i.hasNext();) {
            PropertyAllBean local = (PropertyAllBean) i.next();
            // Each locale row keeps its locale and default and is stored against the copy.
            local.setPropertyKey(copy.getPropertyKey());
            local.persist(new DataContext());
        }
        BizProperty ret = new BizProperty();
        ret.setPropertyBean(copy);
        return ret;
    }

    /** The declaration the configurator reads: id p_&lt;key&gt;, name, type and default value. */
    public void toXML(StringBuffer outBuffer, int indent, ICompileContext cc) {
        outBuffer.append("\n").append(getIndentation(indent));
        // The id attribute is the key prefixed with p_; for example, key 42 gives p_42.
        outBuffer.append("<property id=\"p_").append(getId()).append("\" name=\"").append(escapeXML(getName()));
        outBuffer.append("\" type=\"").append(getPropertyTypeAsString());
        outBuffer.append("\" defaultvalue=\"").append(escapeXML(getDefaultValue())).append("\"/>");
    }

    public boolean equals(Object o) {
        // Equal only to the same object or to a BizProperty with the same non-null id, so two
        // unsaved properties are never equal.
        return o == this || o instanceof BizProperty && getId() != null && getId().equals(((BizProperty) o).getId());
    }

    public int hashCode() {
        // Every unsaved property hashes to 0, which matches equals.
        return getId() == null ? 0 : getId().hashCode();
    }
}
