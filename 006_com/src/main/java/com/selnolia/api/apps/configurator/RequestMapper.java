/*
 * Presents a map from parameter name to String[] values through request-style accessors; every
 * value must be a String[], or the casts throw.
 */
package com.selnolia.api.apps.configurator;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

public class RequestMapper 
{
  protected Map m_request = null;
  
  public RequestMapper(Map request)
  {
    m_request = request;
  }
  
  public Enumeration getParameterNames()
  {
       Vector v = new Vector(m_request.keySet());
       return v.elements();
  }
  
  public String getParameter(String key)
  {
     String[] ret = (String[]) m_request.get(key);
     // Returns the first value, or null for a missing key, an empty array or a null first element.
     if (ret != null && ret.length > 0 && ret[0] != null)     return ret[0];
     return null;
  }
  
  public String[] getParameterValues(String key)
  {
    String[] ret = (String[]) m_request.get(key);
    return ret;
  }
}
