package com.selnolia.apps.configurator.rules;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.main.ConfigStateEntry;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ConfigValue;
import com.selnolia.apps.configurator.model.ModelActions;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
* Abstract class that is to be implemented by all rules, such as
* compatibility, options filter, etc.
*
* Test methods should be implemented here as well
*/

public abstract class AbstractConfigRule
    implements IRule, Cloneable {
  private final static YFCLogCategory log =
      YFCLogCategory.instance(AbstractConfigRule.class);

  /**
   * Phase numbers for rule firing. Subclasses report their own phase through getFiringPhase(),
   * which returns a String.
   */
  public static final int ENTRY_PHASE = 0;
  public static final int PREEXPAND_PHASE = 1;
  public static final int EXPAND_PHASE = 2;
  public static final int POSTEXPAND_PHASE = 3;
  public static final int INFERENCE_PHASE = 4;
  protected IState m_state = null;
  protected HashMap m_functionHandlers = null;
  protected ModelActions m_actionList = null;
  private boolean m_hasFired = false;

  /**
   * Walks the model from a root item and marks as constrained every item whose key, turned into a
   * decimal string, is in the filter list. Each marked item gets the same message.
   */
  private class FilterItems extends WalkModel {
    private ArrayList m_filterItems = null;
    private String m_message = null;

    public FilterItems(IItemBean root, ArrayList filterItems, String message) {
      super(root);
      m_filterItems = filterItems;
      m_message = message;
    }

    public int onItemEntry(IItemBean item) throws ConfiguratorException {
      String key = Integer.toString(item.getItemKey());
      // A match does not stop the loop. If a key appears twice in the list, the item is marked
      // twice with the same message, which gives the same result.
      for (int i = 0; i < m_filterItems.size(); i++) {
        String v = (String) m_filterItems.get(i);
        // found the matching item
        if (v.equals(key)) {
          item.setIsConstrained(true);
          item.setConstraintMessage(m_message);
        }
      }
      // It always returns 0, whether or not the item matched.
      return 0;
    }

  }

  /**
   * This returns null and does no copy. A subclass that is cloned must override it.
   */
  public Object clone() {
    return null;
  }

  public abstract String getFiringPhase();

  public boolean getHasFired() {
    return (m_hasFired);
  }

  public void setHasFired(boolean hasFired) {
    m_hasFired = hasFired;
  }

  public void setState(IState state) {
    m_state = state;
  }

  public IState getState() {
    return (m_state);
  }

  public String getRuleName() {
    return "AbstractConfigRule";
  }

  public void setFunctionHandlers(HashMap table) {

    m_functionHandlers = table;
  }

  private boolean contains(String toCheck, ArrayList inList) {
    return (inList.contains(toCheck));

  }

  private boolean contains(Integer toCheck, ArrayList inList) {
    return (inList.contains(toCheck));

  }

  private boolean contains(Double toCheck, ArrayList inList) {
    return (inList.contains(toCheck));

  }

  /**
   * If the value is a list (type 2), this returns the list's own backing ArrayList. It returns
   * null for any other type. Callers that add to the result change the list itself. addFilter
   * depends on this before it rebuilds the filter text.
   */
  private ArrayList buildArrayList(IValue listProp) {
    ArrayList ret = null;

    // type 2 is a list
    if (listProp.getType() == 2) {
      IListType list = (IListType) listProp.getValue();
      // its already a list of strings
      ret = (ArrayList) list.getValues();

    }
    return (ret);
  }

  /**
   * This builds a new list. Each element is parsed as Integer when type is 3, as Double when type
   * is 1, and is kept as String otherwise. If an element fails to parse, its string form is added
   * instead. For example, "7", "x" with type 3 gives [7, "x"], so a lookup for a number never
   * matches "x". It returns null when the value is not a list.
   */
  private ArrayList buildArrayList(IValue listProp, int type) {
    ArrayList ret = null;

    if (listProp.getType() == 2) {
      IListType list = (IListType) listProp.getValue();
      ArrayList temp = (ArrayList) list.getValues();
      ret = new ArrayList();
      for (int i = 0; i < temp.size(); i++) {
        try {
          // 3 is integer, 1 is double, anything else stays a string
          if (type == 3) {
            ret.add(new Integer((String) temp.get(i)));
          }
          else if (type == 1) {
            ret.add(new Double((String) temp.get(i)));
          }
          else {
            ret.add((String) temp.get(i));

          }
        }
        catch (Exception e) {
          ret.add(temp.get(i).toString());
        }

      }
    }
    return (ret);
  }

  /**
   * Iterates over state entries and binds each one in turn under the name m_bind. It also moves
   * the state's current and parent object to the item at that entry's path. The forEach name is
   * stored but never read here.
   */
  private class ForEachIterator
      implements Iterator {
    private ArrayList m_values = null;
    private ConfigState m_state = null;
    private String m_bind = null;
    private String m_forEach = null;
    private int m_index = 0;

    public ForEachIterator(ArrayList values, ConfigState state, String bind,
                           String forEach) {
      m_values = values;
      m_state = state;
      m_bind = bind;
      m_forEach = forEach;
    }

    public boolean hasNext() {
      return (m_index < m_values.size());
    }

    public Object next() {
      IStateEntry ret = null;
      IPresItemBean newCurObj = null;
      // remove any previously bound object
      m_state.remove(m_bind);
      if (hasNext()) {
        ret = (IStateEntry) m_values.get(m_index++);
        // bind the new variable

        try {
          // If the path does not resolve to an object, the current object stays where it was, but
          // the value is still bound. If any step throws, that entry is left unbound and is still
          // returned.
          IModelBean model = m_state.getModel();
          newCurObj = model.getObject(ret.getPath());
          if (newCurObj != null) {
            m_state.setParentObject(model.getParentObject(newCurObj.getId()));
            m_state.setCurrentObject(newCurObj);
          }
          m_state.add(ret.getPath(),
                      new ConfigProperty(m_bind, ret.getProperty().getValue(),
                                         ret.getProperty().getType()),
                      1);

        }
        catch (Exception ex) {
          if (log.isVerboseEnabled())
            log.verbose("not bound", ex);
        }
      }
      return (ret);
    }

    /**
     * This does not take the entry out of the list. It only clears the current binding.
     */
    public void remove() throws UnsupportedOperationException {
      m_state.remove(m_bind);

    }
  }

  /**
   * Like foreach, but the values come from every model item that declares searchProp, found
   * through the model's property usage table, not from the state alone. It returns null when
   * bindProp is already bound or no item carries the property. Callers must check for null.
   */
  protected Iterator foreverywhere(String searchProp, String bindProp) {
    // get all the property values from the state as a bind to the passed in
    // property, ie forevery(RECOMMENDATION_TYPE as $X)
    ConfigState state = (ConfigState) getState();
    ArrayList bindMatches = state.buildMatchingEntriesList(bindProp);
    Iterator ret = null;

    if (bindMatches != null && bindMatches.size() != 0) {
      // problem, there is a name conflict
      if (state.getLog() != null) {
        state.log("in call foreverywhere(" + searchProp + " as " + bindProp +
                  ") a " +
                  " value for " + bindProp + " already exists in the state");
      }
    }
    else {
      IModelBean model = state.getModel();
      ArrayList potentialPlaces = model.getPropertyUsage(searchProp);
      ArrayList synthesizedStateEntries = new ArrayList();
      // If an item cannot be looked up, the error is logged and that item is skipped, so the loop
      // goes on over the rest.
      for (int i = 0;
           potentialPlaces != null && i < potentialPlaces.size(); i++) {
        Integer id = (Integer) potentialPlaces.get(i);
        try {
          IItemBean item = model.getObject(id.intValue());
          IPropertyList allProps = item.getProperties();
          if (allProps.exist(searchProp)) {
            IProperty prop = allProps.get(searchProp);
            ConfigStateEntry se = new ConfigStateEntry(item.getFullName(), prop);
            synthesizedStateEntries.add(se);
          }
        }
        catch (Exception ex) {
          log.error("error", ex);
        }
      }
      if (synthesizedStateEntries != null && synthesizedStateEntries.size() > 0) {
        //    return the iterator
        ret = new ForEachIterator(synthesizedStateEntries, state, bindProp,
                                  searchProp);
      }
      else {
        if (state.getLog() != null) {
          state.log("in call foreverywhere(" + searchProp + " as " + bindProp +
                    ") no values were found for " + searchProp);
        }

      }
    }
    return (ret);

  }

  /**
   * Iterates over the state entries that match searchProp, binding each one as bindProp. It
   * returns null if bindProp already has a value, to keep names from clashing. Unlike
   * foreverywhere, an empty match list still gives a non-null iterator.
   */
  protected Iterator foreach(String searchProp, String bindProp) {

    // get all the property values from the state as a bind to the passed in
    // property, ie forevery(RECOMMENDATION_TYPE as $X)
    ConfigState state = (ConfigState) getState();
    ArrayList bindMatches = state.buildMatchingEntriesList(bindProp);
    Iterator ret = null;

    if (bindMatches != null && bindMatches.size() != 0) {
      // problem, there is a name conflict
      if (state.getLog() != null) {
        state.log("in call foreach(" + searchProp + " as " + bindProp + ") a " +
                  " value for " + bindProp + " already exists in the state");
      }
    }
    else {
      ArrayList matchingValues = state.buildMatchingEntriesList(searchProp);
      ret = new ForEachIterator(matchingValues, state, bindProp, searchProp);
    }
    return (ret);

  }

  /**
   * compares the current value with the list of all valid values
   * of the recommendations attribute specified in the compatibilty
   * rule.  NOT the current value of the recommendations attribute.
   * @param left IValue
   * @param right IValue
   * @param op String
   * @return boolean
   */
  private boolean checkStringInList(IValue left, IValue right, String op) {
    // The left value must hold a String. A list on the right that is not type 2 makes
    // buildArrayList return null, and contains would then throw.
    String toCheck = (String) left.getValue();

    // The list elements are compared as strings, so the check is case sensitive, while testString
    // compares case-insensitively.
    ArrayList listValues = buildArrayList(right);
    // make the proper call
    if (op.equalsIgnoreCase("in") ||
        op.equalsIgnoreCase("contains")) {
      return (contains(toCheck, listValues));

    }
    else if (op.equalsIgnoreCase("not in")) {
      return (!contains(toCheck, listValues));
    }

    // Any operator other than in, contains or not in gives false.
    return (false);
  }

  private boolean checkIntegerInList(IValue left, IValue right, String op) {
    Integer toCheck = (Integer) left.getValue();

    // The list is rebuilt as Integers, so a left value of 5 matches "5". An element that cannot be
    // parsed stays a string and never matches.
    ArrayList listValues = buildArrayList(right, 3);
    // make the proper call
    if (op.equalsIgnoreCase("in") ||
        op.equalsIgnoreCase("contains")) {
      return (contains(toCheck, listValues));

    }
    else if (op.equalsIgnoreCase("not in")) {
      return (!contains(toCheck, listValues));
    }

    return (false);
  }

  private boolean checkNumericInList(IValue left, IValue right, String op) {
    Double toCheck = (Double) left.getValue();

    // The list is rebuilt as Doubles. Equality follows Double.equals, so 1.0 matches "1" and
    // "1.0".
    ArrayList listValues = buildArrayList(right, 1);
    // make the proper call
    if (op.equalsIgnoreCase("in") ||
        op.equalsIgnoreCase("contains")) {
      return (contains(toCheck, listValues));

    }
    else if (op.equalsIgnoreCase("not in")) {
      return (!contains(toCheck, listValues));
    }

    return (false);

  }

  /**
   * The lists count as equal when they are the same size and every left element appears on the
   * right. Order is ignored. With duplicates the test is loose: ["a","a"] equals ["a","b"]. The op
   * argument is not used.
   */
  private boolean checkListEqualsList(IValue left, IValue right, String op) {
    ArrayList toCheck = this.buildArrayList(left);
    ArrayList listValues = this.buildArrayList(right);
    if (toCheck.size() != listValues.size()) {
      return (false);
    }
    //    check that all the values in toCheck exist in listValues
    for (int i = 0; i < toCheck.size(); i++) {
      boolean found = false;
      // The inner loop stops at the first match for this element.
      for (int j = 0; j < listValues.size() && !found; j++) {
        String val = (String) listValues.get(j);
        if (val.equals((String) toCheck.get(i))) {
          found = true;
        }
      }
      if (!found) {
        //function false if any value in toCheck not found in listValues
        return (false);
      }
    }
    return (true);
  }

  /**
   * For in and contains, every left element must be in the right list, so an empty left list gives
   * true. For not in, no left element may be in the right list.
   */
  private boolean checkListInList(IValue left, IValue right, String op) {
    // compare all instances of toCheck to listValues.  Check until you find
    // an instance of one that does not exist
    ArrayList toCheck = this.buildArrayList(left);
    ArrayList listValues = this.buildArrayList(right);
    //make the proper call
    if (op.equalsIgnoreCase("in") ||
        op.equalsIgnoreCase("contains")) {
      // function returns false if even one value is NOT in the second list
      for (int i = 0; i < toCheck.size(); i++) {
        if (!listValues.contains((String) toCheck.get(i))) {
          return (false);
        }
      }
      return (true);

    }
    else if (op.equalsIgnoreCase("not in")) {
      for (int i = 0; i < toCheck.size(); i++) {
        // function returns false if even one value IS in the second list
        if (listValues.contains((String) toCheck.get(i))) {
          return (false);
        }
      }
      return (true);
    }

    return (false);
  }

  /**
   * testList()
   * takes two IValue objects as parameters and does a list test
   * on them, dispatching to the check method for the value types.
   *
   * @param left IValue
   * @param right IValue
   * @param op String
   * @return boolean   the result of the test
   */
  protected boolean testList(IValue left, IValue right, String op) {
    // we can have a vareity of different cases

    boolean ret = false;

    // types: 0 string, 1 double, 2 list, 3 integer
    if (left.getType() == 0 && right.getType() == 2) {
      ret = checkStringInList(left, right, op);
    }
    else if (left.getType() == 1 &&
             right.getType() == 2) {
      ret = checkNumericInList(left, right, op);
    }
    else if (left.getType() == 3 &&
             right.getType() == 2) {
      ret = checkIntegerInList(left, right, op);
    }
    else if (left.getType() == 2 &&
             right.getType() == 2) {
      if (op.equals("==") || op.equals("=")) {
        ret = checkListEqualsList(left, right, op);
      }
      else {
        ret = checkListInList(left, right, op);
      }
    }
    return (ret);

  }

  /**
   * Both values must hold Integer objects, or the cast fails. An unknown operator gives false.
   * Operators are matched case-insensitively, though the symbols have no case.
   */
  protected boolean testInteger(IValue left, IValue right, String op) {
    int leftVal = ( (Integer) left.getValue()).intValue();
    int rightVal = ( (Integer) right.getValue()).intValue();
    boolean ret = false;
    if (op.equalsIgnoreCase("==") || op.equalsIgnoreCase("=")) {
      if (leftVal == rightVal) {
        ret = true;
      }

    }
    else if (op.equalsIgnoreCase(">")) {
      if (leftVal > rightVal) {
        ret = true;
      }
    }

    else if (op.equalsIgnoreCase(">=")) {
      if (leftVal >= rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<")) {
      if (leftVal < rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<=")) {
      if (leftVal <= rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<>") || op.equalsIgnoreCase("!=")) {
      if (leftVal != rightVal) {
        ret = true;
      }

    }
    return (ret);
  }

  /**
   * Both values must hold Double objects. Equality is exact floating point, so 0.1+0.2 == 0.3 is
   * false.
   */
  protected boolean testDouble(IValue left, IValue right, String op) {
    double leftVal = ( (Double) left.getValue()).doubleValue();
    double rightVal = ( (Double) right.getValue()).doubleValue();
    boolean ret = false;
    if (op.equalsIgnoreCase("==") || op.equalsIgnoreCase("=")) {
      if (leftVal == rightVal) {
        ret = true;
      }

    }
    else if (op.equalsIgnoreCase(">")) {
      if (leftVal > rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase(">=")) {
      if (leftVal >= rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<")) {
      if (leftVal < rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<=")) {
      if (leftVal <= rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<>") || op.equalsIgnoreCase("!=")) {
      if (leftVal != rightVal) {
        ret = true;
      }

    }

    return (ret);
  }

  /**
   * Only == and != handle null. Both null counts as equal, and one null counts as unequal.
   * Ordering operators throw on null.
   */
  protected boolean testString(IValue left, IValue right, String op) {
    String leftVal = (String) left.getValue();
    String rightVal = (String) right.getValue();
    boolean ret = false;
    if (op.equalsIgnoreCase("==") || op.equalsIgnoreCase("=")) {
      if ( ( (leftVal != null) && (rightVal == null)) ||
          (leftVal == null) && (rightVal != null)) {
        ret = false;
      }
      else if ( (leftVal == null) && (rightVal == null)) {
        ret = true;
      }
      else {
        // Equality ignores case, but the ordering operators compare case-sensitively by code
        // point. For example, "a" == "A" is true, yet "a" > "A" is also true.
        if (leftVal.equalsIgnoreCase(rightVal)) {
          ret = true;
        }
      }

    }
    else if (op.equalsIgnoreCase(">")) {
      if (leftVal.compareTo(rightVal) > 0) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase(">=")) {
      if (leftVal.compareTo(rightVal) >= 0) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<")) {
      if (leftVal.compareTo(rightVal) < 0) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<=")) {
      if (leftVal.compareTo(rightVal) <= 0) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<>") || op.equalsIgnoreCase("!=")) {
      if (!leftVal.equalsIgnoreCase(rightVal)) {
        ret = true;
      }

    }

    return (ret);
  }

  /**
   * Dates are compared as Long millisecond values, as test() builds them from literals.
   */
  protected boolean testDate(IValue left, IValue right, String op) {
    long leftVal = ( (Long) left.getValue()).longValue();
    long rightVal = ( (Long) right.getValue()).longValue();
    boolean ret = false;
    if (op.equalsIgnoreCase("==") || op.equalsIgnoreCase("=")) {
      if (leftVal == rightVal) {
        ret = true;
      }

    }
    else if (op.equalsIgnoreCase(">")) {
      if (leftVal > rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase(">=")) {
      if (leftVal >= rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<")) {
      if (leftVal < rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<=")) {
      if (leftVal <= rightVal) {
        ret = true;
      }

    }

    else if (op.equalsIgnoreCase("<>") || op.equalsIgnoreCase("!=")) {
      if (leftVal != rightVal) {
        ret = true;
      }

    }

    return (ret);
  }

  /**
   * test()
   * combines all similar tests into one method, to get one parameterized
   * method for all tests.
   *
   * @param left IValue
   * @param right IValue
   * @param op String
   * @param nullReturn boolean   the value to return if the left or right prop is null
   * @return boolean   the result of the boolean test
   */
  protected boolean test(IValue left, IValue right, String op,
                         boolean nullReturn) {
    boolean ret = false;
    if (left == null) {
      if (m_state.getLog() != null) {
        m_state.log("      Left property is null, taking null action return");
      }
      ret = nullReturn;
    }
    else if (right == null) {
      if (m_state.getLog() != null) {
        m_state.log("      Right property is null, taking null action return");
      }
      ret = nullReturn;
    }
    else if (op.equalsIgnoreCase("in") == true ||
             op.equalsIgnoreCase("not in") == true) {
      ret = testList(left, right, op);
    }
    else if (op.equalsIgnoreCase("contains")) {
      // The operands are swapped so that "list contains x" is checked as "x in list".
      ret = testList(right, left, op);
    }
    else if (left.getType() == 2 &&
             right.getType() == 2 &&
             (op.equalsIgnoreCase("==") || op.equalsIgnoreCase("="))) {
      ret = testList(left, right, op);
    }
    else {
      // Values of different types are never coerced here. For example, Integer 3 against Double
      // 3.0 gives false. test(boolean, ...) only coerces right-hand literals.
      if (left.getType() != right.getType()) {
        if (m_state.getLog() != null) {
          m_state.log(
              "      Left hand side property type and right hand property type do not match, returning false");
        }

      }
      else {
        // types: 0 string, 1 double, 2 list, 3 integer, 6 date
        if (left.getType() == 3) {
          ret = testInteger(left, right, op);

        }
        else if (left.getType() == 2) {
          if (m_state.getLog() != null) {
            m_state.log(
                "      Left hand side property type and right hand property are both arrays (we cannot test these), returning false");
          }
          // cannot do anything with two list types
          ret = false;
        }
        else if (left.getType() == 1) {
          ret = testDouble(left, right, op);

        }
        else if (left.getType() == 0) {
          ret = testString(left, right, op);

        }
        else if (left.getType() == 6) {
          ret = testDate(left, right, op);

        }

      }
    }

    // The result is logged here for every path, including the null and type-mismatch cases.
    if (m_state.getLog () != null)
    {
      String leftString = null;
      String rightString = null;
      if (left != null) {
        leftString = left.toString ();
      }
      else {
        leftString = "null";
      }

      if (right != null) {
        rightString = right.toString ();
      }
      else {
        rightString = "null";
      }

      if (ret) {
        m_state.log ("          TRUE:  " + leftString + " " + op + " " + rightString);
      }
    else {
        m_state.log ("          FALSE: " + leftString + " " + op + " " + rightString);

      }
    }

    return (ret);
  }

  /**
   * getFunctionHandler()
   * Used to get the proper function handler from the handlers list.  The
   * way we have it structured, we can include several different function
   * types from several different sources.
   *
   * @param functionName String   the name of the function (COUNT, PROD, etc.)
   * @return IRuleFunctionHandler   the function handler
   */
  public IRuleFunctionHandler getFunctionHandler(String functionName) {
    // get the function from the table and return the handler, otherwise return
    // null if
    // there is no function available with that name
    if (m_functionHandlers.containsKey(functionName)) {
      return ( (IRuleFunctionHandler) m_functionHandlers.get(functionName));
    }
    else {
      log.warn(" No Function Handler exists for function: " + functionName);
    }

    return (null);
  }

  /**
   * This holds the type of the last RESULT function that was resolved through another function. A
   * later literal RESULT uses it to choose its type, so results depend on the order of calls and
   * carry across calls on this rule.
   */
  private int result1Type = 1;

  /**
   * RESULT1 and RESULT2 are looked up in results under keys like "RESULT1(prop)". The stored value
   * must have the form "func::prop", or substring throws. Any other name is lowercased and sent to
   * its handler.
   */
  protected IValue callFunction(String f, String prop) {
    // handle specially the case of result type of function
    if (f.equals("RESULT1") || f.equals("RESULT2")) {
      String resultKey = f + "(" + prop + ")";
      String value = (String) this.results.get(resultKey);
      if (value == null) {
        return (null);
      }
      String funcName = value.substring(0, value.indexOf("::"));
      String propName = value.substring(value.indexOf("::") + 2);
      // For a literal, the value is prop itself, not propName, parsed by the type from the last
      // resolved result. For example, with result1Type 3 and prop "12", this gives Integer 12, and
      // a non-numeric prop throws.
      if (funcName.equalsIgnoreCase("literal")) {
        // return a new prop
        if (result1Type == 3) {
          return (new ConfigValue(new Integer(prop), 3));
        }
        if (result1Type == 1) {
          return (new ConfigValue(new Double(prop), 1));
        }
        if (result1Type == 6) {
          return (new ConfigValue(new Long(prop), 6));
        }
        return (new ConfigValue(new String(prop), 0));
      }
      // This recursive call throws if the inner function returns null, because getType is called
      // on the result.
      IValue temp1 = callFunction(funcName, propName);
      result1Type = temp1.getType();
      return (temp1);
    }
    String func = f.toLowerCase();
    IRuleFunctionHandler rfHandler = getFunctionHandler(func);

    IValue ret = null;
    if (null == rfHandler)
    {
      if (m_state.getLog () != null) {
        m_state.log ("        Function handler doesnt exists for " + func);
      }
    }
    else
    {
      IItemBean curObj = ((IItemBean) m_state.getCurrentObject());
      ret = rfHandler.handle(m_state, prop);
      if (ret == null)
      {
        if (m_state.getLog () != null) {
          m_state.log ("        " + f + "(" + prop + ") = NULL");
        }
      }
    }
    return (ret);

  }

  /**
   * Compares two function results. When the right function is literal, the right prop is parsed to
   * the type of the left value. The negated argument is not used here.
   */
  protected boolean test(boolean negated, String leftFunc, String leftProp,
                         String op, String rightFunc, String rightProp,
                         boolean nullReturn) {
    boolean ret = false;
    if (rightFunc.equalsIgnoreCase("literal") == false) {
      IValue left = callFunction(leftFunc, leftProp);
      IValue right = callFunction(rightFunc, rightProp);
      ret = test(left, right, op, nullReturn);
    }
    else {
      // you are testing the current value of the left function against a literal
      // right prop
      // this should be the only time that you should be able to have a type
      // problem.
      IValue lhs = callFunction(leftFunc, leftProp);
      IValue rhs = null;
      // A null or string left side keeps the literal as a string.
      if (lhs == null || lhs.getType() == 0) {
        // no left type or a string: the literal is taken as a string
        rhs = new ConfigValue(rightProp, 0);
      }
      else if (lhs.getType() == 3) {
        rhs = new ConfigValue(new Integer(rightProp), 3);
      }
      else if (lhs.getType() == 1) {
        rhs = new ConfigValue(new Double(rightProp), 1);

      }
      else if (lhs.getType() == 6) {
        // The locale's four-digit-year pattern has its Y and D changed to lower case.
        // SimpleDateFormat reads uppercase Y and D as week-year and day-of-year. For example,
        // "MM/DD/YYYY" becomes "MM/dd/yyyy".
        String datePattern = SelnoliaI18N.getFourDigitYearLocaleDatePattern();
        datePattern = datePattern.replaceAll("Y", "y");
        datePattern = datePattern.replaceAll("D", "d");
        SimpleDateFormat df =
            new SimpleDateFormat(datePattern);
        try
        {
          Date dt = df.parse(rightProp);
          rhs = new ConfigValue(new Long(dt.getTime()), 6);
        }
        catch (ParseException e)
        {
          // if the lhs has no date set its ok to set it to null
          // handle this case specially
          if (rightProp.equalsIgnoreCase("0"))
          {
            // handle this case explicitly
            rhs = new ConfigValue(new Long(0), 6);
          }
          else{
            rhs = null;
          }
        }

      }

      ret = test(lhs, rhs, op, nullReturn);
    }
    return (ret);
  }

  public boolean exists(String prop) {
    return (m_state.exists(prop));
  }

  /**
   * A null second name reduces to a check of the first name alone.
   */
  public boolean exists(String prop1, String prop2) {
    if (null != prop2) {
      return (m_state.exists(prop1) && m_state.exists(prop2));
    }
    else {
      return (m_state.exists(prop1));

    }

  }

  public String expandString(String value) {
    IItemBean item = (IItemBean) m_state.getCurrentObject();
    String newValue = item.getAndExpandProperty(value, m_state);
    return (newValue);
  }

  /**
   * The expanded value "." means the current item's full name. A leading "." is taken relative to
   * it. For example, ".x" becomes "root.a.x".
   */
  public String expandPick(String value) {
    IItemBean item = (IItemBean) m_state.getCurrentObject();
    String newValue = item.getAndExpandProperty(value, m_state);

    if (newValue.equals(".")) {
      newValue = item.getFullName();
    }
    else if (newValue.startsWith(".")) {
      newValue = item.getFullName() + newValue;

    }
    return (newValue);
  }

  public void performAssignment(String propName, String itemPath,
                                double value, String formula) {
    performAssignment(propName,itemPath,value,formula,false);
  }

  /**
   * Scopes for itemPath are: empty means the current object, ".x" is relative to it, "*.x" is
   * relative to the model name, "*" is the model itself, and each leading "+" climbs one level.
   * Any other value is looked up as a full path. Every failure, including a path that does not
   * exist, is caught and only logged.
   */
  public void performAssignment(String propName, String itemPath, double value,
                                   String formula, boolean bDate) {
    IModelBean model = ( (ConfigState) m_state).getModel();
    IItemBean currentItem = (IItemBean) m_state.getCurrentObject();
    IItemBean currentObject;
    try {
      //handle different scopes, global or local
      currentObject = null;
      if (itemPath == null || itemPath.trim().length() == 0) {
        // we should have a current object so it is a local assignment
        currentObject = (IItemBean) m_state.getCurrentObject();
      }
      else if (itemPath.startsWith(".")) {

        // its a local assignment, fully qualify the
        // name to reflect the current item.
        currentObject = model.getObject(currentItem.getFullName() + itemPath);
      }
      else if (itemPath.startsWith("*.")) {
        // its global model scope -  strip off the leading *
        // and qualify with the current model
        currentObject = model.getObject(model.getName() + itemPath.substring(1));

      }
      else if (itemPath.equals("*")) {
        // this is assigning the value to the model, so return the model object
        currentObject = model;
      }
      else if (itemPath.startsWith ("+")) {
        // relative assign the value to an itemPath that starts with a large bunch of +'s
        // assign it to a relative sibling
        String path = itemPath;
        // current is:
        // root.options.colors.white
        // we want to assign to
        // root.options.*.vendor (if itemPath is "++.*.vendor")
        String absoluteItemPath = currentItem.getFullName();//root.options.colors.white

        // Each "+" drops one trailing segment. For example, with current root.options.colors.white
        // and "++.*.vendor", the result is root.options.*.vendor. Too many "+" signs run out of
        // separators, substring throws, and the catch logs it.
        while (path.startsWith ("+")) {
          // for every plus you need to take a token from your own itemPath
          // to descend upwards
          // ++.* becomes .* , but you would have finished with ++ descending like:
          // root.options.colors.white ==> root.options.colors ==>root.options
          int lastSeperator = absoluteItemPath.lastIndexOf(".");
          absoluteItemPath = absoluteItemPath.substring (0,lastSeperator);
          path = path.substring(1);
        }
        // add the rest of the itemPath to your own, since you have stripped off
        // the leftmost
        path = absoluteItemPath + path;
        currentObject = model.getObject(path);
      }
      else {
        // otherwise the item path is taken as it is
      currentObject = model.getObject(itemPath);
      }
      IStateEntry property = m_state.getStateEntry(currentObject.getFullName(),
          propName);
      ConfigProperty cp = null;
      ConfigProperties properties = (ConfigProperties) currentObject.
          getProperties();

      // The property is recorded in the usage table so that foreverywhere can find it later.
      model.addPropertyUsage(currentObject, propName);
      if (m_state.getLog() !=  null) {
        m_state.log("          assigning " + currentObject.getFullName() + "." +
                    propName + "=" + value + "  [" + formula + "]");
      }

      if (properties.exist(propName)) {
        cp =  (ConfigProperty) properties.get(propName);
        // The existing type wins over bDate. An integer property gets the value truncated, so 2.9
        // becomes 2, and a date gets it as a long. The transient flag is read before set and
        // restored after, in case set replaces the property.
        boolean isTransient = cp.isTransient();
        // keep the existing type: 3 integer, 6 date, otherwise double
        if (cp.getType () == 3)
          {
             properties.set(propName, new Integer( (int) value),3);
             cp = (ConfigProperty) properties.get(propName);
          }
        else if (cp.getType() == 6) {
          properties.setDate(propName,new Long ( (long) value));
          cp = (ConfigProperty) properties.get(propName);
        }
        else {
          properties.set(propName, new Double(value),1);
          cp = (ConfigProperty) properties.get(propName);
        }
        if (isTransient && cp != null) {
          cp.setTransient();
        }
      }
      else {
        // A new property is marked transient, and its type is date when bDate is set, otherwise
        // double.
        if (bDate)
        {
          cp = new ConfigProperty(propName, new Long((long) value), 6);
        }
        else
        {
          cp = new ConfigProperty(propName, new Double(value), 1);
        }
          cp.setTransient();
          properties.addProp(cp);
      }

      // If a state entry already exists, its property is updated. Otherwise a new entry is added,
      // so the state keeps one entry per path and name.
      if (property != null) {
        property.setProperty(cp);
      }
      else {
        m_state.add(currentObject.getFullName(), cp, 1);

      }

    }
    catch (Exception ce) {
      String t = "*";
      if (itemPath != null) {
        t = itemPath;
      }
      if (m_state.getLog() != null) {
        m_state.log("          could not assign " + t + "." + propName + "=" +
                    value +
                    " [" + formula + "]Reason=" +
                    ce.getMessage());
      }
    }
  }

  /**
   * This is the string version of the assignment. It uses the same path scopes and catches errors
   * in the same way. An existing property is converted to a string (type 0) whatever its earlier
   * type.
   */
  public void performAssignment(String propName, String itemPath,
                                String stringValue) {
    IModelBean model = ( (ConfigState) m_state).getModel();
    IItemBean currentItem = (IItemBean) m_state.getCurrentObject();
    IItemBean currentObject;
    try {
      //handle different scopes, global or local
      currentObject = null;
      if (itemPath == null || itemPath.trim().length() == 0) {
        // we should have a current object so it is a local assignment
        currentObject = (IItemBean) m_state.getCurrentObject();
      }
      else if (itemPath.startsWith(".")) {
        // its a local assignment, fully qualify the
        // name to reflect the current item.
        currentObject = model.getObject(currentItem.getFullName() + itemPath);
      }
      else if (itemPath.startsWith("*.")) {
        // its global model scope -  strip off the leading *
        // and qualify with the current model
        currentObject = model.getObject(model.getName() +
                                        itemPath.substring(1));

      }
      else if (itemPath.equals("*")) {
        // this is assigning the value to the model, so return the model object
        currentObject = model;
      }
      else if (itemPath.startsWith ("+")) {
        // relative assign the value to an itemPath that starts with a large bunch of +'s
        // assign it to a relative sibling
        String path = itemPath;
        // current is:
        // root.options.colors.white
        // we want to assign to
        // root.options.*.vendor (if itemPath is "++.*.vendor")
        String absoluteItemPath = currentItem.getFullName();//root.options.colors.white

        while (path.startsWith ("+")) {
          // for every plus you need to take a token from your own itemPath
          // to descend upwards
          // ++.* becomes .* , but you would have finished with ++ descending like:
          // root.options.colors.white ==> root.options.colors ==>root.options
          int lastSeperator = absoluteItemPath.lastIndexOf(".");
          absoluteItemPath = absoluteItemPath.substring (0,lastSeperator);
          path = path.substring(1);
        }
        // add the rest of the itemPath to your own, since you have stripped off
        // the leftmost
        path = absoluteItemPath + path;
        currentObject = model.getObject(path);
      }
      else {
        // otherwise the item path is taken as it is
        currentObject = model.getObject(itemPath);
      }
      IStateEntry property = m_state.getStateEntry(currentObject.getFullName(),
          propName);
      ConfigProperty cp = null;
      ConfigProperties properties = (ConfigProperties) currentObject.
          getProperties();

      model.addPropertyUsage(currentObject, propName);
      if (m_state.getLog() != null) {
        m_state.log("          assigning " + currentObject.getFullName() + "." +
                    propName + "='" + stringValue + "'");
      }

      if (properties.exist(propName)) {
        properties.set(propName, stringValue,0);
        cp = (ConfigProperty) properties.get(propName);
      }
      else {
        cp = new ConfigProperty(propName, stringValue, 0);
        cp.setTransient();
        properties.addProp(cp);

      }

      if (property != null) {
        property.setProperty(cp);
      }
      else {
        m_state.add(currentObject.getFullName(), cp, 1);

      }
    }
    catch (Exception ce) {
      String t = "*";
      if (itemPath != null) {
        t = itemPath;
      }
      if (m_state.getLog() != null) {
        m_state.log("          could not assign " + t + "." + propName + "='" +
                    stringValue +
                    "' Reason=" +
                    ce.getMessage());
      }
    }
  }

  /**
   * addFilter()
   * adds the values of the list property propName to the filter list
   * filterName of the current object, creating the filter list if needed.
   *
   * @param propName String
   * @param filterName String
   * @throws ConfiguratorException
   */
  public void addFilter(String propName, String filterName) throws
      ConfiguratorException {
    IStateEntry filterProperty = null;
    IItemBean currentObject = (IItemBean) m_state.getCurrentObject();

    if ( (filterProperty = m_state.getStateEntry(currentObject.getFullName(),
        filterName)) != null) {
      // property has been modified so just clear and add all to it
      IStateEntry property = m_state.getStateEntry(currentObject.getFullName(),
          propName);
      if (property != null) {
        ArrayList filterValues = buildArrayList(filterProperty.getProperty());
        ArrayList propertyValues = buildArrayList(property.getProperty());
        StringBuffer newVals = new StringBuffer();
        // filterValues may be the list's own backing array, so the text is built before clear() is
        // called. clear() would otherwise empty the values being read.
        IListType filterList = (IListType) filterProperty.getProperty().getValue();

        for (int i = 0; i < propertyValues.size(); i++) {
          String id = (String) propertyValues.get(i);
          if (filterValues.contains(id) == false) {
            filterValues.add(id);
          }
        }

        for (int i = 0; i < filterValues.size(); i++) {
          String id = (String) filterValues.get(i);
          if (i > 0) {
            newVals.append("\n");
          }
          newVals.append(id);
        }
        filterList.clear();
        filterList.setListValue(newVals.toString());
      }

    }
    else {
      // this is a first time filters
      IStateEntry property = m_state.getStateEntry(currentObject.getFullName(),
          propName);
      if (property != null) {
        IProperty prop = property.getProperty();
        IItemBean ib = (IItemBean) m_state.getCurrentObject();

        // The list implementation is obtained by interface name through the object manager, not
        // created directly.
        IListType newList = (IListType) OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IListType");

        ArrayList propertyValues = buildArrayList(property.getProperty());
        StringBuffer newVals = new StringBuffer();

        for (int i = 0; i < propertyValues.size(); i++) {
          String id = (String) propertyValues.get(i);
          if (i > 0) {
            newVals.append("\n");
          }
          newVals.append(id);
        }
        newList.setListValue(newVals.toString());

        //create a new property of type list to hold the property values
        ConfigProperty cp = new ConfigProperty(filterName, newList,
                                               2);
        m_state.add(currentObject.getFullName(), cp, 1);
      }
    }
  }

  /**
   * performFilter()
   * performs the filter, ie this is where the removed and active options are
   * populated
   *
   * @param domain String  the list of ALL possible items
   * @param filterName String  the list of items that are found to be valid
   */
  public void performFilter(String domain, String filterName) {
    IStateEntry filterProperty = null;
    IItemBean currentObject = (IItemBean) m_state.getCurrentObject();

    if ( (filterProperty = m_state.getStateEntry(currentObject.getFullName(),
        filterName)) != null) {
      IStateEntry domainSe = m_state.getStateEntry(currentObject.getFullName(),
          domain);
      IValue picks  = callFunction("PICKS",domain);
      if (domainSe != null) {
        ArrayList domainValues = buildArrayList(domainSe.getProperty());
        ArrayList propertyValues = buildArrayList(filterProperty.getProperty());
        ArrayList filteredItems = new ArrayList();
        FilterItems fe = null;
        StringBuffer pickString = new StringBuffer();
        if (picks != null) {
          // we should have the picks list
          IListType pickListType = (IListType) picks.getValue();
          ArrayList pickArrayList = (ArrayList) pickListType.getValues();
          for (int i = 0; i < pickArrayList.size(); i++) {
            String aPick = (String) pickArrayList.get(i);
            // Pick display names come from root-level "_pickmap.<id>" entries. Picks with no entry
            // are left out. If the first pick has no entry, the separator of the following ones is
            // shifted.
            IStateEntry s = m_state.getStateEntry("", "_pickmap." + aPick);
            if (s != null) {
              String pickname = (String) s.getProperty().getValue();
              if (i > 0) {
                pickString.append(" \n");
              }
              pickString.append(pickname);
            }
          }
        }
        // get the list of domain items that are not in the filter
        for (int i = 0; i < domainValues.size(); i++) {
          String id = (String) domainValues.get(i);
          if (!propertyValues.contains(id)) {
            filteredItems.add(id);
          }
        }
        // walk the model for the item and add the constraint message
        try {
          // The walk starts at the current object, so only items below it can be marked.
          fe = new FilterItems((IItemBean) m_state.getCurrentObject(),
                               filteredItems, pickString.toString());
          fe.doWalk();
        }
        catch (Exception ce) {
          log.error("error", ce);
        }
      }
    }

    return;
  }

  private void gatherPicks(IModelBean model, ArrayList picks,
                           ArrayList radioPicks, ArrayList multiPicks) throws
      ConfiguratorException {
    for (int i = 0; i < picks.size(); i++) {
      // Picks must be numeric strings, or parseInt throws.
      int aPick = Integer.parseInt((String) picks.get(i));
      IItemBean parentBean = model.getParentObject(aPick);
      // type 1 is an option class
      if (parentBean != null && parentBean.getType() == IPresItemBean.OPTION_CLASS) {
        OptionClassBean bean = (OptionClassBean) parentBean;
      }
    }
  }

  private void newPerformFilter(String domain, String filterName) throws
      ConfiguratorException {
    IValue picksValue = callFunction("PICKS", domain);
    IItemBean currentObject = (IItemBean) m_state.getCurrentObject();
    IStateEntry filterProperty = m_state.getStateEntry(currentObject.getFullName(),
        filterName);
    IModelBean model = ( (ConfigState) m_state).getModel();
    // picks must be a list (type 2) and the model of type 0
    if (filterProperty != null && picksValue != null &&
        picksValue.getType() == 2 && model != null &&
        model.getType() == IPresItemBean.MODEL) {
      ArrayList picks = buildArrayList(picksValue);
      ArrayList radioPicks = new ArrayList();
      ArrayList multiPicks = new ArrayList();
      ArrayList filterNames = buildArrayList(filterProperty.getProperty());
      gatherPicks(model, picks, radioPicks, multiPicks);

      for (int i = 0; i < filterNames.size(); i++) {
        String aFilterName = (String) filterNames.get(i);
        IStateEntry aFilterProperty = m_state.getStateEntry(currentObject.
            getFullName(), aFilterName);
        if (aFilterProperty != null) {
          IListType objectByName = (IListType) OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IListType");
        }
      }
    }
  }

  /**
   * isConstraintRule()
   */
  public boolean isConstraintRule() {
    return (false);
  }

  public String getLeftFunc() {
    return (null);
  }

  public String getLeftProp() {
    return (null);
  }

  public String getRelationalOperator() {
    return (null);
  }

  public String getRightFunc() {
    return (null);

  }

  public String getRightProp() {
    return (null);
  }

  /**
   * The defaults describe a rule that is not a constraint. Constraint subclasses override these.
   */
  public boolean getIsPositiveConstraint() {
    return (true);
  }

  /**
   * 0 is returned by default, and subclasses may supply a real date range.
   */
  public long getStartDate()
  {
    return 0;
  }

  public long getEndDate()
  {
    return 0;
  }

  public Hashtable results = null;

  /**
   * setResults()
   * called to set the rule's result summary
   */
  public void setResults(Hashtable results) {
    this.results = results;
  }

  /**
   * dumpLogInfo()
   *
   * called in the case of an exception.  Dumps out the state and any exceptions
   */
  public void dumpLogInfo(Exception e) {

    String ruleName = getRuleName();
    ArrayList props = this.m_state.getProperties();
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    StringTokenizer st = null;
    String line = null;
    String exceptionLog = null;
    Object m_curObj = m_state.getCurrentObject();
    int i = 0;
    if ( (i = ruleName.indexOf(" ==> fires on")) >= 0) {
      // this rule is an auto expand rule, we do not need to be so specific
      ruleName = ruleName.substring(0, i).trim();
    }
    if (m_curObj instanceof IItemBean) {
      IItemBean b = (IItemBean) m_curObj;
      ruleName = ruleName + "@" + b.getFullName();
    }
    e.printStackTrace(pw);
    pw.close();
    if (log.isVerboseEnabled()) { log.verbose
    (ruleName + " --caught exception");
    }
    if ( (exceptionLog = sw.getBuffer().toString()) != null) {
      st = new StringTokenizer(exceptionLog, "\r\n");
      while (st.hasMoreTokens()) {
        line = st.nextToken();
        if (log.isVerboseEnabled()) { log.verbose
        (ruleName + " ----" + line);
        }
      }
    }
    if (log.isVerboseEnabled()) { log.verbose
    (ruleName + " ---dumping state");
    }
    for (i = 0; i < props.size(); i++) {
      IStateEntry se = (IStateEntry) props.get(i);
      if (log.isVerboseEnabled()) { log.verbose
      (ruleName + " ----" + se.getPath() + "." +
                                               se.getName() + "=" +
                                               se.getProperty().getValue().
                                               toString());
      }
    }
    if (log.isVerboseEnabled()) { log.verbose
    (ruleName + " --done");
    }

  }
}
