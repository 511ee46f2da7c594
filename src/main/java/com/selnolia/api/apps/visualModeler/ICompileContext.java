package com.selnolia.api.apps.visualModeler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a model's translation shares with the items it writes: the properties in scope and every
 * item, property value and item rule of the version, read once.
 */
public interface ICompileContext {
    public void setPropertiesInScope(ArrayList props);

    public ArrayList getItemList();

    public void setItemList(ArrayList items);

    public ArrayList getPropValList();

    public void setPropValList(ArrayList propVals);

    public ArrayList getItemRuleList();

    public void setItemRuleList(ArrayList itemRules);

    public void setRootItemList(ArrayList rootItems);

    public void setModelGroupsAndModelsMap(HashMap map);
}
