/*
 * Builds the tab list from the model's list properties and, while a model walk visits items,
 * records which tabs own each visited path and attaches visible option classes to their tabs. Tab
 * names come from _modelTabs, optional guiding texts from _modelTabsText, and the member names of
 * the tab at index i from _tabMembers followed by i. For each visited item, onItemEntry derives a
 * tab path from the item stack, stores the matching tabs under the current path in the mapping
 * table, and then decides whether the item is kept.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.apps.configurator.bean.OptionClassBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuildTabControls extends WalkModel
  {
    private ArrayList m_list;
    private HashMap m_mappingTable;

    public BuildTabControls(IModelBean model) throws BadTypeException
      {
        super(model);
        m_list=new ArrayList();
        m_mappingTable=new HashMap();
        IListType tabsList=null;
        IListType tabTextList=null;
        if(model.exists("_modelTabs"))
          {
            tabsList=model.getListProperty("_modelTabs");
          }
        if(model.exists("_modelTabsText"))
          {
            tabTextList=model.getListProperty("_modelTabsText");
          }
        if(tabsList != null)
          {
            List tabs=tabsList.getValues();
            List text=null;
            if(tabTextList != null)
              {
                text=tabTextList.getValues();
              }
            // When guiding texts exist, that list must have at least as many entries as the tab
            // list, because it is read at the same index. Missing text or None in any case becomes
            // an empty string. A member list is read for every index, so the third tab uses
            // _tabMembers2.
            for(int i=0; i<tabs.size(); i++)
              {
                String tabName=(String)tabs.get(i);
                String guidingText=(text!=null) ? (String)text.get(i) : null;
                if((guidingText == null)||(guidingText.equalsIgnoreCase("None")))
                  {
                    guidingText="";
                  }
                IListType controlNamesList=model.getListProperty("_tabMembers"+i);
                List controlNames=controlNamesList.getValues();
                m_list.add(new Tab(tabName,controlNames,model,guidingText));
              }
          }
      }

    public ArrayList getTabs()
      {
        return m_list;
      }

    public HashMap getTabMap()
      {
        return m_mappingTable;
      }

    private String getTabPath()
      {
        String items[]=getItemStack();
        String tabPath=null;
        // At a depth above zero the tab path joins the first two stack entries, so M and Engine
        // give M.Engine; at depth zero it is the first entry alone.
        if(getModelDepth()>0)
          {
            tabPath=items[0]+"."+items[1];
          } 
        else
          {
            tabPath=items[0];
          }
        return tabPath;
      }

    /**
     * Adds the option class to every tab whose membership test accepts the current tab path, so
     * one class can sit in several tabs; returns false when no tab accepts it.
     */
    private boolean addToTabs(IOptionClassBean oc)
      {
        boolean ret=false;
        String path=getTabPath();
        for(int i=0; i<m_list.size(); i++)
          {
            Tab tab=(Tab)m_list.get(i);
            if(tab.isTabMember(path))
              {
                tab.addControl(oc);
                ret=true;
              }
          }

        return ret;
      }

    public int onItemEntry(IItemBean item) throws ConfiguratorException
      {
        ArrayList tabOwners=new ArrayList();
        String tabPath=getTabPath();
        for(int i=0; i<m_list.size(); i++)
          {
            Tab tab=(Tab)m_list.get(i);
            if(tab.isTabMember(tabPath))
              {
                tabOwners.add(tab);
              }
          }
        if(tabOwners.size()>0)
          {
            m_mappingTable.put(getCurrentPath(),tabOwners);
          }

        // Returns 1 for a non-model item that is not viewable, for any item with a quantity of 0
        // or less, and for an option class that no tab accepts; otherwise it returns 0. The tab
        // owner map is filled before these checks, so skipped items are still recorded in it.
        if(((item.getType()!=IPresItemBean.MODEL)&&(!item.getIsViewable()))||(item.getQuantity()<=0))
          {
            return 1;
          }
        if(item.getType()==IPresItemBean.OPTION_CLASS)
          {
            int tab=getModelDepth();
            item.setTabLevel(tab);
            if(!addToTabs((OptionClassBean)item))
              {
                return 1;
              }
          }
        return 0;
      }
  }
