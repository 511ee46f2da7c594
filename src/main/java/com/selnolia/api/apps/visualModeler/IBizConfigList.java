package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ConfigListBean;

/**
 * A list defined on a model group or model (ConfigList, its values in ConfigListValue).
 */
public interface IBizConfigList extends IPresConfigList {
    public void setListBean(ConfigListBean listBean);

    public void setName(String name);

    public void setDescription(String description);

    public Long getParentKey();

    /**
     * The key of the model group or model the list is defined on.
     */
    public void setParentKey(Long parentKey);

    public int create() throws ICCException;

    public int remove() throws ICCException;

    /**
     * Removes only this list's ConfigListValue rows.
     */
    public void removeListVals() throws ICCException;

    /**
     * Appends to outBuffer, indented by indent.
     */
    public void toXML(StringBuffer outBuffer, int indent) throws ICCException;
}
