package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.ICompileContext;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lists a model's translation reads once and its items share.
 */
public class CompileContext implements ICompileContext {
    private ArrayList m_propertiesInScope;
    private ArrayList m_itemList;
    private ArrayList m_propValList;
    private ArrayList m_itemRuleList;
    private ArrayList m_rootItemList;
    private HashMap m_modelGroupsAndModelsMap;

    public void setPropertiesInScope(ArrayList props) {
        m_propertiesInScope = props;
    }

    public ArrayList getItemList() {
        return m_itemList;
    }

    public void setItemList(ArrayList items) {
        m_itemList = items;
    }

    public ArrayList getPropValList() {
        return m_propValList;
    }

    public void setPropValList(ArrayList propVals) {
        m_propValList = propVals;
    }

    public ArrayList getItemRuleList() {
        return m_itemRuleList;
    }

    public void setItemRuleList(ArrayList itemRules) {
        m_itemRuleList = itemRules;
    }

    public void setRootItemList(ArrayList rootItems) {
        m_rootItemList = rootItems;
    }

    public void setModelGroupsAndModelsMap(HashMap map) {
        m_modelGroupsAndModelsMap = map;
    }
}
