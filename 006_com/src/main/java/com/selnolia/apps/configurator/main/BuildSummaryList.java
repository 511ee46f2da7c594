/*
 * Collects, in visit order during a model walk, each item that is effective on the configuration
 * date, selected and not marked to be ignored in the quote.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.ArrayList;

public class BuildSummaryList extends WalkModel
  {
    private YTimestamp m_configurationDate;
    private ArrayList m_list;

    public BuildSummaryList(IModelBean model, YTimestamp configurationDate)
      {
        super(model);
        this.m_configurationDate = null;
        this.m_list = new ArrayList(10);
        this.m_configurationDate = configurationDate;
      }

    public ArrayList getSummaryList()
      {
        return this.m_list;
      }

    public int onItemEntry(IItemBean item) throws ConfiguratorException
      {
        long itemStart = item.getStartDate();
        long itemEnd = item.getEndDate();
        // skip items not effective at the configuration date
        if((itemStart > this.m_configurationDate.getTime())
            || ((itemEnd > 0L) && (itemEnd < this.m_configurationDate.getTime())))
          {
            return 0;
          }

        if(!item.getIsSelected())
          {
            return 0;
          }

        if(item.getIgnoreInQuote())
          {
            return 0;
          }

        this.m_list.add(item);

        return 0;
      }
  }
