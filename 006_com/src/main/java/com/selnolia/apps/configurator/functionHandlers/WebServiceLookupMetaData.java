/*
 * Holds one lookup argument: the property name to read from the state and the type code that
 * property must have, as built by WebServiceLookupHelper.getTableLookupArguments.
 */
package com.selnolia.apps.configurator.functionHandlers;

public class WebServiceLookupMetaData {
  private String m_configPropertyName =  null;
  /**
   * Stays -1 when only the no-argument constructor is used and setType is never called; -1 is also
   * what getTypeCode returns for an unknown type name.
   */
  private int m_configDataType = -1;
  
  public WebServiceLookupMetaData(String name, int type) {
    m_configPropertyName = name;
    m_configDataType = type;
  
  }
  
  public WebServiceLookupMetaData() {
  
  }
  
  
  public String getPropertyName() {
    return  m_configPropertyName;
  }
  
  public void setPropertyName(String name) {
    m_configPropertyName = name;
  }
  
  public int getType() {
    return m_configDataType;
  }
  
  public void setType(int type) {
    m_configDataType = type;
  }
}
