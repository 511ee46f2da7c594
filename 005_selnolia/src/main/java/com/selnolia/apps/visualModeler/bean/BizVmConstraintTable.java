/*
 * Compiles a table rule into a constraint table of bit rows. The constructor first collects the
 * domain: the display paths of the choosable children of each column's option class, with each
 * name mapped to its position. It then turns each rule row into a BitSet over that domain, filing
 * compatible rows as inclusions and incompatible rows as exclusions. The output methods write the
 * domain names and each row as a line of 0/1 digits whose positions match the domain order. Every
 * item lookup and display-path build goes through the ICompileContext given to the constructor, so
 * the no-argument constructor leaves lookups unusable.
 */
package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizPropValue;
import com.selnolia.api.apps.visualModeler.IBizTableRule;
import com.selnolia.api.apps.visualModeler.IBizVmConstraintTable;
import com.selnolia.api.apps.visualModeler.ICompileContext;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.InvalidBizobjException;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.apps.visualModeler.util.UtilityFunctions;
import com.selnolia.bean.simple.TableRuleBean;
import com.selnolia.bean.simple.TableRuleCellDataBean;
import com.selnolia.bean.simple.TableRuleColumnBean;
import com.selnolia.bean.simple.TableRuleColumnChildBean;
import com.selnolia.bean.simple.TableRuleColumnListBean;
import com.selnolia.bean.simple.TableRuleRowChildBean;
import com.selnolia.dcm.core.SelnoliaContext;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class BizVmConstraintTable implements IBizVmConstraintTable {
  private static final Logger log = Logger.getLogger(BizVmConstraintTable.class);

  private HashMap m_domainItemMap = new HashMap();

  private TableRuleBean m_tableRule = null;

  /**
   * Source of every item lookup in getItemObject; it is null when the no-argument constructor is
   * used.
   */
  ICompileContext m_context = null;

  /**
   * Domain names in index order, so position n here is bit n in every row and line n of
   * domainOutput.
   */
  private ArrayList      m_domainItems = new ArrayList();
  /**
   * Reverse map from domain name to its Integer index, filled in step with m_domainItems.
   */
  private HashMap        m_domain = new HashMap();
  /**
   * One option class per table column, in column-list order; expandRow reads it by column
   * position, so a row may not have more column children than this list has entries.
   */
  private ArrayList      m_optionClassList = null;
  /**
   * Number of domain names, which is also the number of digits written per row.
   */
  private int            m_dimension = 0;
  /**
   * Counts every row of the rule, compatible or not; getIsValidTable requires it to be above zero.
   */
  private int            m_constraintRows = 0;
  /**
   * Each entry is a BitSet for one compatible row; m_exclusions holds the incompatible ones the
   * same way.
   */
  private ArrayList      m_inclusions = new ArrayList();
  private ArrayList      m_exclusions = new ArrayList();
  private static final String INDENT_STRING = "    ";

  private Timestamp startDate = null;
  private Timestamp endDate = null;

  public BizVmConstraintTable() {
  }

  /**
   * If getDomainNames finds no names it returns null and nothing is stored, so m_tableRule stays
   * null and the dimension stays 0. For a domain of [A, B, C], the indexes are A=0, B=1, C=2 and
   * the dimension is 3.
   */
  public BizVmConstraintTable(TableRuleBean tableRule,ICompileContext cc) throws ICCException {
    int i;

    m_context = cc;

    ArrayList domain = getDomainNames(tableRule);
    Iterator rowIterator = tableRule.getTableRuleRowChildIterator();

    int compatibleRows = 0;
    int incompatibleRows = 0;

    if (domain != null) {
      m_tableRule = tableRule;
      startDate = tableRule.getStartDate();
      endDate = tableRule.getEndDate();

      // The column list is restored again here, separately from the restore inside getDomainNames.
      m_optionClassList = buildOptionClassList(m_tableRule.getTableRuleKey());

      for (i = 0; i < domain.size(); ++i) {
        String anItem = (String) domain.get(i);
        m_domainItems.add(anItem);
        m_domain.put(anItem,new Integer(i));
      }

      m_dimension = domain.size();

      while (rowIterator.hasNext()) {
        TableRuleRowChildBean trrcb = (TableRuleRowChildBean)rowIterator.next();
        m_constraintRows++;

        if (trrcb.getCompatible()) {
          compatibleRows++;
          handleRow(m_inclusions,trrcb);
        } else {
          incompatibleRows++;
          handleRow(m_exclusions,trrcb);
        }
      }
    }
  }

  private IBizItem getItemObject(Long itemId) throws ICCException {
    IBizItem ret;

    ret = m_context.getDomainItem(itemId);
    return ret;
  }

  /**
   * When no date is set, the current time is returned, so two calls can give different strings;
   * getEndDateAsString behaves the same way.
   */
  public String getStartDateAsString() {
    if (null != startDate)
      return startDate.toString();

    return new Date().toString(); 
  }

  public String getEndDateAsString() {
    if (null != endDate)
      return endDate.toString();

    return new Date().toString(); 
  }

  /**
   * A table counts as valid only with at least one domain name and at least one row.
   */
  public boolean getIsValidTable() {
    if ((m_dimension > 0) && (m_constraintRows > 0))
      return true;

    return false;
  }

  public boolean getHasInclusionsTable() {
    if (m_inclusions.size() > 0)
      return true;

    return false;
  }

  public boolean getHasExclusionsTable() {
    if (m_exclusions.size() > 0)
      return true;

    return false;
  }

  /**
   * A null type is written back to the rule bean as 0 before being returned, so this getter
   * changes the bean.
   */
  public int getMessageType() throws ICCException {
    Long messageType;

    messageType = m_tableRule.getErrorMessageType();
    if (messageType == null)
      m_tableRule.setErrorMessageType(new Long(0));

    return m_tableRule.getErrorMessageType().intValue();
  }

  /**
   * A null or all-whitespace message is replaced with the default resource string, and that string
   * is stored back on the rule.
   */
  public String getMessage() throws ICCException {
    String message;

    message = m_tableRule.getErrorMessage();
    if (message != null)
      message = message.trim();

    if ((message == null) ||
        (message.length() <= 0)) {

      message = UtilityFunctions.lookupVMResString(
        "CONSTRAINT_TABLE_DEFAULT_MESSAGE");

      m_tableRule.setErrorMessage(message);
    }

    return message;
  }

  public String getName() {
    return m_tableRule.getName();
  }

  /**
   * Writes one XML-escaped name per line in index order, which is the order the bit columns use.
   */
  public void domainOutput(StringBuffer outBuffer,int aIndent) {
    int i;
    String key;

    for (i = 0; i < m_domainItems.size(); ++i) {
      key = (String)m_domainItems.get(i);
      key = XMLUtils.escapeXML(key);
      outBuffer.append(getIndentation(aIndent)).append(key).append("\n");
    }
  }

  /**
   * Writes one line per inclusion row. With a dimension of 4 and bits {0, 2} set, the line is the
   * indentation followed by "1010".
   */
  public void inclusionsOutput(StringBuffer outBuffer,int aIndent) {
    int i,j;
    BitSet bits;
    int v;

    for (i = 0; i < m_inclusions.size(); ++i) {
      bits = (BitSet)m_inclusions.get(i);
      outBuffer.append(getIndentation(aIndent));
      for (j = 0; j < m_dimension; ++j) {
        v = 0;
        if (bits.get(j)) v = 1;
        outBuffer.append(v);
      }
      outBuffer.append("\n");
    }
  }

  public void exclusionsOutput(StringBuffer outBuffer,int aIndent) {
    int i,j;
    BitSet bits;
    int v;

    for (i = 0; i < m_exclusions.size(); ++i) {
      bits = (BitSet)m_exclusions.get(i);
      outBuffer.append(getIndentation(aIndent));
      for (j = 0; j < m_dimension; ++j) {
        v = 0;
        if (bits.get(j)) v = 1;
        outBuffer.append(v);
      }
      outBuffer.append("\n");
    }
  }

  public int getDimension() {
    return m_dimension;
  }

  /**
   * Returns -1 for a name outside the domain; the expandRow callers log such names and set no bit.
   */
  public int getDomainIndex(String name) {
    Integer id = null;

    if ((id = (Integer)m_domain.get(name)) == null)
      return -1;

    return id;
  }

  /**
   * Builds the map once and caches it as a context attribute, so later calls reuse it. The
   * properties file lists control classes under "controls", separated by commas. Each class's
   * ".jsp" value becomes a key whose value is "true" if its ".behavior" contains "single" and
   * "false" otherwise. Any exception is discarded, and the map built so far, or null, is returned
   * without being cached.
   */
  private synchronized HashMap getControlMap() {
    HashMap ret = null;

    try {
      SelnoliaContext context = SelnoliaContext.getContext();

      if ((ret = (HashMap)context.getAttribute(
        "com.selnolia.apps.visualModeler.controlTypes")) == null) {

        String fileName;
        Properties props;
        InputStream propsStream;
        String controlClasses = null;

        fileName = context.adjustFileName(
          "WEB-INF/properties/controls.properties");

        props = new Properties();
        propsStream = new FileInputStream(fileName);

        ret = new HashMap();

        props.load(propsStream);
        if ((controlClasses = props.getProperty("controls")) != null) {
          StringTokenizer st = new StringTokenizer(controlClasses,",");
          while (st.hasMoreElements()) {
            String controlClass = st.nextToken();
            String controlName = props.getProperty(controlClass + ".jsp");
            String behavior = props.getProperty(controlClass + ".behavior");

            if ((behavior != null) &&
              (behavior.indexOf("single") >= 0))
              ret.put(controlName,"true");
            else
              ret.put(controlName,"false");
          }
        }

        context.setAttribute(
          "com.selnolia.apps.visualModeler.controlTypes",
          ret);

      }
    } catch (Exception e) {
    }

    return ret;
  }

  /**
   * The control defaults to radio when the item has no "UI: CONTROL" value or the lookup throws.
   * The method returns true only when that control maps to "false" (no single behavior), and false
   * for a control missing from the map.
   */
  private boolean isMultiSelectItem(IBizItem item) {
    HashMap controlMap = getControlMap();
    String value = "controls/radio.jsp";
    String type = null;

    try {
      IBizPropValue val = item.getPropValue("UI: CONTROL");

      if ((val != null) &&
        (val.getVal() != null))

        value = val.getVal();

    } catch (ICCException ie) {
      value = "controls/radio.jsp";
    }

    if ((type = (String)controlMap.get(value)) != null)
      return type.equalsIgnoreCase("false");

    return false;
  }

  /**
   * Builds exactly one BitSet per rule row: for every column it sets the bit of every cell's item,
   * whatever the column's control type. A cell whose display path is not in the domain is logged
   * and leaves no bit.
   */
  private void expandRow(ArrayList resultArray,ArrayList columnChildren)
    throws ICCException {

    int i,id;
    TableRuleColumnChildBean trcc;
    TableRuleCellDataBean trcdb;
    IBizItem optionClass;
    BitSet currentRow = new BitSet(m_dimension);

    for (i = 0; i < columnChildren.size(); ++i) {
      trcc = (TableRuleColumnChildBean)columnChildren.get(i);
      optionClass = (IBizItem)m_optionClassList.get(i);

      Iterator j = trcc.getTableRuleCellDataIterator();

      Long itemId = trcc.getItemKey();
      IBizItem item = getItemObject(itemId);
      String itemPath = getDisplayPath(item, trcc.getItemPath());

      while (j.hasNext()) {

	trcdb = (TableRuleCellDataBean)j.next();

        IBizItem pickableItem = getItemObject(trcdb.getItemKey());
        String name = getDisplayPath(pickableItem,
                                     trcdb.getItemPath());
        id = getDomainIndex(name);

        if (id != -1)
          currentRow.set(id);
        else
          log.error("Got invalid domain member: " + name);
      }
    }

    resultArray.add(currentRow);
  }

  /**
   * Builds rows recursively, column by column, starting at column i. In a multi-select column all
   * cells set bits in the same row. In any other column each cell branches into its own copy of
   * the row, so two such columns holding {a, b} and {c, d} give the rows {a,c}, {a,d}, {b,c} and
   * {b,d}. A row is added once i passes the last column.
   */
  private void expandRow(ArrayList resultArray,
    BitSet currentRow,ArrayList columnChildren,int i) throws ICCException {

    int count,id;
    BitSet newSet;
    TableRuleColumnChildBean trcc;
    TableRuleCellDataBean trcdb;
    IBizItem optionClass;

    if (i >= columnChildren.size()) {
      resultArray.add(currentRow);
    } else {
      trcc = (TableRuleColumnChildBean)columnChildren.get(i);
      optionClass = (IBizItem)m_optionClassList.get(i);

      if (isMultiSelectItem(optionClass)) {
        Iterator j = trcc.getTableRuleCellDataIterator();

        Long itemId = trcc.getItemKey();
        IBizItem item = getItemObject(itemId);
        String itemPath = getDisplayPath(item, trcc.getItemPath());

        while (j.hasNext()) {

	  trcdb = (TableRuleCellDataBean)j.next();

          IBizItem pickableItem = getItemObject(trcdb.getItemKey());
          String name = getDisplayPath(pickableItem,
                                       trcdb.getItemPath());
          id = getDomainIndex(name);

          if (id != -1)
            currentRow.set(id);
          else
            log.error("Got invalid domain member: " + name);
        }

        expandRow(resultArray,currentRow,columnChildren,i + 1);
      } else {
        Iterator j = trcc.getTableRuleCellDataIterator();
        count = 0;

        Long itemId = trcc.getItemKey();
        IBizItem item = getItemObject(itemId);
        String itemPath = getDisplayPath(item, trcc.getItemPath());

        while (j.hasNext()) {

  	  trcdb = (TableRuleCellDataBean)j.next();

          IBizItem pickableItem = getItemObject(trcdb.getItemKey());
          String name = getDisplayPath(pickableItem,
                trcdb.getItemPath());
          id = getDomainIndex(name);

          // The clone keeps bits set in one branch out of sibling branches that share the same
          // prefix.
          newSet = (BitSet)currentRow.clone();

          if (id != -1)
            newSet.set(id);
          else
            log.error("Got invalid domain member: " + name);

          expandRow(resultArray,newSet,columnChildren,i + 1);
          ++count;
        }

        // A single-select column with no cells passes the row on unchanged rather than dropping
        // it.
        if (count == 0)
          expandRow(resultArray,currentRow,columnChildren,i + 1);
      }
    }
  }

  /**
   * Copies the row's column children into a list so expandRow can pair each one with the option
   * class at the same position.
   */
  private void handleRow(ArrayList resultArray,TableRuleRowChildBean trrcb)
    throws ICCException {

    Iterator i = trrcb.getTableRuleColumnChildIterator();
    TableRuleColumnChildBean trcc;
    ArrayList columnChildren = new ArrayList();

    while (i.hasNext()) {
      trcc = (TableRuleColumnChildBean)i.next();
      columnChildren.add(trcc);
    }

    expandRow(resultArray,columnChildren);
  }

  /**
   * Restores every column record whose TableRuleKey matches tableKey, and wraps an
   * InvalidBizobjException in an ICCException after printing its stack trace.
   */
  private TableRuleColumnListBean restoreColumnList(Long tableKey) 
    throws ICCException{

    TableRuleColumnListBean colList = (TableRuleColumnListBean)
      OMWrapper.getObjectByName("com.selnolia.bean.simple.TableRuleColumnListBean");

    IDsQuery query = QueryHelper.newWhereClause("TableRuleKey",
      3,
      tableKey);

    try {
      DataContext dc = new DataContext();
      dc.setMaxResults(-1);
      colList.restore(dc,query);

      return colList;
    } catch (InvalidBizobjException e) {
      e.printStackTrace();
      throw new ICCException(e.getMessage());
    }
  }

  /**
   * Resolves each column's item key to its option class, keeping the column-list order that
   * expandRow relies on.
   */
  private ArrayList buildOptionClassList(Long tableKey) throws ICCException{
    TableRuleColumnListBean trclb = restoreColumnList(tableKey);
    TableRuleColumnBean trcb;
    IBizItem optionClass;
    ArrayList ret;

    ret = new ArrayList();
    for (Iterator i = trclb.getIterator();
      i.hasNext();) {

      trcb = (TableRuleColumnBean)i.next();
      optionClass = getItemObject(trcb.getItemKey());        
      ret.add(optionClass);
    }

    return ret;
  }

  /**
   * For each column, asks the option class for its choosable children under the column's item path
   * and adds each child's display path to the domain. Returns null instead of an empty list, which
   * the constructor treats as no table.
   */
  private ArrayList getDomainNames(TableRuleBean trb) throws ICCException {
    IBizTableRule tr = (IBizTableRule)OMWrapper.getObject(IBizTableRule.class,trb);
    ArrayList childItems;
    IBizItem pickableItem;
    ArrayList ret = new ArrayList();

    TableRuleColumnListBean tblColumnList = restoreColumnList(trb.getTableRuleKey());
    IBizItem optionClass;
    TableRuleColumnBean trcb;

    Iterator i = tblColumnList.getIterator();
    for (int j, count = 0; i.hasNext(); ++count) {
      trcb = (TableRuleColumnBean)i.next();

      optionClass = getItemObject(trcb.getItemKey());        

      childItems = optionClass.getChildren();
      String itemPath = trcb.getItemPath();
      Long itemId = trcb.getItemKey();

      // Because && binds tighter than ||, this branch is taken when the path starts with a dot or
      // when the item key is null; every other case calls upgrade on the rule first.
      if (
	(itemPath != null) && 
	(itemPath.length() > 0) && 
 	itemPath.startsWith(".") || 
      (itemId == null)) {

        IBizItem item = getItemObject(itemId);
        itemPath = getDisplayPath(item, trcb.getItemPath());
      } else {
        tr.upgrade();
        IBizItem item = getItemObject(itemId);
        itemPath = getDisplayPath(item, trcb.getItemPath());
      }

      // get the choosable children under this Option Class.
      childItems = optionClass.resolveAndGetChildOIsOCsAndMSAs(trcb.getItemPath());

      if (childItems != null) {
        for (j = 0;
          j < childItems.size(); ++j) {

          pickableItem = (IBizItem)childItems.get(j);
	  String path = getDisplayPath(pickableItem,pickableItem.getIdPath());
	  ret.add(path);
        }
      }
    }
    if (ret.size() == 0) ret = null;

    return ret;
  }

  /**
   * Strips one leading and one trailing dot, looks up each dot-separated token as an item id, and
   * joins their relative paths, then appends thisItem's relative path. For example, ".12.34."
   * gives "rel(12).rel(34).rel(thisItem)". A non-numeric token ends the call with an ICCException.
   */
  private String getDisplayPath(IBizItem thisItem, String idPath)
    throws ICCException {
    String displayPath = new String();
    IBizItem item =null;

    String temp = idPath;
    if (temp.startsWith(".")) {
      temp = temp.substring(1);
    }

    if (temp.endsWith(".")) {
      temp = temp.substring(0, temp.length() - 1);
    }

    // get the display path where change  ids to display names
    StringTokenizer stk = new StringTokenizer(temp, ".");
    String token = null;

    while (stk.hasMoreTokens()) {
      token = stk.nextToken();

      try {
        item = getItemObject(new Long(token));

        if(displayPath.length() > 0) { 
	  displayPath = displayPath + "." + getRelativePath(item);

        } else { 
          displayPath = getRelativePath(item);
        }
      } catch(NumberFormatException n) {
        throw new ICCException(n);
      }
    }
    // An empty id path means there is no prefix, so only the item's own relative path is returned,
    // with no leading dot.
    if (temp.length() == 0) {
      displayPath = getRelativePath(thisItem);
    } else {
      displayPath = displayPath + "." + getRelativePath(thisItem);
    }
    return displayPath;
  }

  /**
   * Drops the first segment, the root name, from the full path: "Root.Sub.Item" becomes
   * "Sub.Item", and a root item gives "".
   */
  private String getRelativePath(IBizItem item) throws ICCException {
    String path = getPath(item);
    if(path.indexOf(".") == -1){
      return "";
    }
    return path.substring(path.indexOf(".") + 1);
  }

  /**
   * Walks up through the parent ids until it reaches a parent id of -1, joining item names from
   * the root down with dots.
   */
  private String getPath(IBizItem item) throws ICCException {
    String path;

    if (item.getParentId().longValue() == -1) {
      path = item.getItemName();
    } else {
      IBizItem parent = getItemObject(item.getParentId());
      path = getPath(parent) + "." + item.getItemName();
    }

    return path;
  }

  /**
   * Returns four spaces per level, or an empty string when indent is zero or negative.
   */
  private String getIndentation(int indent) {
    int i;
    StringBuffer sb = new StringBuffer();

    for (i = 0; i < indent; ++i)
      sb.append(INDENT_STRING);

    return sb.toString();
  }
}
