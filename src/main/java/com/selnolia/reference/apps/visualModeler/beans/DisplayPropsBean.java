/*
 * Finds or creates properties on the root model group and reads, writes and removes an item's
 * value of a property through the object manager. Each bean instance fetches the root group once
 * and caches it. The value methods share getPropValRec, which finds the single value row for a
 * property and item pair. Reads choose the localized or the plain column by the value's own flag,
 * and writes choose by the property's flag.
 */
package com.selnolia.reference.apps.visualModeler.beans;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizPropValue;
import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;

/**
 * The display ("UI: ...") and configuration ("CONFIG: ...") properties of an item, as the display
 * property pages keep them: the property is defined on the root model group, created there on
 * first use (type 0 number, 1 string), and the item's value is localized when the property is.
 */
public class DisplayPropsBean {
    /**
     * Loaded on first use by getRootModelGroup and never refreshed during the life of the bean.
     */
    private IBizModelGroup m_rootModelGroup;

    public Long getUIPropertyId(String name, boolean bLocalized, int type) throws ICCException {
        IBizModelGroup root = getRootModelGroup();
        IBizProperty uiProp = null;
        // A type other than 0 or 1 skips the lookup, so uiProp stays null and a new property is
        // created on every call.
        switch (type) {
            case 0:
                uiProp = (IBizProperty) root.findProperty(name, "number");
                break;
            case 1:
                uiProp = (IBizProperty) root.findProperty(name, "string");
                break;
        }
        // A newly created property takes the requested localizable flag; an existing one keeps its
        // own flag even when bLocalized differs.
        if (uiProp == null) {
            uiProp = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
            uiProp.setName(name);
            uiProp.setParentId(root.getId());
            uiProp.setType(new Long(type));
            uiProp.setLocalizable(new Boolean(bLocalized));
            uiProp.create();
        }
        return uiProp.getId();
    }

    /** The item's value of the property; "" when it has none. */
    public String getUIPropValue(Long propId, Long itemId) throws ICCException {
        String result = null;
        IBizPropValue pv = getPropValRec(propId, itemId);
        if (pv != null) {
            // The value row's own localizable flag picks the column here, not the property's flag.
            result = pv.getLocalizable() ? pv.getLocalizedValue() : pv.getValue();
        }
        return result == null ? "" : result;
    }

    public void setUIPropValue(Long propId, Long itemId, String value) throws ICCException {
        IBizPropValue pv = getPropValRec(propId, itemId);
        IBizProperty p = (IBizProperty) OMWrapper.getObject(IBizProperty.class, propId);
        // On write the property's flag decides the column, and a new row copies that flag, so a
        // later read of that row uses the same column.
        Boolean localize = p.getLocalizable();
        if (pv == null) {
            IBizItem i = (IBizItem) OMWrapper.getObject(IBizItem.class, itemId);
            pv = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
            pv.setItemKey(itemId);
            // A new row is tied to the item's version as well as to the item and the property.
            pv.setVersionKey(i.getVersionId());
            pv.setPropertyKey(propId);
            pv.setLocalizable(localize);
        }
        if (localize) {
            pv.setLocalizedValue(value);
        } else {
            pv.setValue(value);
        }
        // The same update call writes both a new row and an existing one.
        pv.update();
    }

    /** Removes the item's value of the property, whatever the value given. */
    public void removeUIPropValue(Long propId, Long itemId, String value) throws ICCException {
        IBizPropValue pv = getPropValRec(propId, itemId);
        if (pv != null) {
            pv.remove();
        }
    }

    private IBizPropValue getPropValRec(Long propId, Long itemId) throws ICCException {
        // A blank value object serves only to run the finder; the result is null when no row
        // matches, which the callers check.
        IBizPropValue pv = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
        return pv.findPropValue(itemId, propId);
    }

    private IBizModelGroup getRootModelGroup() throws ICCException {
        if (m_rootModelGroup == null) {
            m_rootModelGroup = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class);
            m_rootModelGroup = m_rootModelGroup.getRootModelGroup();
        }
        return m_rootModelGroup;
    }
}
