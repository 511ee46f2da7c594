/*
 * Stores and reads a single typed value for an option item in its property list, converting
 * between the string form a caller passes and a typed value chosen by the "UI: UEV TYPE" property.
 * getUEVType turns that property into a numeric code (0 string, 1 numeric, 2 list, 3 integer, 6
 * date), and every other method branches on this code. setUEVSelection parses input into a String,
 * Double, Integer or millisecond Long (dates go through parseDateTypeUEV) and writes it under a
 * per-type key. getUEVSelection reads the value back as text, substituting the min value or zero
 * unless "UI: UEV SUPPRESS INITIALIZATION" is set. The allowed-value methods expand a
 * comma-separated string, with ranges, or return a list property.
 */
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.IUEVDateFormatHandler;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Implementation of an option item, a specific selection for an option.
 */
public class OptionItemBean extends AbstractItemBean implements IOptionItemBean {
  /** Log Instance */
  private static final YFCLogCategory log = YFCLogCategory.instance(OptionItemBean.class);

  private String uevSelection = null;

  /**
   * Same key that hasAllowedUEVValues and getAllowedUEVValues look up as a literal string.
   */
  public static final String UEV_ALLOWED_VALUES = "UI: UEV ALLOWED VALUES";
  /**
   * Read only by getUEVType; absent or unrecognised values make the item behave as the string
   * type.
   */
  public static final String UEV_TYPE = "UI: UEV TYPE";

  /**
   * @see com.selnolia.api.appservices.rulesEngine.IModelItem#toString()
   */
  public String toString() {
    return "option item";
  }

  public String toXML() {
    return "<item />";
  }

  /**
   * @see com.selnolia.api.appservices.rulesEngine.IModelItem#getType()
   */
  public int getType() {
    return 2;
  }

  /**
   * Returns the stored value as text for types 0, 1, 3 and 6; list type 2 and any other code fall
   * to default and return "".
   */
  public String getUEVSelection() {

    String ret = "";

    int uevType = getUEVType();

    // The suppress flag is true only for "yes" or "true" in any case; a failed read is logged and
    // leaves it false.
    String suppressInitStr = null;
    boolean suppressInit = false;
    try {
      suppressInitStr = getStringProperty("UI: UEV SUPPRESS INITIALIZATION");
    } catch (Exception e) {
      log.error("suppressInitStr - bad property type found", e);
    }
    if ((suppressInitStr != null)
        && (suppressInitStr.equalsIgnoreCase("yes") || suppressInitStr.equalsIgnoreCase("true"))) {
      suppressInit = true;
    }

    switch (uevType) {

    case 0: {
      // String type has no fallback: a missing property gives "", and a stored value is returned
      // as is.
      IProperty prop = m_propList.get("UI: UEV STRING VALUE");
      if (prop != null) {
        ret = (String) prop.getValue();
      } else {
        ret = "";
      }

      break;
    }
    case 1: {
      IProperty prop = m_propList.get("UI: UEV NUMERIC VALUE");

      if (prop != null) {
        // Double.toString gives decimal form, so a stored 5 reads back as "5.0".
        Double r = (Double) prop.getValue();
        ret = r.toString();
      } else {
        // When initialization is suppressed and no value is stored, the result stays "" instead of
        // the min value or "0.0".
        if (!suppressInit) {
          prop = m_propList.get("UI: UEV MIN VALUE");

          if (prop != null) {
            Double r = (Double) prop.getValue();
            ret = r.toString();
          } else {
            ret = "0.0";
          }
        }
      }
      break;

    }
    case 3: {
      IProperty prop = m_propList.get("UI: UEV INTEGER VALUE");

      if (prop != null) {
        // The integer value may be held as a Double or an Integer; a Double is truncated toward
        // zero, so 7.9 gives "7" and -2.5 gives "-2".
        if (prop.getValue() instanceof Double) {
          Double d = (Double) prop.getValue();
          Integer r = new Integer((int) d.doubleValue());
          ret = r.toString();
        } else {
          Integer r = (Integer) prop.getValue();
          ret = r.toString();
        }
      } else {
        if (!suppressInit) {
          prop = m_propList.get("UI: UEV MIN VALUE");
          if (prop != null) {
            if (prop.getValue() instanceof Double) {
              Double d = (Double) prop.getValue();
              Integer r = new Integer((int) d.doubleValue());
              ret = r.toString();
            } else {
              Integer r = (Integer) prop.getValue();
              ret = r.toString();
            }
          } else {
            ret = "0";
          }
        }
      }
      break;

    }
    case 6: {
      IProperty prop = m_propList.get("UI: UEV DATE VALUE");

      if (prop != null) {
        Object valObject = prop.getValue();
        // A Long date is returned as its decimal millisecond count, not formatted, which is the
        // form parseDateTypeUEV accepts back.
        if (valObject instanceof Long) {
          Long l = (Long) valObject;
          ret = l.toString();
        } else if (valObject != null) {
          ret = valObject.toString();
        } else {
          ret = "";
        }
      } else {
        if (!suppressInit) {
          ret = "";
        }
      }
      break;
    }

    default:
      break;
    }
    return ret;
  }

  /**
   * Returns the property written for this type, or null when nothing was written (suppressed blank
   * input, list or unknown type, or an unparseable date).
   */
  public IProperty setUEVSelection(String uevSelection) {
    int uevType = getUEVType();
    boolean haveValue = true;

    IProperty ret = null;

    String suppressInitStr = null;
    boolean suppressInit = false;
    try {
      suppressInitStr = getStringProperty("UI: UEV SUPPRESS INITIALIZATION");
    } catch (Exception e) {
      log.error("suppressInitStr - bad properrty type found", e);
    }
    if ((suppressInitStr != null)
        && (suppressInitStr.equalsIgnoreCase("yes") || suppressInitStr.equalsIgnoreCase("true"))) {
      suppressInit = true;
    }

    // With suppression on, blank input returns before any property is touched; otherwise blank or
    // "none" in any case only clears haveValue.
    if (suppressInit && ((uevSelection == null) || (uevSelection.trim().length() == 0))) {
      return null;
    } else if ((uevSelection == null) || (uevSelection.trim().length() == 0)
        || (uevSelection.trim().equalsIgnoreCase("none"))
        || (uevSelection.trim().equals("None"))) {
      haveValue = false;
    }

    switch (uevType) {
    case 0: {
      String value = null;
      if (uevSelection == null) {
        value = "";
      } else {
        value = uevSelection;
      }
      // A property that already exists forces haveValue true, so only a first-time blank selection
      // is marked transient below.
      if (m_propList.exist("UI: UEV STRING VALUE")) {
        haveValue = true;
      }
      // Stored untrimmed; null becomes "", while "none" is stored literally.
      m_propList.set("UI: UEV STRING VALUE", value);

      ret = m_propList.get("UI: UEV STRING VALUE");

      break;
    }
    case 1: {
      Double value = null;
      try {
        // Null, blank or unparseable text such as "abc" becomes 0.0.
        value = new Double(uevSelection);
      } catch (Exception e) {
        value = new Double(0.0);
      }

      if (m_propList.exist("UI: UEV NUMERIC VALUE")) {
        haveValue = true;
      }
      m_propList.set("UI: UEV NUMERIC VALUE", value);

      ret = m_propList.get("UI: UEV NUMERIC VALUE");

      break;
    }
    case 3: {
      Integer value = null;
      try {
        // Only whole-number text parses here; "3.5", null or "none" all store 0.
        value = new Integer(uevSelection);
      } catch (Exception e) {
        value = new Integer(0);
      }

      if (m_propList.exist("UI: UEV INTEGER VALUE")) {
        haveValue = true;
      }
      m_propList.set("UI: UEV INTEGER VALUE", value);

      ret = m_propList.get("UI: UEV INTEGER VALUE");

      break;
    }
    case 6: {
      // When no date can be parsed, nothing is written and ret stays null, so the transient step
      // below is skipped.
      Long value = parseDateTypeUEV(uevSelection);

      if (m_propList.exist("UI: UEV DATE VALUE")) {
        haveValue = true;
      }
      if (value != null) {
        m_propList.setDate("UI: UEV DATE VALUE", value);
        ret = m_propList.get("UI: UEV DATE VALUE");
      }
      break;
    }

    default:
      break;
    }

    // Mark the property transient when no value was selected.
    if ((!haveValue) && (ret != null)) {
      // The cast expects the property list to hand back ConfigProperty instances.
      ConfigProperty p = (ConfigProperty) ret;

      getFullName();
      p.setTransient();
    }

    return ret;
  }

  /**
   * Resolves a date string to epoch milliseconds, returning null when it is neither a date nor a
   * plain long number.
   */
  private Long parseDateTypeUEV(String dateString) {
    Long value = null;
    IUEVDateFormatHandler uevDateFormatHandler = null;
    Date dt = null;

    try {
      uevDateFormatHandler =
          (IUEVDateFormatHandler) OMWrapper.getObject(IUEVDateFormatHandler.class);
    } catch (ObjMgrException e1) {
      log.error("ObjectMap entry not available for IUEVDateFormatHandler");
    }

    // Reached both when the lookup throws and when it returns null; the locale date pattern is
    // then used instead.
    if (uevDateFormatHandler == null) {

      log.error(
          "ObjectMap entry not available for IUEVDateFormatHandler, using the default implementation");
      String datePattern = SelnoliaI18N.getFourDigitYearLocaleDatePattern();
      // Map upper-case year and day letters of the locale pattern to the
      // letters SimpleDateFormat expects.
      datePattern = datePattern.replaceAll("Y", "y");
      datePattern = datePattern.replaceAll("D", "d");

      // SimpleDateFormat.parse reads from the start of the string and may ignore trailing text.
      SimpleDateFormat df = new SimpleDateFormat(datePattern);
      try {
        dt = (dateString == null) ? null : df.parse(dateString);
      } catch (ParseException e) {
        dt = null;
      }

    } else {
      dt = uevDateFormatHandler.parseDate(dateString);
    }

    // When no Date comes back, the text is tried as a millisecond count; null input also ends here
    // and yields null.
    if (dt == null) {
      try {
        value = new Long(dateString);
      } catch (NumberFormatException ex) {
        value = null;
      }
    } else {
      value = new Long(dt.getTime());
    }

    return value;

  }

  /**
   * Returns a single space, not "", when the prefix is absent or has the wrong type.
   */
  public String getUEVPrefix() {
    String prefix = "";

    try {
      prefix = m_propList.getString("UI: UEV PREFIX");
      if (prefix == null) {
        prefix = " ";
      }
    } catch (BadTypeException preEx) {

      log.error("UEV PREFIX - bad property type found", preEx);
      prefix = " ";
    }
    return prefix;
  }

  /**
   * Same fallback as the prefix: absent or badly typed gives " ".
   */
  public String getUEVPostfix() {
    String postfix = "";

    try {
      postfix = m_propList.getString("UI: UEV POSTFIX");
      if (postfix == null) {
        postfix = " ";
      }
    } catch (BadTypeException preEx) {

      log.error("UEV POSTFIX - bad property type found", preEx);
      postfix = " ";
    }
    return postfix;
  }

  /**
   * Any exception, a null type or an unknown name yields 0, so callers never see a code outside 0,
   * 1, 2, 3 and 6.
   */
  public int getUEVType() {
    try {
      String type = m_propList.getString(UEV_TYPE);
      if (null == type) {
        return 0;
      }
      if (type.equalsIgnoreCase("string")) {
        return 0;
      } else if (type.equalsIgnoreCase("numeric")) {
        return 1;
      } else if (type.equalsIgnoreCase("integer")) {
        return 3;
      } else if (type.equalsIgnoreCase("list")) {
        return 2;
      } else if (type.equalsIgnoreCase("date")) {
        return 6;
      }
    } // Log a warning and fall back to the string type
    catch (BadTypeException preEx) {
      log.warn("BadTypeException: getUEVType() " + preEx.toString());
    } // Log a warning and fall back to the string type
    catch (Exception e) {
      log.warn("BadTypeException: getUEVType() " + e.toString());
    }
    return 0;
  }

  /**
   * Scalar types count as having allowed values when the property's text is non-empty; the list
   * type needs a non-empty list; the date type always gives false.
   */
  public boolean hasAllowedUEVValues() {
    IProperty prop = m_propList.get("UI: UEV ALLOWED VALUES");
    int type = getUEVType();
    if (null == prop) {
      return false;
    }
    if ((type == 3) || (type == 1) || (type == 0)) {
      Object v = null;
      if ((v = prop.getValue()) != null) {
        String value = v.toString();
        if ("".equals(value)) {
          return false;
        }
        return true;
      }
      return false;
    } else if (type == 2) {
      List listElements = ((IListType) prop.getValue()).getValues();
      return !listElements.isEmpty();
    }
    return false;
  }

  /**
   * Missing property, wrong value type or any other exception is logged and returns null; the date
   * type leaves ret null as well.
   */
  public ArrayList getAllowedUEVValues() {
    try {
      ArrayList ret = null;
      IProperty prop = m_propList.get("UI: UEV ALLOWED VALUES");
      String propValue = null;
      int type = getUEVType();
      if (type == 2) {
        List listElements = ((IListType) prop.getValue()).getValues();
        ret = (ArrayList) listElements;

      } else if ((type == 3) || (type == 1)) {
        propValue = (String) prop.getValue();
        ret = getAllowedUEVValues(propValue, type);

      } else if (type == 0) {
        propValue = (String) prop.getValue();
        ret = getAllowedUEVValues(propValue);
      }
      return ret;
    } catch (Exception preEx) {

      log.error(" Exception in getting ALLOWED User Entered Values " + preEx.toString());
      return null;
    }

  }

  /**
   * Splits on commas and trims each token; StringTokenizer skips empty tokens, so "red,
   * green,,blue" gives [red, green, blue]. Null input returns null.
   */
  public ArrayList getAllowedUEVValues(String values) {
    ArrayList vals = null;

    try {
      if (values != null) {
        vals = new ArrayList();
        StringTokenizer st = new StringTokenizer(values, ",");
        while (st.hasMoreTokens()) {
          String temp = st.nextToken().trim();
          vals.add(temp);
        }

      }
    } catch (Exception e) {
      log.error(" Exception in getting STRING ALLOWED values " + e.toString());
    }

    return vals;

  }

  /**
   * Expands each comma token into values; "a-b" is a range. For integers "1-3, 7" gives
   * ["1","2","3","7"].
   */
  public ArrayList getAllowedUEVValues(String values, int type) {
    ArrayList vals = null;

    try {
      if (values != null) {

        // Uses the string length only as the list's starting capacity.
        vals = new ArrayList(values.length());
        int index;

        StringTokenizer str = new StringTokenizer(values, ",");

        while (str.hasMoreTokens()) {
          String token = str.nextToken().trim();
          // A leading '-' is a sign, so look for the range separator after it
          if (token.startsWith("-")) {
            index = token.indexOf("-", 1);
          } else {
            index = token.indexOf("-");
          }

          // An index of 0 or -1 means there is no range separator, so "-3" is read as a single
          // value.
          if (index > 0) {
            String left = token.substring(0, index).trim();
            String right = token.substring(index + 1).trim();
            if (type == 3) {
              int from = Integer.parseInt(left);
              int to = Integer.parseInt(right);

              for (int i = from; i <= to; i++) {
                vals.add(new Integer(i).toString());
              }

            } else if (type == 1) {
              // Numeric ranges step by 1.0 from the lower bound: "1.5-3" adds 1.5, 2.5 and 3.5,
              // stopping once from is no longer below to.
              double from = Double.parseDouble(left);
              double to = Double.parseDouble(right);
              vals.add(new Double(from).toString());
              while (to > from) {
                from += 1.0;
                vals.add(new String(new Double(from).toString()));
              }
            }

          } else {

            if (type == 3) {
              int v = Integer.parseInt(token);
              vals.add(new Integer(v).toString());

            } else if (type == 1) {
              vals.add(new Double(token).toString());
            }
          }
        }

      }
    } catch (Exception e) {
      // A bad token ends processing, and values added before it are still returned, so integer
      // "1,x,3" gives ["1"].
      log.error(" Error in retrieving Allowed values " + e.toString());
    }

    return vals;

  }

  /**
   * Builds a fresh instance and leaves copying of state to cloneMembers.
   */
  public Object clone() {
    OptionItemBean clone = new OptionItemBean();
    cloneMembers(clone);
    return clone;
  }

  public void reset() {

    super.reset();

  }

}
