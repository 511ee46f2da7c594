/*
 * Stores named parameters in one map, each value either a String or a String array, and reads
 * either form back as the other.
 */
package com.selnolia.dcm.core;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * a data structure to hold parameters
 */

public class Parameters implements Serializable {

  protected HashMap m_attributes;

  public Parameters() {
    m_attributes = new HashMap();
  }

  public Parameters(Hashtable atts) {
    if (atts != null)
      m_attributes = new HashMap(atts);
    else
      m_attributes = new HashMap();
  }

  /**
   * Keeps the caller's HashMap itself, so changes through either side show in both; the Hashtable
   * and Map constructors copy the entries instead.
   */
  public Parameters(HashMap atts) {
    if (atts != null)
      m_attributes = atts;
    else
      m_attributes = new HashMap();
  }

  public Parameters(Map atts) {
    if (atts != null)
      m_attributes = new HashMap(atts);
    else
      m_attributes = new HashMap();
  }

  public long getNumOfParameters() {
    return m_attributes.size();
  }

  public void setParameter(String name, String[] values) {
    m_attributes.put(name, values);
  }

  public void setParameter(String name, String value) {
    m_attributes.put(name, value);
  }

  /**
   * Enumerates a snapshot of the names, so later puts do not change it.
   */
  public Enumeration getParameterNames() {
    return new Vector(m_attributes.keySet()).elements();
  }

  public String getParameter(String name) {
    Object values = m_attributes.get(name);
    if (values instanceof String[]) {
      // For an array this returns the first element, and an empty array throws; a missing name
      // gives null.
      return ((String[]) values)[0];
    } else {
      return (String) values;
    }
  }

  public String[] getParameterValues(String name) {
    Object values = m_attributes.get(name);
    if (values instanceof String) {
      String[] v = { (String) values };
      return v;
    } else {
      return (String[]) values;
    }
  }

  public Map getParameterMap() {
    return m_attributes;
  }

}
