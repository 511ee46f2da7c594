/*
 * Builds one configurator rule from a SAX stream by briefly taking over the parser. The
 * constructor turns the rule element's attributes into a ModelRule, setupRuleMaker installs this
 * handler on the parser, and startElement then fills that rule with actions and nested boolean and
 * relational condition fragments, tracking open boolop elements on a stack. When the rule element
 * closes, makeRule appends a RuleProxy to the caller's shared rule list and to the current item,
 * translates the rule to source through RuleTranslator only when an output writer was given, and
 * hands the parser back to the parent handler.
 */
package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.apps.configurator.model.BoolFragment;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ModelActions;
import com.selnolia.apps.configurator.model.ModelAddFilterAction;
import com.selnolia.apps.configurator.model.ModelAssignmentAction;
import com.selnolia.apps.configurator.model.ModelExpansionAction;
import com.selnolia.apps.configurator.model.ModelMessageAction;
import com.selnolia.apps.configurator.model.ModelPerformFilterAction;
import com.selnolia.apps.configurator.model.ModelRule;
import com.selnolia.apps.configurator.model.ModelStopAction;
import com.selnolia.apps.configurator.model.RelationalFragment;
import com.selnolia.apps.configurator.util.RuleCompilationException;
import com.selnolia.apps.configurator.util.RuleTranslationException;
import com.selnolia.apps.configurator.util.RuleTranslator;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RuleMaker extends DefaultHandler {
  /**
   * SimpleDateFormat is not thread-safe, so parseTS and formatTS use this shared static instance
   * only while holding its lock.
   */
  private static final DateFormat timestamp_format = new SimpleDateFormat("yyyy-MM-dd");
  private static final YFCLogCategory log = YFCLogCategory.instance(RuleMaker.class);

  /**
   * List of RuleProxy objects owned by the caller and shared across RuleMaker instances; its size
   * picks the index, and so the generated name, of each newly translated rule.
   */
  private ArrayList m_rulesList = null;

  private ContentHandler m_parentHandler = null;
  private ModelRule m_rule = null;
  private ModelActions m_actions = null;
  private ModelExpansionAction m_expAction = null;
  private IItemBean m_currentItem = null;
  private XMLReader m_parser = null;
  private String m_ruleName = null;
  private boolean ignoreRule = false;
  private Attributes m_ruleAttributes = null;

  private boolean m_fragmentStarted = false;
  /**
   * Holds the BoolFragment of each boolop element still open, innermost on top, so nested
   * fragments attach to the right parent.
   */
  private Stack m_boolOpStack = new Stack();
  private long m_lastModified = 0;
  /**
   * Same properties as the constructor's map, but keyed by property name instead of by the
   * original key, for the rule translator.
   */
  private HashMap m_propertyMap = new HashMap();

  private PrintWriter m_outputWriter = null;
  private String m_outerClassName = null;
  private String catalogOrganizationCode = null;
  /**
   * Whatever the last RuleTranslator reported; only set, never read, in this class.
   */
  private Hashtable results = null;

  /**
   * The ModelRule is created here from the rule attributes, so it already exists before any child
   * element calls startElement.
   */
  public RuleMaker(
      String catOrgCode,
      PrintWriter outputWriter,
      IItemBean currentItem,
      ArrayList rulesList,
      String outerClassName,
      Attributes attributes,
      long lastModified,
      Map propertyMap) {
    catalogOrganizationCode = catOrgCode;
    m_outputWriter = outputWriter;
    m_currentItem = currentItem;
    this.m_rulesList = rulesList;
    m_outerClassName = outerClassName;
    setRuleAttribs(attributes);
    setLastModified(lastModified);
    constructPropertyMap(propertyMap);
  }

  public void setLastModified(long lastModified) {
    this.m_lastModified = lastModified;
  }

  public long getLastModified() {
    return this.m_lastModified;
  }

  public void setRule(IRule rule) {
    m_rule = (ModelRule) rule;
  }

  /**
   * Entries with a null value are skipped; if two properties share a name, the one iterated last
   * wins.
   */
  private void constructPropertyMap(Map propertyMap) {
    Set keys = propertyMap.keySet();

    for (Iterator i = keys.iterator(); i.hasNext();) {
      String id = (String) i.next();
      ConfigProperty prop = (ConfigProperty) propertyMap.get(id);
      if (null != prop) {
        String propName = prop.getName();
        m_propertyMap.put(propName, prop);
      }
    }
  }

  /**
   * Must be called before the rule's child elements are parsed; the handler passed here is
   * restored when the rule element ends.
   */
  public void setupRuleMaker(XMLReader parser, ContentHandler handler) {
    setParser(parser);
    setContentHandler(handler);
    parser.setContentHandler(this);
  }

  public void setParser(XMLReader parser) {
    m_parser = parser;
  }

  public void setContentHandler(ContentHandler handler) {
    m_parentHandler = handler;
  }

  private String ruleClassName = null;

  public String getRuleClassName() {
    return this.ruleClassName;
  }

  /**
   * Each element name is tested on its own, so order in the XML matters: an action element must
   * come before any of the *action children because it creates m_actions, and an expansion element
   * relies on m_expAction from the nearest preceding expansionaction.
   */
  public void startElement(String namespaceURI, String localName, String qName, Attributes attr)
      throws SAXException {
    if (qName.equals("rule")) {
      if (log.isVerboseEnabled()) {
        log.verbose(" Parsing rule " + attr.getValue("name"));
      }
    }

    if (qName.equals("action")) {
      m_actions = new ModelActions();
      m_rule.setActions(m_actions);
    }

    if (qName.equals("suggestionaction")) {
      // Suggestion, warning and error actions are the same ModelMessageAction class and differ
      // only by the integer passed to its constructor.
      ModelMessageAction suggAction = new ModelMessageAction(0);
      suggAction.setMessage(attr.getValue("message"));
      m_actions.addAction(suggAction);
    }

    if (qName.equals("expansion")) {
      m_expAction.addExpansionObject(
          attr.getValue("min"), attr.getValue("max"), attr.getValue("qty"), attr.getValue("item"));
    }

    if (qName.equals("expansionaction")) {
      m_expAction = new ModelExpansionAction();
      m_expAction.setFormula(attr.getValue("formula"));
      m_actions.addAction(m_expAction);
    }

    if (qName.equals("erroraction")) {
      ModelMessageAction errAction = new ModelMessageAction(2);
      errAction.setMessage(attr.getValue("message"));
      m_actions.addAction(errAction);
    }

    if (qName.equals("warningaction")) {
      ModelMessageAction warnAction = new ModelMessageAction(1);
      warnAction.setMessage(attr.getValue("message"));
      m_actions.addAction(warnAction);
    }

    if (qName.equals("stopaction")) {
      ModelStopAction stopAction = new ModelStopAction();
      m_actions.addAction(stopAction);
    }

    if (qName.equals("assignmentaction")) {
      ModelAssignmentAction assignmentAction = new ModelAssignmentAction();
      assignmentAction.setPropertyName(attr.getValue("propname"));
      assignmentAction.setFormula(attr.getValue("formula"));
      String itemPath = attr.getValue("item");

      if ((itemPath == null) || (itemPath.length() < 1)) {
        assignmentAction.setItemPath(attr.getValue(""));
      } else {
        assignmentAction.setItemPath(itemPath);
      }

      m_actions.addAction(assignmentAction);
    }

    if (qName.equals("addfilteraction")) {
      ModelAddFilterAction addFilterAction = new ModelAddFilterAction();
      addFilterAction.setPropertyName(attr.getValue("property"));
      addFilterAction.setFilterName(attr.getValue("filtername"));
      m_actions.addAction(addFilterAction);
    }

    if (qName.equals("performfilteraction")) {
      ModelPerformFilterAction performFilterAction = new ModelPerformFilterAction();
      performFilterAction.setFilterName(attr.getValue("filtername"));
      performFilterAction.setDomainName(attr.getValue("domain"));
      m_actions.addAction(performFilterAction);
    }

    if (qName.equals("fragment")) {
      addFragmentDetails(attr);
    }

    if (qName.equals("boolop")) {
      addBoolOpFragment(attr);
    }
  }

  /**
   * The parent handler is restored only if makeRule succeeds; on failure the exception is rethrown
   * as a SAXException carrying just its toString text, without the cause attached.
   */
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    if (qName.equals("rule")) {
      try {
        makeRule(m_rule, m_ruleName);
        m_parser.setContentHandler(m_parentHandler);
      } catch (RuleTranslationException rtEx) {
        throw new SAXException(rtEx.toString());
      } catch (RuleCompilationException rcEx) {
        throw new SAXException(rcEx.toString());
      } catch (Exception e) {
        throw new SAXException(e.toString());
      }
    }

    // Matches the push in addBoolOpFragment, so the stack depth follows the XML nesting of boolop
    // elements.
    if (qName.equals("boolop")) {
      m_boolOpStack.pop();
    }
  }

  public void characters(char[] ch, int start, int length) throws SAXException {}

  public void endDocument() throws SAXException {
  }

  /**
   * Parses a yyyy-MM-dd string and moves the time of day to the start of the day when bIsStart is
   * true, or to 23:59:59 otherwise, so a date range includes both whole days; null input returns
   * null and unparseable text throws ParseException.
   */
  public static Timestamp parseTS(boolean bIsStart, String aStr)
      throws java.text.ParseException {
    if (aStr == null) {
      return null;
    }
    Date d;
    synchronized (timestamp_format) {
      d = timestamp_format.parse(aStr);
    }
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    if (bIsStart == true) {
      c.set(Calendar.HOUR, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
    } else {
      c.set(Calendar.HOUR, 23);
      c.set(Calendar.MINUTE, 59);
      c.set(Calendar.SECOND, 59);
    }
    d = c.getTime();
    return new Timestamp(d.getTime());
  }

  /**
   * Formats only the date part using the same shared pattern; null returns null.
   */
  public static String formatTS(Timestamp aTs) {
    if (aTs == null) {
      return null;
    }
    synchronized (timestamp_format) {
      return timestamp_format.format(aTs);
    }
  }

  /**
   * Missing, blank or unparseable begin and end dates become 0; a missing trigger attribute gives
   * false; priority defaults to 50 when absent, while non-numeric text throws
   * NumberFormatException from the Long constructor.
   */
  private void setRuleAttribs(Attributes attr) {
    String name = attr.getValue("name");

    String startDate = attr.getValue("begindate");
    String endDate = attr.getValue("enddate");

    long start = 0L;
    long end = 0L;
    try {
      if ((startDate != null) && (startDate.trim().length() > 0)) {
        Timestamp ts = parseTS(true, startDate);
        start = ts.getTime();
      }
    } catch (java.text.ParseException pe) {
      start = 0L;
    }

    try {
      if ((endDate != null) && (endDate.trim().length() > 0)) {
        Timestamp ts = parseTS(false, endDate);
        end = ts.getTime();
      }
    } catch (ParseException pe) {
      end = 0L;
    }

    m_ruleName = attr.getValue("name");
    String firingPhase = attr.getValue("firingphase");
    boolean trigger = new Boolean(attr.getValue("trigger")).booleanValue();

    String strPriority = attr.getValue("priority");
    long priority = 50L;
    if (strPriority != null) priority = (new Long(strPriority)).longValue();

    String classification = attr.getValue("classification");

    m_rule = new ModelRule(name, firingPhase, trigger, start, end, classification, priority);
  }

  /**
   * A new boolop becomes a child of the innermost open boolop, or a top-level fragment of the rule
   * when none is open, and is then pushed so later fragments nest under it until its end tag.
   */
  private void addBoolOpFragment(Attributes attr) {
    BoolFragment boolFragment = new BoolFragment(attr.getValue("boolop"));
    String foreach = attr.getValue("foreach");
    String where = attr.getValue("where");
    String bind = attr.getValue("bind");

    // Foreach and bind are stored only as a pair, and only when both are non-blank; one without
    // the other is ignored.
    if (foreach != null && foreach.trim().length() > 0) {
      if (bind != null && bind.trim().length() > 0) {
        boolFragment.setBind(bind);
        boolFragment.setForeach(foreach);
      }
    }

    // Everywhere is true only for the exact, case-sensitive value everywhere; anything else,
    // including absence, gives false.
    if (where != null && where.trim().length() != 0 && where.equals("everywhere")) {
      boolFragment.setEverywhere(true);
    } else {
      boolFragment.setEverywhere(false);
    }

    if (!m_boolOpStack.empty()) {
      BoolFragment temp = (BoolFragment) m_boolOpStack.peek();
      temp.addFragment(boolFragment);
    }

    if (m_boolOpStack.empty()) {
      m_rule.addBoolFragment(boolFragment);

      // no reason to pop before pushing new because the stack should always be
      // empty in this case.
    }

    m_boolOpStack.push(boolFragment);
  }

  /**
   * Builds a relational comparison of a left and right function/property pair and attaches it to
   * the innermost open boolop.
   */
  private void addFragmentDetails(Attributes attr) {
    RelationalFragment nextFragment = new RelationalFragment();
    String boolop = attr.getValue("boolop");
    // Negation is set only when the boolop attribute equals not, ignoring case.
    if (null != boolop && boolop.equalsIgnoreCase("not")) nextFragment.setNegated(true);
    else nextFragment.setNegated(false);

    nextFragment.setLeftFunc(attr.getValue("func1"));
    nextFragment.setLeftProp(attr.getValue("prop1"));

    nextFragment.setRelationalOperator(attr.getValue("op"));

    nextFragment.setRightFunc(attr.getValue("func2"));
    nextFragment.setRightProp(attr.getValue("prop2"));

    nextFragment.setNullAction(attr.getValue("nullaction"));

    // A fragment must appear inside an open boolop element; Stack.peek throws EmptyStackException
    // when the stack is empty.
    BoolFragment boolFragment = (BoolFragment) m_boolOpStack.peek();
    if (null == boolFragment) {
      log.warn(" Rule Fragment broken for rule " + m_ruleName);
    }

    boolFragment.addFragment(nextFragment);
  }

  public ModelRule getModelRule() {
    return m_rule;
  }

  /**
   * Linear scan returning the index of the first proxy whose getRuleName equals name, or -1 when
   * there is none.
   */
  private int findRule(String name) {
    for (int i = 0; i < m_rulesList.size(); i++) {
      RuleProxy rp = (RuleProxy) m_rulesList.get(i);
      if (name.equals(rp.getRuleName())) {
        return i;
      }
    }

    return -1;
  }

  /**
   * For a rule not yet in the list, the index is the current list size, so with two rules already
   * listed the new one is named outer class plus $r2 and is translated as r2 if a writer exists.
   * For a match, the found index is reused so the new proxy points at the same generated class and
   * no translation happens; either way a proxy is appended to the list and added to the current
   * item.
   */
  private synchronized void makeRule(ModelRule rule, String ruleName)
      throws RuleTranslationException, RuleCompilationException {
    try {
      int index = -1;
      RuleProxy ruleProxy = null;

      if ((index = findRule(ruleName)) < 0) {
        index = m_rulesList.size();
        // The ruleName parameter is overwritten with the generated class name; the proxy's second
        // argument is the rule's own name from m_ruleName.
        ruleName = m_outerClassName + "$r" + index;

        if (m_outputWriter != null) {
          translateRule("r" + index, rule);
        }
        ruleProxy = new RuleProxy(ruleName, m_ruleName, index);
        ruleProxy.setPriority(rule.getPriority());

        m_rulesList.add(ruleProxy);
        m_currentItem.addRule(ruleProxy);
      } else {
        ruleName = m_outerClassName + "$r" + index;
        ruleProxy = new RuleProxy(ruleName, m_ruleName, index);
        ruleProxy.setPriority(rule.getPriority());
        m_rulesList.add(ruleProxy);
        m_currentItem.addRule(ruleProxy);
      }
    } catch (RuleTranslationException rtE) {
      rtE.printStackTrace();
      throw rtE;
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuleTranslationException(e.toString());
    }
  }

  /**
   * Writes the translated rule to m_outputWriter under the short name r plus index; any failure is
   * logged and replaced by a RuleTranslationException naming only the rule, so the original cause
   * is not attached.
   */
  private void translateRule(String ruleName, ModelRule modelRule) throws RuleTranslationException {
    try {
      if (log.isVerboseEnabled()) {
        log.verbose(" Translating Rule " + ruleName);
      }

      RuleTranslator ruleTranslator =
          new RuleTranslator(catalogOrganizationCode, ruleName, modelRule, m_outputWriter);
      ruleTranslator.setPropertyMap(m_propertyMap);
      ruleTranslator.translateRule();
      setResults(ruleTranslator.getResults());
    } catch (Exception transEx) {
      transEx.printStackTrace();
      log.error(" Failed Translating Rule [" + this.m_ruleName + "] Reason: " + transEx.toString());

      throw new RuleTranslationException(" Failed translating rule " + this.m_ruleName);
    }
  }

  private void setResults(Hashtable results) {
    this.results = results;
  }
}
