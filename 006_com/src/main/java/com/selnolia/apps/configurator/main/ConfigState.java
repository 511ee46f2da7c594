/*
 * Holds the working state of a configuration run: a sorted list of entries that pair a path with a
 * property, the model, the current and parent item, error and stop flags, an optional message log
 * and a map of named function handlers. Entries come in through the add overloads and are found by
 * name: each lookup takes the run of entries from the first to the last index for a property name,
 * then filters that run by path with isMatch. A dotted name splits at its last dot, with the
 * property name after it and the path before it. A path of "*", a "*." path prefix, and "." or "+"
 * name prefixes are resolved against the model or the current item, so setModel and
 * setCurrentObject must be called before such lookups. Typed getters select entries by type code:
 * 0 String, 1 Double, 2 list, 3 Integer.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.IConfigState;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigState implements IConfigState {
  /**
   * Maps a function name to its IRuleFunctionHandler for callFunction; it stays null until
   * setFunctionHandlers is called.
   */
  protected HashMap m_functionHandlers = null;
  protected IModelBean m_model = null;
  protected IItemBean m_currentObject = null;
  protected IItemBean m_parentObject = null;
  protected boolean m_isError = false;
  protected boolean m_stopFiring = false;
  /**
   * Sorted store of every entry; all the name lookups read contiguous index ranges from it.
   */
  protected SortedStateEntriesList m_properties =
      new SortedStateEntriesList ();
  /**
   * Null by default, so log() records nothing and add() merges no logs until setLog supplies a
   * list.
   */
  protected ArrayList m_messageLog = null;

  public ConfigState () {
  }

  public ConfigState (IModelBean model) {
    m_model = model;
  }

  @Override
  public IModelBean getModel () {
    return (m_model);
  }

  @Override
  public void setModel (IModelBean model) {
    m_model = model;
  }

  @Override
  public void setCurrentObject (Object o) {
    IItemBean old = m_currentObject;
    IItemBean iib = (IItemBean) o;

    int v = 0;
    m_currentObject = (IItemBean) o;
  }

  @Override
  public Object getCurrentObject () {
    return (m_currentObject);
  }

  @Override
  public void setParentObject (Object o) {
    m_parentObject = (IItemBean) o;
  }

  public Object getParentObject () {
    return (m_parentObject);
  }

  /**
   * this will add a property, regardless of whether it already exists or not
   */
  @Override
  public void add (String path, IProperty prop, int qty) {
    // A single entry is added for any positive qty, so qty 5 still stores one entry; zero or
    // negative adds nothing. Duplicates of the same path and name are kept side by side.
    IStateEntry se = null;
    if (qty > 0) {
      se = new ConfigStateEntry (path, prop);
      m_properties.add (se);
    }
  }

  /**
   * this will add the properties and log messages of the given state
   */
  @Override
  public void add (IState stateToClone) {
    // Logs are merged only when this state already has a log list, so a state without one drops
    // the other state's messages.
    if (m_messageLog != null && stateToClone.getLog () != null) {
      m_messageLog.addAll (stateToClone.getLog ());
    }

    m_properties.addAll (stateToClone.getProperties ());
  }

  @Override
  public void add (IState stateToClone, String prefix) {
    IStateEntry temp = null;
    IStateEntry newEntry = null;
    ArrayList props = stateToClone.getProperties ();
    for (int i = 0; i < props.size (); i++) {
      temp = (IStateEntry) props.get (i);
      // The prefix is joined with no separator, so prefix "m." and path "x" give "m.x"; the
      // property objects are reused, not copied.
      newEntry = new ConfigStateEntry (prefix + temp.getPath (),
                                       temp.getProperty ());
      m_properties.add (newEntry);
    }
    if (m_messageLog != null && stateToClone.getLog () != null) {
      m_messageLog.addAll (stateToClone.getLog ());
    }
  }

  @Override
  public ArrayList getProperties () {
    return (m_properties._getContainer ());
  }

  /**
   * remove the matching properties that match the given name
   */
  @Override
  public int remove (String name) {
    int ret = 0;
    String path = null;
    String propName = name;

    // "a.b.p" splits into path "a.b" and name "p"; a name with no dot has a null path, so every
    // entry with that name is removed.
    if (name.indexOf (".") >= 0) {
      int idx = name.lastIndexOf (".");
      propName = name.substring (idx + 1);
      path = name.substring (0, idx);
    }

    int firstIndex = m_properties.findIndexOf (propName);
    if (firstIndex >= 0) {
      int lastIndex = m_properties.findLastIndexOf (propName);
      // Walks backward so that removing index i does not shift the indexes still to be visited;
      // the return value counts the entries removed.
      for (int i = lastIndex; i >= firstIndex; i--) {
        IStateEntry se = (IStateEntry) m_properties.get (i);
        if (path == null || se.getPath ().equals (path)) {
          m_properties.remove (i);
          ret++;
        }
      }
    }

    return (ret);
  }

  @Override
  public IStateEntry getStateEntry (String pathMatch, String name) {
    IStateEntry se = null;
    String path = null;

    // a leading "*." is replaced with the model's full name
    if (pathMatch.startsWith ("*.")) {
      path = m_model.getFullName () + "." + pathMatch.substring (2);
    } else {
      path = pathMatch;
    }

    // For "*", an entry under the current item's full name is preferred; if none is found, or
    // there is no current item, the range scan below matches with path "*".
    if (path.equals ("*")) {
      if (m_currentObject != null) {
        // try the current object's path first; otherwise fall back to
        // the search below
        if ( (se = getStateEntry (m_currentObject.getFullName (), name)) !=
            null) {
          return (se);
        }
      }
    }

    int firstIndex = m_properties.findIndexOf (name);
    if (firstIndex >= 0) {
      int lastIndex = m_properties.findLastIndexOf (name);
      IStateEntry temp = null;
      // Stops at the first entry in the name's range whose path matches, so with duplicates the
      // lowest-indexed one wins; null if none matches.
      for (int i = firstIndex; i <= lastIndex && se == null; i++) {
        temp = (IStateEntry) m_properties.get (i);
        if (temp.isMatch (path, name)) {
          se = temp;
        }
      }
    }

    return (se);
  }

  @Override
  public IStateEntry getStateEntry (String name) {
    IStateEntry se = null;
    int index = 0;

    // "a.b.p" becomes getStateEntry("a.b", "p"); a plain "p" is looked up with path "*", so the
    // current item is tried first.
    if ( (index = name.lastIndexOf (".")) >= 0) {
      se = getStateEntry (name.substring (0, index),
                          name.substring (index + 1));
    } else {
      se = getStateEntry ("*", name);
    }

    return (se);
  }

  @Override
  public String getStringProperty (String name) throws BadTypeException {
    IStateEntry temp = null;

    // The candidate list is chosen by name only; isMatch then applies the full dotted name, and
    // the type check skips same-named entries of other types, so the first fitting String is
    // returned, or null if there is none.
    ArrayList props = buildMatchingEntriesList (name);

    for (int i = 0; props != null && i < props.size (); i++) {
      temp = (IStateEntry) props.get (i);
      if (temp.isMatch (name)) {
        // Type code 0 marks a String value.
        if (temp.getProperty ().getType () == 0) {
          return ( (String) temp.getProperty ().getValue ());
        }
      }
    }

    return (null);
  }

  @Override
  public IProperty getProperty (String name) throws BadTypeException {
    ArrayList props = buildMatchingEntriesList (name);
    IStateEntry next = null;

    for (int i = 0; props != null && i < props.size (); i++) {
      next = (IStateEntry) props.get (i);
      // Returns the first matching property of any type, or null.
      if (next.isMatch (name)) {
        return (next.getProperty ());
      }
    }

    return (null);
  }

  public Double getNumericProperty (String name) throws BadTypeException {
    IStateEntry temp = null;

    ArrayList props = buildMatchingEntriesList (name);

    for (int i = 0; props != null && i < props.size (); i++) {
      temp = (IStateEntry) props.get (i);
      if (temp.isMatch (name)) {
        // Type code 1 marks a Double value.
        if (temp.getProperty ().getType () == 1) {
          return ( (Double) temp.getProperty ().getValue ());
        }
      }
    }

    return (null);
  }

  @Override
  public IListType getListProperty (String name) throws BadTypeException {
    IStateEntry temp = null;

    ArrayList props = buildMatchingEntriesList (name);

    for (int i = 0; props != null && i < props.size (); i++) {
      temp = (IStateEntry) props.get (i);
      if (temp.isMatch (name)) {
        // Type code 2 marks an IListType value.
        if (temp.getProperty ().getType () == 2) {
          return ( (IListType) temp.getProperty ().getValue ());
        }
      }
    }

    return (null);
  }

  @Override
  public Integer getIntegerProperty (String name) throws BadTypeException {
    IStateEntry temp = null;

    ArrayList props = buildMatchingEntriesList (name);

    for (int i = 0; props != null && i < props.size (); i++) {
      temp = (IStateEntry) props.get (i);
      if (temp.isMatch (name)) {
        // Type code 3 marks an Integer value.
        if (temp.getProperty ().getType () == 3) {
          return ( (Integer) temp.getProperty ().getValue ());
        }
      }
    }

    return (null);
  }

  @Override
  public ArrayList buildMatchingEntriesList (String propName) {
    ArrayList ret = new ArrayList ();
    int firstIndex = 0;
    IStateEntry se = null;
    String name = null;

    int i;
    // Only the text after the last dot is used here, and the path is ignored, so callers filter
    // the result with isMatch.
    if ( (i = propName.lastIndexOf (".")) >= 0) {
      name = propName.substring (i + 1);
    } else {
      name = propName;
    }

    if (name.equals ("*")) {
      // A "*" name returns the same list that getProperties returns, rather than a new one.
      ret = m_properties._getContainer ();
    } else if ( (firstIndex = m_properties.findIndexOf (name)) >= 0) {
      int lastIndex = m_properties.findLastIndexOf (name);
      for (i = firstIndex; i <= lastIndex && se == null; i++) {
        ret.add (m_properties.get (i));
      }
    }

    return (ret);
  }

  /**
   * type is a type code from 0 to 3, or -1 for any type. The result holds the properties rather
   * than their entries, and is null instead of empty when nothing matches.
   */
  private ArrayList buildMatchingList (String fullName, int type) {
    ArrayList ret = new ArrayList ();

    IStateEntry temp = null;
    String path = null;
    String name = null;
    int index = 0;

    if ( (index = fullName.lastIndexOf (".")) >= 0) {
      path = fullName.substring (0, index);
      name = fullName.substring (index + 1);

      // if we are going up before level, than we need to adjust object name
      // we also need to adjust for relative paths
      if (fullName.startsWith (".")) {
        path = m_currentObject.getFullName () + path;
      }

      // Each leading "+" drops one trailing segment from the current item's name: with current
      // item "a.b.c", "+.x.p" gives path "+.x", which is trimmed to "a.b" plus ".x", giving
      // "a.b.x". Each "+" needs a dot left in the current name to remove.
      if (path.startsWith ("+")) {
        String absoluteItemPath = m_currentObject.getFullName ();
        while (path.startsWith ("+")) {
          int lastSeperator = absoluteItemPath.lastIndexOf (".");
          absoluteItemPath = absoluteItemPath.substring (0, lastSeperator);
          path = path.substring (1);
        }
        path = absoluteItemPath + path;
      }
      // A "*" name cannot use the name-sorted range, so every entry is checked against the path
      // and type.
      if (name.equals ("*")) {
        // if we are looking for all values, just loop over every thing
        // and add it if the path matches
        for (int i = 0; i < m_properties.size (); i++) {
          temp = (IStateEntry) m_properties.get (i);
          int propType = temp.getProperty ().getType ();

          if (temp.isMatch (path, name) &&
              (type == -1 || propType == type)) {
            ret.add (temp.getProperty ());
          }
        }
      } else {
        int firstIndex = m_properties.findIndexOf (name);
        if (firstIndex >= 0) {
          int lastIndex = m_properties.findLastIndexOf (name);
          for (int i = firstIndex; i <= lastIndex; i++) {
            temp = (IStateEntry) m_properties.get (i);
            int propType = temp.getProperty ().getType ();
            if (temp.isMatch (path, name) &&
                (type == -1 || propType == type)) {
              ret.add (temp.getProperty ());
            }
          }
        }
      }
    } else {
      // if we don't have a path specified, only the entries with exactly
      // this name are considered
      int firstIndex = m_properties.findIndexOf (fullName);
      if (firstIndex >= 0) {
        int lastIndex = m_properties.findLastIndexOf (fullName);
        for (int i = firstIndex; i <= lastIndex; i++) {
          temp = (IStateEntry) m_properties.get (i);
          int propType = temp.getProperty ().getType ();
          if (type == -1 || propType == type) {
            ret.add (temp.getProperty ());
          }
        }
      }
    }

    // Returning null for no match is why the typed variants below and exists test for null.
    return ( ( (ret.size () > 0) ? (ret) : (null)));
  }

  /**
   * retrieves each property that matches the object.property name
   * If the path has a prefix of "." then the configstate
   * uses the current object's full path
   */
  @Override
  public ArrayList getMatchingProperties (String name) {
    return (buildMatchingList (name, -1));
  }

  public String[] getMatchingStringProperties (String name) {
    ArrayList vals = buildMatchingList (name, 0);
    if (vals != null) {
      // Each value is cast to the array's element type, matching the type code passed to
      // buildMatchingList.
      String[] ret = new String[vals.size ()];
      for (int i = 0; i < vals.size (); i++) {
        IProperty p = (IProperty) vals.get (i);
        String v = (String) p.getValue ();
        ret[i] = v;
      }
      return (ret);
    }

    return (null);
  }

  @Override
  public double[] getMatchingNumericProperties (String name) {
    // Doubles are unboxed into a primitive array; no match gives null, not an empty array.
    ArrayList vals = buildMatchingList (name, 1);
    if (vals != null) {
      double[] ret = new double[vals.size ()];
      for (int i = 0; i < vals.size (); i++) {
        IProperty p = (IProperty) vals.get (i);
        Double v = (Double) p.getValue ();
        ret[i] = v.doubleValue ();
      }
      return (ret);
    }

    return (null);
  }

  public IListType[] getMatchingListProperties (String name) {
    ArrayList vals = buildMatchingList (name, 2);
    if (vals != null) {
      IListType[] ret = new IListType[vals.size ()];
      for (int i = 0; i < vals.size (); i++) {
        IProperty p = (IProperty) vals.get (i);
        IListType v = (IListType) p.getValue ();
        ret[i] = v;
      }
      return (ret);
    }

    return (null);
  }

  public int[] getMatchingIntegerProperties (String name) {
    ArrayList vals = buildMatchingList (name, 3);
    if (vals != null) {
      int[] ret = new int[vals.size ()];
      for (int i = 0; i < vals.size (); i++) {
        IProperty p = (IProperty) vals.get (i);
        Integer v = (Integer) p.getValue ();
        ret[i] = v.intValue ();
      }
      return (ret);
    }

    return (null);
  }

  @Override
  public boolean exists (String property) {
    ArrayList ret = buildMatchingList (property, -1);
    // True when any entry of any type matches the dotted name, with the same "." and "+" handling
    // as getMatchingProperties.
    if (ret != null && ret.size () > 0) {
      return (true);
    }

    return (false);
  }

  @Override
  public boolean getIsError () {
    return (m_isError);
  }

  public void setIsError (boolean err) {
    m_isError = err;
  }

  public void setStopFiring (boolean stop) {
    m_stopFiring = stop;
  }

  @Override
  public boolean getStopFiring () {
    return (m_stopFiring);
  }

  @Override
  public void log (String message) {
    // Messages are dropped while no log list has been set.
    if (m_messageLog != null) {
      m_messageLog.add (new ConfigLog (message));
    }
  }

  @Override
  public ArrayList getLog () {
    return (m_messageLog);
  }

  @Override
  public void setLog (ArrayList log) {
    // The list is stored as given, so later log() calls append to the caller's list.
    m_messageLog = log;
  }

  /**
   * Writes one line per entry to the debug log in the form "path.name:type =value", with list
   * values joined by ", ".
   */
  public void dumpState () {
    int count = 0;
    int i = 0;
    IStateEntry se = null;
    IProperty prop = null;

    StringBuffer ret = new StringBuffer ();

    ret.append ("current state\n{\n");

    for (i = 0; i < m_properties.size (); i++) {
      se = (IStateEntry) m_properties.get (i);
      prop = se.getProperty ();

      ret.append ("    ").append (se.getPath ()).append (".");
      try {
        // A type code outside 0 to 3 prints only the path and dot, and no value.
        if (prop.getType () == 3) {
          int value = ( (Integer) prop.getValue ()).intValue ();
          ret.append (prop.getName ()).append (":int =").append (value);
        } else if (prop.getType () == 1) {
          double value = ( (Double) prop.getValue ()).doubleValue ();
          ret.append (prop.getName ()).append (":numeric =").append (value);
        } else if (prop.getType () == 0) {
          String value = (String) prop.getValue ();
          ret.append (prop.getName ()).append (":string =").append (value);
        } else if (prop.getType () == 2) {
          IListType value = (IListType) prop.getValue ();
          List values = value.getValues ();
          Iterator j = values.iterator ();
          String val = null;
          int valcount = 0;
          ret.append (prop.getName ()).append (":list ={");
          while (j.hasNext ()) {
            val = (String) j.next ();
            if (valcount > 0) {
              ret.append (", ").append (val);
            } else {
              ret.append (val);
            }
            valcount++;
          }
          ret.append ("}");
        }
      } catch (Exception e) {
        ret.append (prop.getName ()).append (":ERROR RETRIEVING");
      }

      ret.append ("\n");
    }

    ret.append ("}\n");

    ConfiguratorLogger.debug (this.getClass (), ret.toString ());
  }

  //////////////////////////////////////////////////////////////////////////
  // functions
  //////////////////////////////////////////////////////////////////////////
  public void setFunctionHandlers (HashMap funcs) {
    m_functionHandlers = funcs;
  }

  public IValue callFunction (String func, String prop) {
    // setFunctionHandlers must be called first, since the map is read directly. An unknown
    // function name gives a null result, and the handler receives this state together with the
    // property string.
    IRuleFunctionHandler rfHandler =
        (IRuleFunctionHandler) m_functionHandlers.get (func);
    IValue ret = null;

    if (rfHandler != null) {
      ret = rfHandler.handle (this, prop);
    }

    return (ret);
  }

  // no current rule is tracked
  public IRule getCurrentRule () {
    return (null);
  }

  // no current rule is tracked
  public void setCurrentRule (IRule r) {
  }

  public ArrayList getOutputProperties () {
    ArrayList ret = new ArrayList ();
    IStateEntry se = null;
    // setModel must be called first. Entries are kept when the model's output map has a non-null
    // value for their property name, whatever their path is.
    Map outputs = m_model.getOutputProperties ();

    // A null output map gives an empty list, not null.
    for (int i = 0; outputs != null && i < m_properties.size (); i++) {
      se = (IStateEntry) m_properties.get (i);
      if (outputs.get (se.getName ()) != null) {
        try {
          // The property is cloned, so changes to the returned entries do not reach this state's
          // properties; the path is kept as it is.
          IProperty p = (IProperty) se.getProperty ().clone ();
          ret.add (new ConfigStateEntry (se.getPath (), p));
        }
        catch (CloneNotSupportedException ex) {
          // properties that cannot be cloned are skipped
        }
      }
    }

    return (ret);
  }

  @Override
  public Object clone () {
    // The log and handler map are shared with the copy, not duplicated: the log is set after the
    // entries are added, so add does not copy it into itself. Property entries are copied into a
    // new list, but the entry objects themselves are shared.
    ConfigState s = new ConfigState (m_model);

    s.setModel (getModel ());
    // The parent and current items are copied as references, so both states point to the same item
    // beans.
    s.setParentObject (getParentObject ());
    s.setCurrentObject (getCurrentObject ());
    s.setFunctionHandlers (m_functionHandlers);
    s.add (this);
    s.setLog (m_messageLog);

    return (s);
  }
}
