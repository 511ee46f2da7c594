package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.util.PrioritizedBitSetArray;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

/**
 * This class consists of methods to transform constraints imposed
 * by a configuration into inclusion and exclusion bit matrices and to
 * apply them to the current picks.
 */

public class ConstraintTable {
  private static final YFCLogCategory _cat = YFCLogCategory.instance(ConstraintTable.class);

  private static final int _numberOfRecommendations = 32;

  private HashMap m_siblingMasks = new HashMap();

  private IModelBean m_model=null;
  private long m_startDate = Long.MIN_VALUE;
  private long m_endDate = Long.MAX_VALUE;
  private int m_constraintTableIndex=0;
  private String m_name=null;
  private int m_messageType=0;
  private String m_message=null;
  private int m_size=0;
  private ArrayList m_domain=null;
  private HashMap m_domainMap = new HashMap();
  private ArrayList m_inclusionMatrix = null;
  private ArrayList m_exclusionMatrix = null;
  private ArrayList m_messages=null;
  private ArrayList m_hints=null;
  private int m_domainClasses = 0;
  private HashMap m_isMultiPick = new HashMap();
  private YTimestamp m_configurationDate=null;

  /**
   * Builds the domain, the inclusion matrix and the expanded exclusion matrix
   * for one constraint table of a configurable item.
   *
   * @param model  Model to which the constraint belongs
   * @param item item containing the constraint table
   * @param constraintTableIndex 0 based index of the table on the configurable item
   * @throws ConfiguratorException if the index is out of range
   */
  public ConstraintTable(IModelBean model, IItemBean item, int constraintTableIndex) throws ConfiguratorException {
    ArrayList tableDomain=null;
    ArrayList rows=null;
    HashMap optionClasses = new HashMap();

    m_constraintTableIndex = constraintTableIndex;
    m_model = model;

    // Only the upper bound is checked; a negative index goes straight to the item's getters.
    if (constraintTableIndex >= item.getConstraintTableCount()) {
      throw new ConfiguratorException("Invalid constraint table index");
    }

    m_name=item.getConstraintTableName(constraintTableIndex);
    m_message=item.getConstraintTableMessage(constraintTableIndex);
    m_messageType=item.getConstraintTableMessageType(constraintTableIndex);
    m_size=item.getConstraintTableSize(constraintTableIndex);
    m_inclusionMatrix=item.getConstraintTableInclusions(constraintTableIndex);
    m_startDate = item.getConstraintTableStart(constraintTableIndex);
    m_endDate = item.getConstraintTableEnd(constraintTableIndex);
    rows=item.getConstraintTableExclusions(constraintTableIndex);
    tableDomain=item.getConstraintTableDomain(constraintTableIndex);

    // With an empty domain m_domain stays null and m_domainClasses stays 0; methods that index
    // m_domain then fail when m_size is above zero.
    if (tableDomain.size() > 0) {
      m_domain = new ArrayList(tableDomain.size());
      // Build full component names for the items in the constraint table.
      for (int i=0; i < tableDomain.size(); i++) {
        // Build the name of the item (including its parent)
        String aName = item.getFullName() + "." +(String)tableDomain.get(i);
        IItemBean anItem = m_model.getObject(aName);
        IItemBean parent = m_model.getParentObject(anItem.getId());

        m_domain.add(aName);
        m_domainMap.put(aName,new Integer(i));

        // Counts distinct parent option classes of the domain items; the stored value is only used
        // as a presence marker.
        if (optionClasses.get(parent.getFullName()) == null) {
          optionClasses.put(parent.getFullName(),parent.getFullName());
        }
      }
      m_domainClasses = optionClasses.size();
    }

    // an empty inclusion matrix is treated as no inclusion matrix
    if (m_inclusionMatrix != null && m_inclusionMatrix.size() == 0) {
      m_inclusionMatrix = null;
    }

    // Expansion needs m_domain, m_size and m_model, so it must run after the domain is built.
    m_exclusionMatrix = expand(rows);
  }

  public int getDomainClasses() { return m_domainClasses; }

  /** Set the date used to check item effectivity for recommendations */
  public void setEvaluationTime(YTimestamp t) { m_configurationDate = t;}

  /** Replaces the model used to look up the items of this table */
  public void setModel(IModelBean m) { m_model = m; }

  public IModelBean getModel() { return m_model; }

  public long getStartDate() { return m_startDate; }

  public long getEndDate() { return m_endDate; }

  public int getTableIndex() { return m_constraintTableIndex; }

  public String getName() { return m_name;}

  public int getMessageType() { return m_messageType; }

  private String getStringMessageType() {
    return((m_messageType == 0) ? "suggestion" : ((m_messageType == 1) ? "warning" : "error"));
  }

  public String getMessage() { return m_message; }

  public int getDimensions() { return m_size; }

  /** Get the constraint domain for this table */
  public ArrayList getDomain() { return m_domain; }

  /** Get the inclusion matrix for this table */
  public ArrayList getInclusions() { return m_inclusionMatrix; }

  /** Get the exclusions matrix for this table */
  public ArrayList getExclusions() { return m_exclusionMatrix; }

  /** determine whether an option class is single select (xor) */
  public boolean getIsSingleSelect(IOptionClassBean ocb) {
    // Caches the single select flag per option class name for the life of this table, so later
    // changes to the option class are not seen.
    Boolean ret = (Boolean)m_isMultiPick.get(ocb.getFullName());

    if (ret == null) {
      if(ocb.getIsSingleSelect())
        ret = Boolean.TRUE;
      else
        ret = Boolean.FALSE;

      m_isMultiPick.put(ocb.getFullName(),ret);
    }
    return(ret.booleanValue());
  }

  /** Test to determine whether two tables can be combined (joined).
   */
  public boolean isJoinable(ConstraintTable t) {
    boolean ret = true;

    if (getDimensions() == t.getDimensions()
    && getMessageType() == t.getMessageType()) {
      ArrayList domain = t.getDomain();

      for (int i=0; i < domain.size() && ret; i++) {
        String domainElement = (String)domain.get(i);
        String internalElement = (String)m_domain.get(i);

        if(!domainElement.equals(internalElement))
          ret = false;
      }
    }
    else
      ret = false;
    return(ret);
  }

  /** Append source table into this one.  Table t must be a joinable (isJoinable(t) == true)
   */
  public ConstraintTable join(ConstraintTable t) {
    ArrayList inclusions = t.getInclusions();
    ArrayList exclusions = t.getExclusions();

    if (_cat.isVerboseEnabled()) {
      _cat.verbose("CONSTRAINTS - joining " + getName() + " with " + t.getName());
      if (getInclusions() != null)
        _cat.verbose("CONSTRAINTS -   source " + getName() + " inclusions=" + dump(getInclusions()));
      if (getExclusions() != null)
        _cat.verbose("CONSTRAINTS -   source " + getName() + " exclusions=" + dump(getExclusions()));
      if (t.getInclusions() != null)
        _cat.verbose("CONSTRAINTS -   adding " + t.getName() + " inclusions=" + dump(t.getInclusions()));
      if (t.getExclusions() != null)
        _cat.verbose("CONSTRAINTS -   adding " + t.getName() + " exclusions=" + dump(t.getExclusions()));
    }

    if (exclusions != null) {
      if (m_exclusionMatrix == null) // create a matrix if we do not have one.
        m_exclusionMatrix = new ArrayList();
      for (int i=0; i < exclusions.size(); i++) {
        BitSet newElem = (BitSet)exclusions.get(i);
        boolean found = false;

        // Exclusion rows are merged only on exact equality; a row that is a superset of an
        // existing one is still added.
        for (int j=0; j < m_exclusionMatrix.size() && found == false; j++) {
          BitSet curElem = (BitSet)m_exclusionMatrix.get(j);
          if (curElem.equals(newElem))
            found = true;
        }
        if (!found)
          m_exclusionMatrix.add(newElem);
      }
    }
    if (inclusions != null) {
      if (m_inclusionMatrix == null) // create a matrix if we do not have one
        m_inclusionMatrix = new ArrayList();
      for (int i=0; i < inclusions.size(); i++) {
        BitSet newElem = (BitSet)inclusions.get(i);
        boolean found = false;

        // An inclusion row is dropped when an existing row already contains all its bits, since
        // that row accepts every selection the new one would.
        for (int j=0; j < m_inclusionMatrix.size() && found == false; j++) {
          BitSet curElem = (BitSet)m_inclusionMatrix.get(j);
          BitSet cloned = (BitSet)curElem.clone();
          cloned.or(newElem);
          if (curElem.equals(cloned))
            found = true;
        }
        if (!found)
          m_inclusionMatrix.add(newElem);
      }
    }
    if (_cat.isVerboseEnabled()) {
      if (getInclusions() != null)
        _cat.verbose("CONSTRAINTS -   result " + getName() + " inclusions=" + dump(getInclusions()));
      if (getExclusions() != null)
        _cat.verbose("CONSTRAINTS -   result " + getName() + " exclusions=" + dump(getExclusions()));
      _cat.verbose("CONSTRAINTS - done.");
    }
    return(this);
  }

  private int getConstraintIndex(String itemName) {
    int ret = -1;
    Integer v = (Integer)m_domainMap.get(itemName);
    if (v != null)
      ret = v.intValue();
    return(ret);
  }

  private BitSet getExclusivePickMask(int domainMember) {
    BitSet ret = new BitSet(m_size);
    IItemBean item = getItem(domainMember);
    IOptionClassBean parent = getParentItem(domainMember);

    // Not part of a single select option class, only the member itself
    if (item == null
    ||  parent == null
    || !getIsSingleSelect(parent))
      ret.set(domainMember);
    else {
      // The full mask set here is replaced on the next line, so the result is always the sibling
      // range of the member.
      if (getDomainClasses() == 1) {
        ret.set(0,m_size,true);
      }
      ret = getSiblingMask(domainMember);
    }
    return(ret);
  }

  /**
   * A start or end date of 0 means no limit on that side; m_configurationDate must be set with
   * setEvaluationTime before this runs.
   */
  private BitSet getEntitledMask() {
    ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
    BitSet ret = new BitSet(m_size);
    for (int i=0; i < m_size; i++) {
      IItemBean item = getItem(i);
      try {
        if (item.getEntitlement()
        && (item.getStartDate() == 0 || item.getStartDate() <= m_configurationDate.getTime())
        && (item.getEndDate() == 0 || item.getEndDate() >= m_configurationDate.getTime()))
          ret.set(i);
      }
      catch(Exception badItem) {
        _cat.error("bad item",badItem);
      }
    }
    return(ret);
  }

  /**
   * Get all the siblings of the member identified by 'domainMember', i.e. the
   * domain positions of the children of its parent option class.
   *
   * @param domainMember 0 based index of the element in question
   * @returns BitSet indicating which items are in the same option class as the
   *          element at domainMember.
   */
  private BitSet getSiblingMask(int domainMember) {
    // The mask holds the domain positions of the parent's children; children outside the domain
    // are skipped.
    BitSet ret = new BitSet(m_size);

      IItemBean item = getItem(domainMember);
      IOptionClassBean parent = getParentItem(domainMember);

      if (item != null && parent != null) {
        ArrayList children = parent.getChildren();
        for (int i=0; i < children.size(); i++) {
          IItemBean member = (IItemBean)children.get(i);
          int index = getConstraintIndex(member.getFullName());

          if (index >= 0 && index < m_size)
            ret.set(index);
        }
      }
    return(ret);
  }

  private int getBitCount(BitSet b) {
    return(b.cardinality());
  }

  private IItemBean getItem(String name) {
    IItemBean item=null;

    try {
      item = m_model.getObject(name);
    }
    catch (Exception ce) {
      _cat.error("Bad reference to an item in a constraint table");
    }
    return(item);
  }

  private IItemBean getItem(int domainIndex) {
    IItemBean item=null;
    String memberName = (String)m_domain.get(domainIndex);
    if (memberName != null)
      item = getItem(memberName);
    return(item);
  }

  private IOptionClassBean getParentItem(int domainIndex) {
    IItemBean item = getItem(domainIndex);
    IOptionClassBean ret=null;

    if (item != null) {
      try {
        ret = (IOptionClassBean)m_model.getParentObject(item.getId());
      }
      catch (Exception ce) {
        _cat.error("Couldn't find an item referenced by a constraint table");
      }
    }
    return(ret);
  }

  private void addMessage(String pickName,String message) {
    if (m_messages == null)
      m_messages = new ArrayList();
    for (int i=0; i < m_messages.size(); i++) {
      ItemReference ref = (ItemReference)m_messages.get(i);
      if (ref.getPickName().equals(pickName)
      &&  ref.getMessage().equals(message))
        return; // no duplicates.
    }
    m_messages.add(new ItemReference(pickName,m_name,m_messageType,message));
  }

  private void addHint(String pickName,String message) {
    // Throws when pickName is not in the domain; the item lookup result is not used.
    Integer member =(Integer)(m_domainMap.get(pickName));
    getItem(member.intValue());

      if (m_hints == null)
        m_hints = new ArrayList();
      m_hints.add(new ItemReference(pickName,m_name,m_messageType,message));
  }

  /**
   * Name matching ignores case here, while addMessage matches names exactly.
   */
  private void removeHint(String pickName) {
    if (m_hints != null) {
      for (int i=m_hints.size()-1; i >= 0; i--) {
        ItemReference r = (ItemReference)m_hints.get(i);
        if (r.getPickName().equalsIgnoreCase(pickName))
          m_hints.remove(i);
      }
    }
  }

  /**
   * A selection is valid when at least one inclusion row covers every pick, e.g. picks 0110 pass
   * row 1110 but fail row 0100.
   */
  private boolean isValidSelection(BitSet pickSet) {
    // apply the inclusion filter
    boolean ret=false;
    if (m_inclusionMatrix == null)
      ret = true; // valid by default
    else
      for (int i=0; i < m_inclusionMatrix.size() && !ret; i++) {
        BitSet row = (BitSet)m_inclusionMatrix.get(i);
        BitSet currentPicks = (BitSet)pickSet.clone();

        // Remove inclusions from consideration
        currentPicks.andNot(row);

        // if no other items are selected, all the inclusions are satisfied
        if (getBitCount(currentPicks) == 0)
          ret = true;
      }
    return(ret);
  }

  /**
   * Builds the mask of an exclusion row: for single select option classes
   * only the siblings set in the row are kept, for other option classes the
   * whole row is added.
   */
  private BitSet buildExclusionsMask(BitSet exclusionRow, BitSet picks) {
    BitSet ret = new BitSet(m_size);

    for (int start = 0; start < m_size;) {
      IOptionClassBean parent = getParentItem(start);
      BitSet siblings = getSiblingMask(start);
      int end = lastBit(siblings);

      // For single select classes only the siblings named in the row count; for other classes the
      // whole row is ORed in, which means a row touching any multi select class keeps all its
      // bits.
      if (getIsSingleSelect(parent)) {
        siblings.and(exclusionRow);
        if (getBitCount(siblings) == 0) {
          // set no bit in siblings - don't add to result
        } else
          ret.or(siblings);
      }
      else
        ret.or(exclusionRow);
      start = end + 1;
    }
    return(ret);
  }

  /**
   * Expands an exclusion row into one row for each combination of the bits
   * set within each single select option class.
   *
   * @param rows destination into which all these new rows are appended.<p>
   * @param row source exclusion row.
   * @param begin location within the bitset to start testing for requisites or xors.
   */
  private void expand(ArrayList rows,BitSet row, int begin) {
    // Recursion walks the domain one option class at a time; each single select class with several
    // bits set in the row multiplies the output rows, e.g. two bits in one class and three in
    // another give six rows.
    if (begin < m_size) {
      IOptionClassBean parent = getParentItem(begin);
      BitSet mask = new BitSet(m_size);
      BitSet siblings = getSiblingMask(begin);
      int end = lastBit(siblings);
      int start = begin;

      if (getIsSingleSelect(parent)) {
        BitSet split = (BitSet)row.clone();
        int count = 0;

        // The class's bits are cleared once so that each branch below carries exactly one of them;
        // split is restored after each branch, so the bits outside this class stay as the caller
        // passed them.
        split.clear(start,end+1); // remove this split
        for (int i=start; i <= end; i++) {
          if (row.get(i)) {
            split.set(i);
            expand(rows,split, end + 1);
            split.clear(i); // didn't touch anything else, so this is ok.
            count++;
          }
        }
        // A single select class with no bit in the row adds no branching and the row passes on
        // unchanged.
        if (count == 0) // nothing was set, so this represents no selections
          expand(rows,row, end+1);
      }
      else
        expand(rows,row, end + 1);
    }
    else {
      // Rows are cloned because split is changed again after the recursive call returns.
      rows.add(((BitSet)row.clone()));
    }
  }

  /**
   * Returns null when the item has no exclusion rows, and an empty list when it has rows that are
   * empty; isInvalidSelection and findValidSubsets only check for null.
   */
  private ArrayList expand(ArrayList rows) {
    ArrayList ret = null;
    if (rows != null) {
      ret = new ArrayList();
      if (_cat.isVerboseEnabled())
        _cat.verbose("Expanding exclusion matrix start");
      for (int i=0; i < rows.size(); i++) {
        BitSet row = (BitSet)rows.get(i);

        if (_cat.isVerboseEnabled())
          _cat.verbose("    " + dump(row));
        expand(ret,row,0);
      }
      if (_cat.isVerboseEnabled()) {
        _cat.verbose("  transformed into");
        for (int i=0; i < ret.size(); i++) {
          BitSet row = (BitSet)ret.get(i);

          if (_cat.isVerboseEnabled())
            _cat.verbose("    " + dump(row));
        }
        _cat.verbose("done.");
      }
    }
    return(ret);
  }

  /**
   * A selection is invalid when some exclusion row, after masking, has all its bits picked; an
   * empty mask counts as fully picked because 0 equals 0.
   */
  private boolean isInvalidSelection(BitSet pickSet) {
    boolean ret = false;
    if (m_exclusionMatrix != null) {
      for (int i=0; i < m_exclusionMatrix.size() && !ret; i++) {
        BitSet exrow = (BitSet)m_exclusionMatrix.get(i);
        BitSet row = buildExclusionsMask(exrow,pickSet);
        BitSet currentPicks = (BitSet)pickSet.clone();
        int pickCount=0;
        int rowCount=0;

        // There is a violation if all bits in an exclusion row set are already picked
        currentPicks.and(row);
        rowCount = getBitCount(row);
        pickCount = getBitCount(currentPicks);
        if (rowCount == pickCount)
          return(true);
      }
    }
    return(ret);
  }

  /**
   * Build a comma delimited string of values selected in 'picks'
   */
  private String buildNamesList(BitSet picks) {
    String ret=null;
    for (int i=0; i < m_size; i++) {
      if (picks.get(i)) {
        String pickName = (String)m_domain.get(i);
        IItemBean item = getItem(pickName);

        if (item != null)
          if (ret == null)
            ret=item.getName() + " - " + item.getDescription();
          else
            ret += ", " + item.getName() + " - " + item.getDescription();
      }
    }
    return(ret);
  }

  private String computePickErrors(BitSet picks,int pick) {
    String ret=null;
    for (int i=0; i < m_size; i++) {
      if (pick != i) {
        if (picks.get(i)) {
          String pickName = (String)m_domain.get(i);
          IItemBean item = getItem(pickName);

          if (item != null)
            if (ret == null)
              ret=item.getDescription();
            else
              ret += ", " + item.getDescription();
        }
      }
    }
    return(ret);
  }

  /**
   * Look for all tableDomain items that will generate validation errors if
   * selected, given the current picks.<br>
   *
   * @param picks  BitSet indicating which items in the tableDomain are currently selected.
   * @param state  rules engine state used for logging
   */
   private void doLookAhead(BitSet picks, IState state) {
    for (int i=0; i < m_size; i++) {
      // Only unpicked members are tried: the picks of the member's exclusive group are replaced by
      // the member itself, and the result is checked against the inclusions.
      if (!picks.get(i)) { // if not set, consider setting it.
        BitSet siblings = getExclusivePickMask(i);

        BitSet tempPicks = (BitSet)picks.clone();

        tempPicks.andNot(siblings); // remove those items setting a value
        tempPicks.set(i); // set ith member.

        // For warnings and errors a hint goes on each member whose pick would break the
        // inclusions; for suggestions a hint goes on each member whose pick keeps a valid row and
        // adds something beside the other picks.
        if (m_messageType > 0) {
          if (!isValidSelection(tempPicks)) {
            String pickErrors = computePickErrors(tempPicks,i);

            addHint((String)m_domain.get(i),    // item to address the hint to
                     m_message + " [" + pickErrors + "]");     // message to affix to 'i'
            if (state.getLog() != null) {
              state.log("      Adding " + getStringMessageType() + " message: '" + m_message + "'");
              state.log("       to item: " + (String)m_domain.get(i) + ",");
              state.log("         if following items are selected: " + pickErrors);
            }
          }
        }
        else if (getBitCount(picks) > 0) {
          // don't produce recommendations if you don't have an item picked
          if (m_messageType == 0) {
            if (isValidSelection(tempPicks)) {
              String pickErrors = computePickErrors(tempPicks,i);

              if (pickErrors != null) {
                addHint((String)m_domain.get(i),    // item to address the hint to
                         m_message + " [" + pickErrors + "]");    // message to affix to 'i'
                if (state.getLog() != null) {
                  state.log("      Adding " + getStringMessageType() + " message: '" + m_message + "'");
                  state.log("       to item: " + (String)m_domain.get(i) + ",");
                  state.log("         if following items are selected: " + pickErrors);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Skips exact duplicates and sets already contained in a stored set, so only the largest subsets
   * are kept; an empty set is never added because at least one stored set contains it.
   */
  private void addPicks(PrioritizedBitSetArray pickSubsets, BitSet picks) {
    boolean found = false;

    for (int i=0; i < pickSubsets.size();i++) {
      BitSet contents = (BitSet)pickSubsets.get(i);
      if (contents.equals(picks))
        found = true;
    }
    if (!found) {
      boolean addit = true;
      for (int i=0; i < pickSubsets.size() && addit; i++) {
        BitSet b1 = (BitSet)pickSubsets.get(i);
        BitSet orTest = (BitSet)picks.clone();
        orTest.or(b1);

        if (orTest.equals(b1) || getBitCount(orTest) == 0) // if picks is already represented in b1, do not add it.
          addit=false;
      }
      if (addit) {
          pickSubsets.insert((BitSet)picks.clone());
      }
    }
  }

  /**
   * Attempts to find valid subsets of a set of picks that violates an exclusion
   * row.  It does this by removing individual items of the violated row, recursing
   * until the violation is no longer detected.
   *
   * @param excludedItemIndex dependency source.  This item is never removed from a solution.
   * @param picks  active member picks
   * @param subPickList   structure for building valid subsets of picks
   * @param itemsOfInterest active or implied picks
   */
  private void findValidSubsets(int excludedItemIndex,
                               BitSet picks,
                               PrioritizedBitSetArray subPickList,
                               BitSet itemsOfInterest) {
    // Only the first exclusion row fully covered by the picks is split; each of its bits except
    // the excluded item is removed in turn, recursing until the selection is no longer invalid,
    // and the bit is set again afterwards.
    boolean found = false;
    for (int i=0; i < m_exclusionMatrix.size() && !found; i++) {
      BitSet row = (BitSet)m_exclusionMatrix.get(i);

        BitSet currentPicks = (BitSet)picks.clone();
        int pickCount=0;
        int rowCount=0;
        // There is a violation if all bits in an exclusion row set are already picked
        currentPicks.and(row);
        rowCount = getBitCount(row);
        pickCount = getBitCount(currentPicks);

        if (rowCount == pickCount) {
          BitSet newPicks = (BitSet)picks.clone();

          for (int j=0; j < m_size; j++) {
            if (row.get(j) && j != excludedItemIndex) {
              newPicks.clear(j); // clear bit
              if (isInvalidSelection(newPicks)) {
                findValidSubsets(excludedItemIndex,newPicks, subPickList, itemsOfInterest);
              } else {
                BitSet addSet = (BitSet)newPicks.clone();
                addSet.and(itemsOfInterest);
                addPicks(subPickList,addSet);
              }
            newPicks.set(j); // set bit
            }
          }
          found = true;
        }
    }
  }

  /**
   * Iterates up to the BitSet's capacity, which can be larger than m_size; only set bits are read,
   * and those come from domain positions.
   */
  private void buildItemNames(IListType list, BitSet recommendations) {
    for (int i=0; i < recommendations.size(); i++)
      if (recommendations.get(i)) {
        IItemBean item = getItem(i);

        list.addListValue(item.getFullName());
      }
  }

  /**
   * Builds the mask of the picks together with the items exclusive to each pick.
   */
  private BitSet buildInterestMask(BitSet picks) {
    BitSet ret = (BitSet)picks.clone();
    for (int i=0; i < m_size; i++) {
      if (picks.get(i)) {
        ret.or(getExclusivePickMask(i));
      }
    }
    return(ret);
  }

  /**
   * Builds one subset per mix of picks in the single select classes, using only entitled items,
   * e.g. two entitled picks in one class give two subsets.
   */
  private void expandSubsets(BitSet picks,
                             PrioritizedBitSetArray subPickList,
                             int position,
                             BitSet entitledItems) {
      if (position < m_size) {
        IOptionClassBean parent = getParentItem(position);
        BitSet siblings = getSiblingMask(position);
        int end = lastBit(siblings) + 1;

        if (getIsSingleSelect(parent)) {
          BitSet expandPicks = (BitSet)picks.clone();
          int found=0;

          expandPicks.andNot(siblings); // turn off all relevant siblings
          for (int i=position; i < end; i++) {
            if (entitledItems.get(i) && picks.get(i)) {
              expandPicks.set(i);
              expandSubsets(expandPicks,subPickList,end,entitledItems);
              expandPicks.clear(i);
              found++;
            }
          }
          if (found==0) // no entitled pick in this option class, continue unchanged
            expandSubsets(picks,subPickList,end,entitledItems);
        }
        else
          expandSubsets(picks,subPickList,end,entitledItems);
      }
      else
        addPicks(subPickList,picks);
  }

  /**
   * Depth first search over option classes, building rows from the picks that fit the member; a
   * complete row is kept only when no exclusion row rejects it and it is not already stored.
   */
  private void buildValidRows(int currentIndex,
                              int member,
                              BitSet picks,
                              PrioritizedBitSetArray pickSubsets,
                              BitSet currentRow) {

  if (currentRow == null)
    currentRow = new BitSet(m_size);

  if (currentIndex < m_size) {
    BitSet siblings = getSiblingMask(currentIndex);
    BitSet check = getSiblingMask(currentIndex);
    int end = lastBit(siblings);

    // Check whether any sibling is picked
    check.and(picks);

    if (getBitCount(check) > 0) // found, add set.
    {
        IOptionClassBean parent = getParentItem(currentIndex);
        if (parent != null && getIsSingleSelect(parent)) {
          // The member's own class always contributes the member.
          if (member >= currentIndex && member <= end) {
            currentRow.set(member);
            buildValidRows(end + 1, member, picks, pickSubsets, currentRow);
          } else {
            // An optional class may also contribute nothing, so a row without it is explored too.
            if (parent.getIsRequired() == false)
              buildValidRows(end + 1, member, picks, pickSubsets, currentRow);
            for (int i=currentIndex; i <= end; i++) {
              IItemBean item = getItem(i);
              try {
                // As in getEntitledMask, start and end dates of 0 are treated as unlimited
                // here.
                if (item.getIsViewable()
                    && item.getEntitlement()
                    && (item.getStartDate() == 0 || item.getStartDate() <= m_configurationDate.getTime())
                    && (item.getEndDate() == 0 || item.getEndDate() >= m_configurationDate.getTime())) {
                  currentRow.set(i);
                  buildValidRows(end + 1, member, picks, pickSubsets, currentRow);
                  currentRow.clear(i); // can't destroy soure picks.
                }
              } catch (Exception ex) {
                _cat.error("error handling contraints", ex);
              }
            }
          }
        } else {
          // multi select: continue both with and without the first picked item
          int foundOne = -1;
          for (int i=currentIndex; i <= end && foundOne < 0; i++) {
            if (picks.get(i)) {
              foundOne = i;
            }
          }
          if (foundOne >= 0) {
            currentRow.set(foundOne);
            buildValidRows(foundOne + 1, member, picks, pickSubsets, currentRow);
            currentRow.clear(foundOne); // can't destroy soure picks.
            buildValidRows(foundOne + 1, member, picks, pickSubsets, currentRow);
          } else {
            buildValidRows(end + 1, member, picks, pickSubsets, currentRow);
          }
        }
    } else {
      buildValidRows(end + 1, member, picks, pickSubsets, currentRow);
    }
  } else if (!isInvalidSelection(currentRow)) {
    boolean found = false;

    for (int i=0; i < pickSubsets.size() && !found; i++) {
      BitSet test = (BitSet)pickSubsets.get(i);

      if (test.equals(currentRow))
        found = true;
    }
    if (!found)
      pickSubsets.add(((BitSet)currentRow.clone()));
  }
  }

  /**
   * With inclusions, each row containing the member produces subsets; without them, the search
   * over the picks builds rows.
   */
  private PrioritizedBitSetArray buildValidRows(int member,BitSet picks, BitSet itemsOfInterest) {
    PrioritizedBitSetArray pickSubsets = new PrioritizedBitSetArray(picks);
    BitSet entitledItems = getEntitledMask();

    // Add inclusions to the list
    if (m_inclusionMatrix != null) {
      for (int i=0; i < m_inclusionMatrix.size(); i++) {
        BitSet incItem = (BitSet)m_inclusionMatrix.get(i);

        if (incItem.get(member)) {
          BitSet copy = (BitSet)incItem.clone();

          copy.and(picks);
          if (!isInvalidSelection(copy)) {
            // these are already in the picks list and need to be added to the
            // return value
            BitSet addSet = (BitSet)incItem.clone();
            addSet.and(itemsOfInterest);
            expandSubsets(addSet,pickSubsets,0,entitledItems);
          } else
            findValidSubsets(member,incItem,pickSubsets,itemsOfInterest);
        }
      }
    } else
      buildValidRows(0,member,picks,pickSubsets,null);

    return(pickSubsets);
  }

  /**
   * @param member domain index of the item receiving the recommendations
   * @param recommendations recommended pick sets
   * @param picks active picks
   */
  private void attachRecommendations(int member, ArrayList recommendations, BitSet picks) {
    IItemBean constraintItem = getItem(member);

    try {
      Integer count = constraintItem.getIntegerProperty("_recommendationCount");

      ConfigProperty countProperty = new ConfigProperty("_recommendationCount",
                                                        new Integer(recommendations.size()),
                                                        3);
      ConfigProperty resolvableProperty = new ConfigProperty("_resolvableConstraint","yes",0);
      IListType domainList=null;
      ConfigProperty domainProperty=null;

      // remove current recommendations
      constraintItem.getProperties().remove("_recommendationCount");
      constraintItem.getProperties().remove("_resolvableConstraint");
      constraintItem.getProperties().remove("_recommendationDomain");
      if (count != null && count.intValue() > 0) {
        for (int i=0; i < count.intValue(); i++) {
          constraintItem.getProperties().remove("_recommendation[" + i + "]");
        }
      }

      // create new recommendations
      countProperty.setTransient();
      constraintItem.set(countProperty);

      resolvableProperty.setTransient();
      constraintItem.set(resolvableProperty);

      for (int i=0; i < recommendations.size(); i++) {
        BitSet currentRecommendation = (BitSet)recommendations.get(i);
        IListType pickIdList = (IListType)OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IListType");
        ConfigProperty propRecommendation =
            new ConfigProperty("_recommendation[" + i + "]",pickIdList,2);

        pickIdList.setListName("_recommendation[" + i + "]");

        buildItemNames(pickIdList,currentRecommendation);
        propRecommendation.setTransient();
        constraintItem.set(propRecommendation);
      }

      // Add the domain
      domainList = (IListType)OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IListType");
      domainProperty = new ConfigProperty("_recommendationDomain",domainList,2);
      domainList.setListName("_recommendationDomain");
      buildItemNames(domainList,picks);

      domainProperty.setTransient();
      constraintItem.set(domainProperty);

    }
    catch(Exception e) {
        _cat.error("error handling contraints" , e);
    }
  }

  /**
   * Keeps only subsets containing the member, at most _numberOfRecommendations of them, in the
   * array's order.
   */
  private ArrayList filterSubsets(int member,PrioritizedBitSetArray subPickList) {
    ArrayList ret = new ArrayList();
    int ndiscardedCount =0;

    for (int i=0; i < subPickList.size(); i++) {
      BitSet b = (BitSet)subPickList.get(i);

      if (b.get(member)) {
        ret.add(b);

        if (ret.size() == _numberOfRecommendations)
          return(ret);
      }
    }

    return(ret);
  }

  private int applyInclusionsMatrix(BitSet picks,IState state) {
      int errorCount=0;
      BitSet results=new BitSet(m_size);

      // apply the inclusion filter
      if (m_inclusionMatrix != null) {
          if (isValidSelection(picks))
                // selection matches a valid row
                doLookAhead(picks,state);
          else {
                if (m_messageType > 0) { // print error if supposed to
                  String pickErrors = buildNamesList(picks);
                  BitSet errors=null;

                        for (int i=0; i < m_size; i++) {
                          if (picks.get(i)) {
                            addMessage(getParentItem(i).getFullName(),   // item to address the error to
                                     m_message);         // message to affix to 'i'
                            addHint((String)m_domain.get(i),    // item to address the hint to
                                     pickErrors);     // message to affix to 'i'
                            if (state.getLog() != null) {
                              state.log("      Adding " + getStringMessageType() + " message: '" + m_message + "'");
                              state.log("       to item: " + (String)m_domain.get(i) + ",");
                              state.log("         if following items are selected: " + pickErrors);
                            }
                            errorCount++;
                          }
                        }
                }
                else {
                  doLookAhead(picks,state);
                }
            }
          }
          else if (m_messageType == 0) { // no inclusions were defined, place a message alert
            if (m_exclusionMatrix != null && m_exclusionMatrix.size() > 0) {
                for (int i=0; i < m_size; i++) {
                    addHint((String)m_domain.get(i), // item to place the alert
                                            ""                               // No message
                                            );
						if (state.getLog() != null) {
						    state.log("      Adding " + getStringMessageType() + " message: '" + m_message + "'");
						    state.log("       to item: " + (String)m_domain.get(i));
						}
					}
            }
        }
        return(errorCount);
    }

  /**
   * Applies the exclusion matrix to the picks.  A fully picked row produces
   * errors (or clears hints for suggestions); a row missing one pick produces
   * hints for the remaining item (or clears its hints for suggestions).
   */
  private int applyExclusionsMatrix(BitSet picks, IState state) {
    int errorCount=0;

    if (m_exclusionMatrix != null) {
        for (int i=0; i < m_exclusionMatrix.size(); i++) {
            BitSet row = (BitSet)m_exclusionMatrix.get(i);
            BitSet currentPicks = (BitSet)picks.clone();
            int pickCount=0;
            int rowCount=0;

            // There is a violation if all bits in an exclusion row set are already picked
            currentPicks.and(row);
            rowCount = getBitCount(row);
            pickCount = getBitCount(currentPicks);

            // Each fully picked exclusion row counts one error per picked member for warnings and
            // errors, while for suggestions it clears those members' hints.
            if (rowCount == pickCount) { // row must not be set
                for (int j=0; j < m_size; j++) {
                    if (currentPicks.get(j)) {
                        if (m_messageType > 0) {
                          String pickErrors = buildNamesList(picks);

                          addMessage(getParentItem(j).getFullName(),    // item to address the alert
                             m_message + " [" + pickErrors + "]");       // message to affix to 'j'

                          addHint((String)m_domain.get(j),    // item to address the hint to
                                   pickErrors);     // message to affix to 'j'
                          if (state.getLog() != null) {
                            state.log("      Adding " + getStringMessageType() + " message: '" + m_message + "'");
                            state.log("       to item: " + (String)m_domain.get(j) + ",");
                            state.log("         if following items are selected: " + pickErrors);
                          }
                          errorCount++;
                        }
                        else { // clear all the hints in this row.
                            removeHint((String)m_domain.get(j));
                            if (state.getLog() != null) {
                              state.log("      Removing all messages from item: " + (String)m_domain.get(j));
                            }
                        }
                    }
                }
            }
            else if (pickCount + 1 == rowCount) { // one pick remains to fill row
                for (int j=0; j < m_size; j++) {
                    if (!currentPicks.get(j)) { // only unset bits are relavent
                        if (row.get(j)) {       // only set bits in the row are relevant
                          String pickErrors = buildNamesList(currentPicks);

                          if (m_messageType > 0) {
                            addHint((String)m_domain.get(j),    // item to address the hit
                                      pickErrors);           // message to affix to 'j'
                            if (state.getLog() != null) {
                              state.log("      Adding " + getStringMessageType() + " message: '" + m_message + "'");
                              state.log("       to item: " + (String)m_domain.get(j) + ",");
                              state.log("         if following items are selected: " + pickErrors);
                            }
                          }
                          else {
                            removeHint((String)m_domain.get(j));
                            if (state.getLog() != null) {
                              state.log("      Removing all messages from item: " + (String)m_domain.get(j));
                            }
                          }
                        }
                    }
                }
            }
        }
    }

    return(errorCount);
  }

  private BitSet buildPicks(ArrayList pickedItems) {
    BitSet ret = new BitSet(m_size);
    for (int i=0; i < pickedItems.size(); i++) {
        int index=0;
        String name = (String)pickedItems.get(i);

        // Names outside the domain are ignored.
        if ((index = getConstraintIndex(name)) >= 0 && index < m_size) {
            ret.set(index);
        }
    }
    return(ret);
  }

  /**
   * Process the constraint against the active picks.
   *
   * @param pickedItems full item names of the picked items
   * @param state rules engine state used for logging
   * @return number of errors found
   */
  public int perform(ArrayList pickedItems,IState state) {
    BitSet picks = buildPicks(pickedItems);
    BitSet results = null;
    ArrayList ret = null;
    long time = System.currentTimeMillis();
    int errorCount=0;

    // Messages and hints are reset for each run, so the getters return only this run's results, or
    // null when none were produced.
    m_messages=null;
    m_hints=null;

    if (state.getLog() != null) {
      state.log("    Applying constraint '" + m_name + "'");
    }

    if (_cat.isVerboseEnabled()) {
      _cat.verbose("Performing constraints '" + m_name + "' begin");
      _cat.verbose("  appplying inclusions");
    }
    errorCount = applyInclusionsMatrix(picks,state);

    if (_cat.isVerboseEnabled())
      _cat.verbose("  appplying exclusions");
    errorCount += applyExclusionsMatrix(picks,state);
    time = System.currentTimeMillis() - time;

    if (_cat.isVerboseEnabled())
      _cat.verbose("Performing constraints '" + m_name + "' done.  [took=" + time + "]");

    if (state.getLog() != null)
      state.log("took " + time + "ms.");

    return(errorCount);
  }

  /**
   * Attach recommendations for a given item index.
   * @param pickedItems user selected full item names
   * @param name full name of the item to be attached with recommendations
   */
  public void resolve(ArrayList pickedItems,String name, IState state) {
    int index = getConstraintIndex(name);
    long time = System.currentTimeMillis();
    int recommendationCount=0;
    BitSet picks=null;

    if (index >= 0) {
      if (_cat.isVerboseEnabled())
        _cat.verbose("Resolving '" + m_name + "' begin");

      picks = buildPicks(pickedItems);
      IItemBean constraintItem = getItem(index);

      // Recommendations are attached only when the item's constraint type does not exceed this
      // table's message type.
      if (constraintItem != null && constraintItem.getConstraintType() <= m_messageType) {
        PrioritizedBitSetArray validRows=null;
        ArrayList releventRecommendations=null;
        BitSet itemsOfInterest=buildInterestMask(picks);

          validRows = buildValidRows(index,picks,itemsOfInterest);

        if (_cat.isVerboseEnabled())
          _cat.verbose("    " + index + " validRows=" + dump(validRows));

        releventRecommendations = filterSubsets(index,validRows);

          if (_cat.isVerboseEnabled())
            _cat.verbose("    " + index + " filteredRows=" + dump(releventRecommendations));
        attachRecommendations(index,releventRecommendations,picks);
      }
      time = System.currentTimeMillis() - time;

      if (_cat.isVerboseEnabled())
        _cat.verbose("Resolving '" + m_name + "' done.  [took=" + time + "]");
      if (state.getLog() != null) {
        state.log("    Resolving '" + m_name + "'");
        state.log("took " + time + "ms.");
      }
    }
  }

  /**
   * Returns a list of <ItemReference> objects representing errors associated
   * with parent items.
   */
  public ArrayList getMessages() {
    return(m_messages);
  }

  /**
   * Returns a list of <ItemReference> objects representing hints associated
   * with the items of the domain.
   */
  public ArrayList getHints() {
    return(m_hints);
  }

  // ------------------------ dumping methods.

  private String dump(List pickList) {
    StringBuffer output = new StringBuffer("{\n");
    for (int i=0; i < pickList.size(); i++) {
      BitSet b1 = (BitSet)pickList.get(i);

      output.append("    " + dump(b1) + "\n");
    }
    output.append("}");
    return(output.toString());
  }

  private String dump(BitSet b1) {
    StringBuffer ret = new StringBuffer();

    for (int i=0; i < m_size; i++) {
      if (b1.get(i))
        ret.append("1");
      else
        ret.append("0");
    }
    return(ret.toString());
  }

  /**
   * Returns the highest set index below m_size, or -1 when the mask has no bit set there; callers
   * step past an option class with end + 1, so an empty sibling mask makes the scan advance by one
   * position.
   */
  private int lastBit(BitSet mask) {
    int ret = -1;

    for (int i=m_size-1; i >=0 && ret < 0; i--)
      if (mask.get(i))
        ret = i;
    return(ret);
  }

}
