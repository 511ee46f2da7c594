package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a model's translation shares with the items it writes: the properties in scope and every
 * item, property value and item rule of the version, read once; and the items its constraint
 * tables name.
 */
public interface ICompileContext {
    /**
     * The properties in scope of the model being translated.
     */
    public void setPropertiesInScope(ArrayList props);

    public ArrayList getItemList();

    public void setItemList(ArrayList items);

    public ArrayList getPropValList();

    public void setPropValList(ArrayList propVals);

    public ArrayList getItemRuleList();

    public void setItemRuleList(ArrayList itemRules);

    public void setRootItemList(ArrayList rootItems);

    /**
     * Raw map: its key and value types are not checked here.
     */
    public void setModelGroupsAndModelsMap(HashMap map);

    /** The item of that key, of the model's version or of a model it includes, read once. */
    public IBizItem getDomainItem(Long key) throws ICCException;
}
