/*
 * Declares the writable side of a property on top of IPresProperty. It covers setters for the
 * property's bean, id, name, parent, types, localization and default values, creating and removing
 * it, and writing it as XML with a compile context.
 */
package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.PropertyBean;

/**
 * A property defined on a model group or model (Property; a localized default value in
 * PropertyAll).
 */
public interface IBizProperty extends IPresProperty {
    public void setPropertyBean(PropertyBean propertyBean);

    public void setId(Long id);

    public void setName(String name);

    public Long getParentId();

    /**
     * The parent is set through two separate setters, as an id and as a key.
     */
    public void setParentId(Long parentId);

    public void setParentKey(Long parentKey);

    public void setType(Long type);

    public void setPropertyType(Long type);

    public void setLocalizable(Boolean localizable);

    public String getLocaleName();

    public void setDefaultValue(String value);

    public void setLocalizedDefaultValue(String value);

    public int create() throws ICCException;

    public int remove() throws ICCException;

    public void toXML(StringBuffer outBuffer, int indent, ICompileContext cc) throws ICCException;
}
