package com.selnolia.apps.configurator.main;

import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;

/**
 * The standard implementation for an IState entry, used by the configurator.
 * ConfigState entries consist of a property, and a path.
 *
 */

public class ConfigStateEntry implements IStateEntry {
  /**
   * The path of this entry.
   */
  protected String m_path = null;
  /**
   * The actual property, may be null.
   */
  protected IProperty m_prop = null;
  /**
   * The cached name of the property for easy lookup.
   */
  protected String m_name = null;

  public ConfigStateEntry() {
    m_path = "";
  }

  /**
   * Create a new ConfigState entry with a particular path and property.
   * @param path String the path for this entry
   * @param prop the property that makes up this entry.
   */
  public ConfigStateEntry(String path, IProperty prop) {
    // A null path is stored as the empty string so path comparisons never see null.
    super();
    if (path != null)
      m_path = path;
    else
      m_path = "";

    m_prop = prop;

    if ( prop != null ) {
      // The name is cached once; later name changes on the property are not reflected until
      // setProperty is called.
      m_name = prop.getName();
    }
  }

  public void setPath(String p) {
    m_path = p;
  }

  public String getPath() {
    return m_path;
  }

  public void setProperty(IProperty prop) {
    m_prop = prop;
    if ( prop != null ) {
      m_name = prop.getName();
    }
    else {
      m_name = null;
    }
  }

  public IProperty getProperty() {
    return m_prop;
  }

  public String getName() {
    return m_name;
  }

  /**
   * Compare a value against a pattern containing a single * wildcard
   * (leading, trailing or in the middle).
   */
  private  boolean advancedCompare(String left, String value) {
    int idx = 0;

    // Only the first * is treated as a wildcard. The length check means, for "abc*", that a value
    // shorter than 3 is rejected before startsWith.
    if ( (idx = left.indexOf("*")) >= 0 && value.length() >= idx) {
      if (idx == 0) {
	String compareWith = left.substring(1);
	return value.endsWith(compareWith);
      }
      else if (idx == left.length() - 1) {
        String compareWith = left.substring(0, left.length() - 1);
	return value.startsWith(compareWith);
      }
      else {
	String leftCompare = left.substring(0, idx);
        String rightCompare = left.substring(idx + 1);
	return (value.startsWith(leftCompare) && value.endsWith(rightCompare));
      }
    }

    return false;
  }

  /**
   * check whether the path and name match this state entry.
   * @param path the path to match; * matches any path, and a path containing
   * a * is compared with it as a wildcard.
   * @param name the name to match, or * to match any name.
   * @return boolean
   */
  public boolean isMatch(String path, String name) {

    // The path must be "*", equal to this entry's path, or match it as a wildcard pattern such as
    // "m.*" against "m.opt".
    if (path.compareTo("*") != 0 && !path.equals(m_path) && !advancedCompare(path, m_path)) return false;

    if (name.equals("*") || name.equals(m_name)) return true;

    return false;
  }

  public boolean isMatch(String name) {
    int index;

    // The last dot splits path from name, e.g. "m.opt.size" tests path "m.opt" and name "size".
    if ( ( index = name.lastIndexOf(".") ) >= 0) {
      return isMatch(name.substring(0, index), name.substring(index + 1));
    }

    return isMatch("*", name);
  }
}
