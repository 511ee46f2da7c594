/*
 * Keeps configuration state entries sorted by name, and binary-search lookups compare a string key
 * with each entry's name.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.apps.configurator.util.SortedArrayList;

public class SortedStateEntriesList extends SortedArrayList
{
  public int keyCompare(Object keyObj, Object arrayElement)
  {
     String key = (String)keyObj;
     ConfigStateEntry elem = (ConfigStateEntry)arrayElement;

     // A null element or one without a name compares as smaller than any key.
     if (elem != null && elem.getName() != null)
        return (key.compareTo(elem.getName()));
     else 
        return (1);
  }
  
  
  public int elementCompare(Object left, Object right)
  {
     ConfigStateEntry leftEntry = (ConfigStateEntry)left;
     ConfigStateEntry rightEntry = (ConfigStateEntry)right;

     // The element order is case-sensitive String order on the names.
     return (leftEntry.getName().compareTo(rightEntry.getName()));
  }
}
