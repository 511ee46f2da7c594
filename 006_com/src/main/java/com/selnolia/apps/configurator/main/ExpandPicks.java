/*
 * Walks a configuration model. Option classes and items that are effective at the configuration
 * date get automatic picks, and each picked item's properties are recorded in the rules-engine
 * state. doWalk resets the per-walk flag and message list, then the inherited walk invokes
 * onOptionClass, onItemEntry and onOptionItem for each node, with getParent supplying the
 * enclosing option class. Validation messages accumulate in m_errors and reach the model only when
 * applyMessages is called after the walk. getHasStateChanged reports whether the last walk added
 * anything to the state.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.apps.configurator.bean.MessageBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

// Walk model that picks children of selected option classes: every child of a
// class with an "expand" control, or the only selectable child of a required
// class that has no selection. It also collects messages for required classes
// without a selection and for out-of-range quantity and value entries.

public class ExpandPicks extends WalkModel {
  private static final YFCLogCategory _cat = YFCLogCategory
      .instance(ExpandPicks.class);

  private IModelBean m_model = null;
  private Locale m_locale = null;
  private ResourceBundle m_resources = null;
  /**
   * Fallback text appended after a class description; the constructor replaces it with the locale
   * bundle entry requiredoc.
   */
  private String m_substitutionText = " is a required option class";
  /**
   * Fallback text appended after an item description; the constructor replaces it with the bundle
   * entry requiredoi.
   */
  private String m_oiSubstitutionText = " is a required item";
  private IState m_state = null;
  /**
   * Set by addItemToState whenever an item is written into a non-null state; cleared at the start
   * of each walk.
   */
  private boolean m_stateChanged = false;
  /**
   * Messages gathered during one walk; doWalk clears the list and applyMessages copies it to the
   * model.
   */
  private ArrayList m_errors = new ArrayList();
  /**
   * Reference time for effective dating: a start or end value of zero or less means that side is
   * unbounded. onOptionClass reads it unconditionally.
   */
  private YTimestamp m_configurationDate = null;

  public ExpandPicks(IModelBean model, IState state, YTimestamp configurationDate) {
    super(model);
    // ContextHolder.get() is cast to ConfiguratorContext; its current locale picks the bundle used
    // here and by the later validations.
    ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
    String fetch = null;
    m_model = model;
    m_configurationDate = configurationDate;

    try {
      m_state = state;
      m_locale = configContext.getCurrentLocale();
      m_resources = ResourceBundle.getBundle("resources.yicbundle",
          m_locale);

      // ResourceBundle.getString throws MissingResourceException for an absent key instead of
      // returning null. The catch below logs it, and because both lookups share one try, a missing
      // requiredoc also leaves the item text at its default.
      if ((fetch = m_resources.getString("requiredoc")) != null) {
        m_substitutionText = fetch;
      }

      if ((fetch = m_resources.getString("requiredoi")) != null) {
        m_oiSubstitutionText = fetch;
      }
    }
    catch (Exception e) {
      _cat.error("error handling contraints", e);
    }
  }

  /**
   * Resets per-walk results before delegating, so a reused instance reports only the latest walk's
   * state changes and messages.
   */
  public int doWalk() throws ConfiguratorException {
    m_stateChanged = false;
    m_errors.clear();
    return super.doWalk();
  }

  public boolean getHasStateChanged() {
    return m_stateChanged;
  }

  /**
   * Adds every property of item to the state under the item's full name, weighted by its ratio
   * truncated to int: a ratio of 2.7 adds each property with amount 2. Does nothing when no state
   * was supplied.
   */
  protected void addItemToState(IItemBean item) {
    if (m_state != null) {
      String currentPath = item.getFullName();
      IPropertyList props = item.getProperties();
      Set keys = props.keySet();
      Iterator i = keys.iterator();

      double amount = item.getRatio();
      int qty = (int) amount;

      // The pick is logged only when the state has a log attached.
      if (m_state.getLog() != null) {
        m_state.log("    picking item qty=" + qty + " of " + currentPath);
      }

      while (i.hasNext()) {
        IProperty prop = props.get((String) i.next());
        m_state.add(currentPath, prop, (int) amount);
      }

      m_stateChanged = true;
    }
  }

  /**
   * Only option classes effective at m_configurationDate are handled. A selected,
   * expand-controlled class with children but no selection has every child picked with quantity 1.
   * Failing that, a selected required class with no selection gets an automatic pick only when
   * exactly one child qualifies, and that child is flagged as a rule pick. Returns 0 in every
   * case.
   */
  public int onOptionClass(IOptionClassBean oc) {
    oc.getFullName();
    ArrayList children = oc.getChildren();
    // Behavior is looked up by catalog org code and control name; a null result simply rules out
    // the expand branch.
    String behavior = com.selnolia.api.apps.configurator.OptionClassControls
        .getControlBehavior(oc.getCatalogOrgCode(), oc.getControlName());

    // Example: start 0 and end 0 always pass; start 100 and end 200 pass for a configuration time
    // of 150 but not for 250.
    if (((oc.getStartDate() <= 0)
        || (oc.getStartDate() <= m_configurationDate.getTime()))
        && ((oc.getEndDate() <= 0)
            || (oc.getEndDate() >= m_configurationDate.getTime()))) {

      if ((oc.getIsSelected()) && (children.size() > 0)
          && (oc.getSelectedChildren() == 0)
          && (behavior != null) && (behavior.indexOf("expand") >= 0)) {
        // include all with quantity = 1
        for (int i = 0; i < children.size(); i++) {
          IItemBean selectableChild = (IItemBean) children.get(i);

          // set quantity 1
          try {
            // The pick is set in the model before the state is updated; a failed setPick is only
            // logged, and the child's properties are still added to the state.
            m_model.setPick(selectableChild.getFullName(), 1, m_state);
          }
          catch (Exception ce) {
            _cat.error("error handling contraints", ce);
          }

          addItemToState(selectableChild);
        }
      }
      else if ((oc.getIsSelected()) && (oc.getIsRequired())
          && (oc.getSelectedChildren() == 0)) {
        IItemBean selectableChild = null;
        int selectableChildCount = 0;

        for (int i = 0; i < children.size(); i++) {
          IItemBean oi = (IItemBean) children.get(i);

          // A child qualifies when it is effective on the configuration date and is either
          // unconstrained or constrained with a type other than 2.
          if (((oi.getStartDate() <= 0)
              || (oi.getStartDate() <= m_configurationDate.getTime()))
              && ((oi.getEndDate() <= 0)
                  || (oi.getEndDate() >= m_configurationDate.getTime()))
              && (!(oi.getIsConstrained())
                  || (oi.getConstraintType() != 2))) {
            // The first qualifying child is kept, while the count keeps rising, so two or more
            // candidates suppress the automatic pick.
            if (++selectableChildCount == 1) {
              selectableChild = oi;
            }
          }
        }

        if (selectableChildCount == 1) {
          // Differentiate between pick and rulepick
          try {
            m_model.setPick(selectableChild.getFullName(), 1, m_state);
          }
          catch (Exception ce) {
            _cat.error("error handling contraints", ce);
          }

          selectableChild.setIsRulePick(true);
          addItemToState(selectableChild);
        }
      }

      // display message if there is no selection and it is a required class

      if ((oc.getIsSelected()) && (oc.getIsViewable())
          && (getItemSelected(oc))
          && (oc.getIsRequired()) && (oc.getSelectedChildren() == 0)) {
        // Severity 2 and hidden from the configurator view. getItemSelected limits it to classes
        // whose every ancestor up to the model is viewable and selected.
        MessageBean msg = new MessageBean(oc, oc, 2,
            oc.getDescription()
                + " " + m_substitutionText);
        msg.setShowInConfigurator(false);
        m_errors.add(msg);
      }
    }

    return 0;
  }

  /**
   * Checks the quantity entered for a selected option item directly under an option class and adds
   * at most one message; returns 0 in every case.
   */
  public int onItemEntry(IItemBean item) throws ConfiguratorException {
    OptionClassBean oc = null;

    // Dont display a message unless it is an item entry or range entry item
    if ((item.getType() != IPresItemBean.OPTION_ITEM) || ((oc = (OptionClassBean) this.getParent()) == null)
        || (oc.getType() != IPresItemBean.OPTION_CLASS)) {
      // Other item types, and items without an option class parent, are skipped without a message.
      return 0;
    }

    IOptionItemBean oib = (IOptionItemBean) item;

    if ((oib.getIsSelected()) && (oc != null) && (oc.getType() == IPresItemBean.OPTION_CLASS)) {
      String fetch;
      ConfigState configState = (ConfigState) m_state;
      IOptionClassBean parentOc = (IOptionClassBean) oc;
      Double minVal = oib.getNumericProperty("UI: MIN QUANTITY");
      Double maxVal = oib.getNumericProperty("UI: MAX QUANTITY");
      Double stepVal = oib.getNumericProperty("UI: QUANTITY STEP");
      Locale locale = m_locale;
      ResourceBundle resources = ResourceBundle
          .getBundle("resources.yicbundle",
              locale);
      String fullName = oib.getFullName();
      MessageBean msg = null;

      if ((fullName != null) && (configState != null)) {
        // a message is issued only if no error flag is applied for the item
        // and the quantity is out of range or not an allowed value

        if (!configState.exists(fullName + "._qtyErrorApplied")) {
          int qty = oib.getQuantity(); // if no entry, qty will be 0 from OI

          if ((fetch = resources.getString("badquantity")) == null) {
            fetch = "Bad qty entry";
          }

          // When min and max are both set, the range check is used and allowed values are ignored.
          // Example: min 2, max 10, step 4 accepts 2, 6 and 10, but reports 7 because (7 - 2) % 4
          // = 1; a step of 1 or less skips the step test.
          if ((minVal != null) && (maxVal != null)) {
            if (qty < minVal.intValue()) {
              msg = new MessageBean(parentOc, parentOc,
                  2,
                  oib.getExpandedDescription(m_state) + ": " + fetch + " " + qty
                  + " < ["
                  + minVal.intValue() + " - " + maxVal.intValue() + "]");
            }
            else if (qty > maxVal.intValue()) {
              msg = new MessageBean(parentOc, parentOc,
                  2,
                  oib.getExpandedDescription(m_state) + ": " + fetch + " " + qty
                  + " > ["
                  + minVal.intValue() + " - " + maxVal.intValue() + "]");
            }
            else if ((stepVal != null) && (stepVal.intValue() > 1)) {
              if ((qty - minVal.intValue()) % stepVal.intValue() != 0) {
                msg = new MessageBean(parentOc, parentOc,
                    2,
                    oib.getExpandedDescription(m_state) + ": " + fetch + " "
                    + qty + " != [" + minVal.intValue() + " - "
                    + maxVal.intValue()
                    + " / " + stepVal.intValue() + "]");
              }
            }
          }
          else if (parentOc.getHasAllowedValues()) {
            // Without a min/max pair, the quantity must equal one of the parent's allowed values,
            // compared as Integers. An item with neither a range nor allowed values gets no
            // message.
            ArrayList vals = parentOc.getAllowedValues();
            boolean found = false;

            for (int i = 0; (i < vals.size()) && (!found); i++) {
              Integer v = (Integer) vals.get(i);

              if (qty == v.intValue()) {
                found = true;
              }
            }

            if (!found) {
              msg = new MessageBean(parentOc, parentOc,
                  2,
                  oib.getExpandedDescription(m_state) + ": " + fetch + " "
                  + qty);
            }
          }

          if (msg != null) {
            // Quantity messages are shown in the configurator, unlike the required-class message.
            msg.setShowInConfigurator(true);
            m_errors.add(msg);
          }
        } // no error set

      }

    }

    return 0;
  }

  public int onOptionItem(IOptionItemBean oib) throws ConfiguratorException {
    // The parent is cast to OptionClassBean and its control behavior must contain entry before any
    // check runs.
    OptionClassBean oc = (OptionClassBean) this.getParent();

    if (OptionClassControls.getControlBehavior(oc.getCatalogOrgCode(), oc.getControlName())
        .indexOf("entry") >= 0) {
      validateUEV(oib);
      // display message if there is no selection and it is a required option class

      if ((oc.getIsRequired()) && (getItemSelected(oib))) {
        String selection = oib.getUEVSelection();

        if ((selection == null) || (selection.trim().length() == 0)) {
          MessageBean msg = new MessageBean(oib, oc, 2,
              oib.getDescription()
                  + " " + m_oiSubstitutionText);
          msg.setShowInConfigurator(true);
          m_errors.add(msg);
        }
      }
    }

    return 0;
  }

  /**
   * Copies every queued message to the model and sets its error flag; an empty list leaves the
   * flag untouched.
   */
  public void applyMessages() {
    for (int i = 0; i < m_errors.size(); i++) {
      MessageBean msg = (MessageBean) m_errors.get(i);
      m_model.setMessage(msg);
      m_model.setHasErrors(true);
    }
  }

  /**
   * Climbs from anItem through its parents and returns true only if every visited node is viewable
   * and selected. The climb stops at the first failure, at a MODEL node (which is not itself
   * checked), or when a parent lookup throws, keeping the result found so far.
   */
  private boolean getItemSelected(IPresItemBean anItem) {
    boolean ret = true;

    do {
      ret = anItem.getIsViewable() && anItem.getIsSelected();

      try {
        anItem = m_model.getParentObject(anItem.getId());
      }
      catch (Exception ce) {
        anItem = null;
      }
    }
    while (ret && (anItem != null)
        && (anItem.getType() != IPresItemBean.MODEL));

    return ret;
  }

  /**
   * Checks the entered value against the UEV min, max and step properties: as an int for UEV type
   * 3 and as a double for type 1. It uses the same _qtyErrorApplied guard as quantities. A value
   * that fails to parse ends in the generic catch, which only logs.
   */
  private void validateUEV(IOptionItemBean oi) {
    IOptionClassBean ocb = (IOptionClassBean) this.getParent();

    try {
      if (oi.getUEVType() == 3) {
        Double minVal = oi.getNumericProperty("UI: UEV MIN VALUE");
        Double maxVal = oi.getNumericProperty("UI: UEV MAX VALUE");
        Double stepVal = oi.getNumericProperty("UI: UEV VALUE STEP");
        String curValue = oi.getUEVSelection();
        String suppressNone = oi.getStringProperty("UI: SUPPRESS UEV NONE VALUE");

        if ((curValue != null) && (curValue.length() > 0)) {
          int testVal = Integer.parseInt(curValue);
          String fetch;
          ConfigState configState = (ConfigState) m_state;
          Locale locale = m_locale;
          ResourceBundle configResources = ResourceBundle
              .getBundle("resources.yicbundle",
                  locale);
          MessageBean msg = null;

          // A message is considered only when a state exists and no _qtyErrorApplied entry is
          // recorded for this item.
          if ((configState != null) && (!configState.exists(oi.getFullName() + "._qtyErrorApplied"))) {
            if ((fetch = configResources.getString("badvalue")) == null) {
              fetch = "Bad value entry";
            }

            if ((minVal != null) && (maxVal != null)) {
              if (testVal < minVal.intValue()) {
                // A zero below the minimum counts as no entry and produces no message. If
                // suppression is set to yes, the selection is raised to the minimum instead.
                if (testVal == 0) {
                  if ((suppressNone != null)
                      && (suppressNone.equalsIgnoreCase("yes"))) {
                    oi.setUEVSelection(Integer.toString(minVal.intValue()));
                  }
                }
                else {
                  msg = new MessageBean(ocb, ocb,
                      2,
                      oi.getExpandedDescription(m_state) + ": " + fetch + " "
                      + testVal + " < ["
                      + minVal.intValue() + " - " + maxVal.intValue() + "]");
                }
              }
              else if (testVal > maxVal.intValue()) {
                msg = new MessageBean(ocb, ocb, 2,
                    oi.getExpandedDescription(m_state) + ": " + fetch + " "
                    + testVal + " > ["
                    + minVal.intValue() + " - " + maxVal.intValue() + "]");
              }
              else if ((stepVal != null) && (stepVal.intValue() > 1)) {
                // Example: min 0, step 5: an entry of 15 passes, while 12 fails since 12 % 5 = 2.
                if ((testVal - minVal.intValue()) % stepVal.intValue() != 0) {
                  msg = new MessageBean(ocb, ocb,
                      2,
                      oi.getExpandedDescription(m_state) + ": " + fetch + " "
                      + testVal + " != ["
                      + minVal.intValue() + " - " + maxVal.intValue()
                      + " / " + stepVal.intValue() + "]");
                }
              }
            }

            if (msg != null) {
              msg.setShowInConfigurator(true);
              m_errors.add(msg);
            }
          } // no error set
        }
      }
      else if (oi.getUEVType() == 1) {
        Double minVal = oi.getNumericProperty("UI: UEV MIN VALUE");
        Double maxVal = oi.getNumericProperty("UI: UEV MAX VALUE");
        Double stepVal = oi.getNumericProperty("UI: UEV VALUE STEP");
        String curValue = oi.getUEVSelection();
        String suppressNone = oi.getStringProperty("UI: SUPRESS UEV NONE VALUE");

        if ((curValue != null) && (curValue.length() > 0)) {
          // Type 1 values are parsed as doubles, so the bounds and step below are compared without
          // truncation.
          double testVal = Double.parseDouble(curValue);

          String fetch;
          ConfigState configState = (ConfigState) m_state;
          Locale locale = m_locale;
          ResourceBundle configResources = ResourceBundle
              .getBundle("resources.yicbundle",
                  locale);
          MessageBean msg = null;

          if ((configState != null) && (!configState.exists(oi.getFullName() + "._qtyErrorApplied"))) {
            if ((fetch = configResources.getString("badvalue")) == null) {
              fetch = "Bad value entry";
            }

            if ((minVal != null) && (maxVal != null)) {
              if (testVal < minVal.doubleValue()) {
                if (testVal == 0.0) {
                  if ((suppressNone != null)
                      && (suppressNone.equalsIgnoreCase("yes"))) {
                    oi.setUEVSelection(minVal.toString());
                  }
                }
                else {
                  msg = new MessageBean(ocb, ocb,
                      2,
                      oi.getExpandedDescription(m_state) + ": " + fetch + " "
                      + testVal + " < ["
                      + minVal.doubleValue() + " - " + maxVal.doubleValue()
                      + "]");
                }
              }
              else if (testVal > maxVal.doubleValue()) {
                msg = new MessageBean(ocb, ocb, 2,
                    oi.getExpandedDescription(m_state) + ": " + fetch + " "
                    + testVal + " > ["
                    + minVal.doubleValue() + " - " + maxVal.doubleValue()
                    + "]");
              }
              else if ((stepVal != null) && (stepVal.doubleValue() > 1)) {
                // The floating remainder is rounded to four decimals to absorb binary error.
                // Example: min 0, step 2.5: 7.5 gives 0 and passes, 8 gives 0.5 and fails. A
                // rounded remainder equal to the step also passes.
                double result = (testVal - minVal.doubleValue())
                    % stepVal.doubleValue();
                BigDecimal bdValue = new BigDecimal(result).setScale(4,
                    BigDecimal.ROUND_HALF_UP);
                double rounded = bdValue.doubleValue();

                if ((rounded > 0) && (rounded != stepVal.doubleValue())) {
                  msg = new MessageBean(ocb, ocb,
                      2,
                      oi.getExpandedDescription(m_state) + ": " + fetch + " "
                      + testVal + " != ["
                      + minVal.doubleValue() + " - " + maxVal.doubleValue()
                      + " / " + stepVal.doubleValue() + "]");
                }
              }
            }

            if (msg != null) {
              msg.setShowInConfigurator(true);
              m_errors.add(msg);
            }
          } // no error set
        }
      }
    }
    catch (BadTypeException bte) {
      // A BadTypeException from a property read is logged at info level, and no message is added.
      _cat.info(
          "UI: UEV ASSIGNMENT PROPERTY is the wrong type, it should be string");
    }
    catch (NullPointerException npe) {
      _cat.error("NullPointerException", npe);
    }
    catch (Exception ce) {
      _cat.info("Unable to retrieve an object from the model");
    }

  } // end validateUEV
}
