/*
 * Keeps configuration state entries sorted by property name, by path, or by path and name joined
 * with a period, depending on the mode given to the constructor. Lookups then compare a string key
 * against the same string taken from each entry.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.apps.configurator.util.SortedArrayList;

class SortedEntriesArrayList extends SortedArrayList
{
    public static int USE_PROPNAME = 0;
    public static int USE_PATH = 1;
    public static int USE_BOTH = 2;
    
    private int m_usage = USE_PROPNAME;
    
    public SortedEntriesArrayList(int usage)
    {
        super();
        m_usage = usage;
    }
    
    /**
     * In both-mode, an entry at path "Model.Frame" named "color" sorts as "Model.Frame.color".
     */
    private String getCompareString(ConfigStateEntry entry)
    {
        String ret = null;
        
        if (m_usage == USE_PROPNAME)
            ret = entry.getName();
        else if (m_usage == USE_PATH)
            ret = entry.getPath();
        else if (m_usage == USE_BOTH)
            ret = entry.getPath() + "." + entry.getName();
            
        return (ret);
    }
            
   /**
    * The key must already be in the form the mode builds, e.g. a full "path.name" string in
    * both-mode.
    */
   public int keyCompare(Object key, Object arrayElement)
   {
      String strKey = (String)key;
      ConfigStateEntry cse = (ConfigStateEntry)arrayElement;
      String elemString = getCompareString(cse);
      
      return (strKey.compareTo(elemString));
   }

   /**
    * Sorting uses plain case-sensitive String order, so uppercase names sort before lowercase
    * ones.
    */
   public int elementCompare(Object left, Object right)
   {
      ConfigStateEntry cseLeft = (ConfigStateEntry)left;
      ConfigStateEntry cseRight = (ConfigStateEntry)right;

      String leftStr = getCompareString(cseLeft);
      String rightStr = getCompareString(cseRight);
      
      return (leftStr.compareTo(rightStr));
   }
}
