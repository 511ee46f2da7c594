/*
 * Builds and caches an in-memory index of model groups, and answers tree-view queries for a
 * group's children. buildModelGroupTree loads every model group once, files each one under its
 * parent key in m_MGTree and under its own key in m_MGBeans, and keeps m_MGCount in step; a root
 * group is created first if the store is empty. Listing methods read that index and wrap beans as
 * tree-view entities, and only the item-listing methods also query child models, OCSAs and OISAs
 * from the store. updateMGTree deletes and renames children in the store and then patches the
 * index, so one instance stays usable for the rest of the request that holds it.
 */
package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.apps.appUtils.FormattingUtilities;
import com.selnolia.api.apps.appUtils.LocaleNameHelper;
import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.appservices.productService.TreeViewEntity;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.InvalidBizobjException;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.visualModeler.presentation.TVMGAttachReference;
import com.selnolia.apps.visualModeler.presentation.TVMGCopyDest;
import com.selnolia.apps.visualModeler.presentation.TVModelCopyDest;
import com.selnolia.apps.visualModeler.presentation.TVOCSACopyDest;
import com.selnolia.apps.visualModeler.presentation.TVOISACopyDest;
import com.selnolia.apps.visualModeler.presentation.TreeViewModelGroup;
import com.selnolia.apps.visualModeler.presentation.TreeViewModelNoChildren;
import com.selnolia.apps.visualModeler.presentation.TreeViewOCSANoChildren;
import com.selnolia.apps.visualModeler.presentation.TreeViewOISANoChildren;
import com.selnolia.bean.simple.IAccModelGroups;
import com.selnolia.bean.simple.IRdLocaleNameDataList;
import com.selnolia.bean.simple.LocaleNameDataBean;
import com.selnolia.bean.simple.ModelGroupsBean;
import com.selnolia.bean.simple.ModelGroupsListBean;
import com.selnolia.bean.simple.ModelSubGroupBean;
import com.selnolia.bean.simple.ModelSubGroupListBean;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaSession;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/** In-memory tree of model groups, keyed by parent model group key.
 */
public class ModelGroupTree implements Serializable
{

	/**
	 * Orders tree-view entities by display name, ignoring case; used for the item lists here and
	 * for sortTreeViewEntities.
	 */
	class CompareItems implements Comparator {
		public int compare(Object obj1, Object obj2) {
			String item1 = ((TreeViewEntity)obj1).getName();
			String item2 = ((TreeViewEntity)obj2).getName();
			return item1.compareToIgnoreCase(item2);
		}
	}

    // Variables
	private Hashtable m_MGTree = null;
	/**
	 * Maps each model group's model key to its bean, for direct lookup by getModelGroup; m_MGTree
	 * maps a parent key to a Vector of that parent's child beans, with -1 as the parent key of
	 * top-level groups.
	 */
	private Hashtable m_MGBeans = null;
	/**
	 * Number of beans filed in m_MGTree; insertModelGroup raises it and deleteChild lowers it, so
	 * it stays equal to the sum of the child vector sizes.
	 */
	private int m_MGCount = 0;
    private static final Logger log = Logger.getLogger(ModelGroupTree.class);

    // Constructors
	private ModelGroupTree() throws ICCException
	{
		// The index is filled at construction, so every instance handed out by getInstance is
		// already loaded.
		buildModelGroupTree();
	}

	// instance method
	//
	public static final ModelGroupTree getInstance() throws ICCException
	{
		// One tree is shared per request through a request attribute, so repeated calls in the
		// same request reuse the loaded index and see each other's inserts and deletes.
		SelnoliaRequest cr = SelnoliaRequest.getCurrentRequest();
		ModelGroupTree ret = null;

		// With no current request, nothing is cached and each call loads the whole model group
		// list again.
		if (cr == null) {
			ret = new ModelGroupTree();
		} else {
			ret = (ModelGroupTree)cr.getAttribute("com.selnolia.apps.visualModeler.util.ModelGroupTree.currentTree");

			if (ret == null) {
				ret = new ModelGroupTree();
				cr.setAttribute("com.selnolia.apps.visualModeler.util.ModelGroupTree.currentTree", ret);
			}
		}
		return ret;
	}


	/**
	 * Replaces both maps with new ones before loading, so if the restore throws, the instance is
	 * left with empty maps rather than stale ones.
	 */
	private void buildModelGroupTree() throws ICCException
	{
		m_MGTree = new Hashtable();
		m_MGBeans = new Hashtable();

		ModelGroupsListBean mglBean = (ModelGroupsListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelGroupsListBean");
		try {
            DataContext dc = new DataContext();
            // A negative maximum is passed so that the restore is not capped and the whole model
            // group list comes back.
            dc.setMaxResults(-1);
			mglBean.restore(dc, null);

			// Is this the first time that the application is loaded?
			// If yes then create the root model group
			if (mglBean.getCount() == 0) {
				// The returned root is not used; the call is made for its effect of creating the
				// root group, after which the list is restored again so the new group is indexed.
				IBizModelGroup mgBean = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class);
				// Calling getRootModelGroup creates them the
				// root Model Group
				IBizModelGroup root = mgBean.getRootModelGroup();
				dc = new DataContext();
			    dc.setMaxResults(-1);
				mglBean.restore(dc, null);
			}
		} catch (InvalidBizobjException e) {
			throw new ICCException(e);
		}

		ListIterator li = mglBean.getIterator();
		Vector childMGVector = new Vector();
		// Starting at -1 means a leading run of top-level groups fills the first vector directly;
		// if the first bean has another parent, an empty vector is filed under -1 and adds nothing
		// to the count.
		Long parentKey = new Long(-1);
		Long currentParentKey = null;
		ModelGroupsBean mgBean = null;
		m_MGCount = 0;

		// Groups only runs of consecutive beans with the same parent key, so the restored list
		// must come back ordered by parent key; a run is filed when the parent key changes.
		// Example: parents -1, -1, 5, 5, 7 give -1 to two beans, 5 to two and 7 to one, with a
		// count of 5.
		while (li.hasNext()) {
			mgBean = (ModelGroupsBean)li.next();
			m_MGBeans.put(mgBean.getModelKey(), mgBean);
			currentParentKey = mgBean.getParentKey();

			if (currentParentKey.equals(parentKey)) {
				childMGVector.addElement(mgBean);
			} else {
				m_MGTree.put(parentKey, childMGVector);
				m_MGCount += childMGVector.size();
                childMGVector = new Vector();
				childMGVector.addElement(mgBean);
				parentKey = currentParentKey;
			}
		}
		// The last run is never closed inside the loop, so it is filed here.
		if (childMGVector.size() > 0) {
			m_MGTree.put(parentKey, childMGVector);
			m_MGCount += childMGVector.size();
		}
	}

	public Integer getCount()
	{
		return new Integer(m_MGCount);
	}

	/**
	 * Returns the cached vector itself, not a copy, so callers that change it change the index.
	 */
	public Vector getChildVector(Long parentKey)
	{
		if (m_MGTree == null) return null;
		return (Vector) m_MGTree.get(parentKey);
	}

	/**
	 * Wraps only the beans of model type 0 under the parent as copy destinations; it returns null
	 * when the parent has no vector, but an empty list when the vector holds no type-0 beans.
	 */
	public ArrayList getChildMGs(Long parentKey, String type) throws ICCException
	{
        if (m_MGTree == null) return null;

        Vector v = (Vector) m_MGTree.get(parentKey);

        if (v == null || v.size() < 1)  return null;

        ModelGroupsBean mgb = null;
        IBizModelGroup mg = null;
        TVMGCopyDest tvmgcd = null;

        ArrayList tvmgcds = new ArrayList(v.size());
        Enumeration e = v.elements();
        for(; e.hasMoreElements();) {
            mgb = (ModelGroupsBean) e.nextElement();
            // Type 0 marks a model group; other types found in the vector are skipped.
            if( mgb.getModelType().intValue() == 0 ) {
                mg = (IBizModelGroup)OMWrapper.getObject(IBizModelGroup.class);
                mg.setModelGroupBean(mgb);
                tvmgcd = new TVMGCopyDest(mg);
                tvmgcd.setSourceType(type);
                tvmgcds.add(tvmgcd);
            }
        }
        return tvmgcds;
	}

	/**Retrieve child Model Groups, Models and OCSAs in Model Group*/
	public ArrayList getChildMGsModelsAndOCSAs(Long parentKey, String type) throws ICCException
	{
	    if (m_MGTree == null) return null;
	    ArrayList mgs = getChildMGs(parentKey, type);
	    ArrayList tves = new ArrayList();

		ModelSubGroupListBean msglBean = (ModelSubGroupListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelSubGroupListBean");
// Only retrieve models, OCSAs and OISAs
	    ArrayList queryElements = new ArrayList();
	    List values = new ArrayList();
	    // The type values are passed as strings, one per wanted type, and are matched together by
	    // a single clause.
	    values.add(new Long(1).toString());
	    values.add(new Long(2).toString());
	    values.add(new Long(3).toString());
		IDsQuery query = QueryHelper.newWhereClause("ModelType", 3, values);
		queryElements.add(query);
// // Specify the parent
	    query = QueryHelper.newWhereClause("ParentKey", 3, parentKey);
	    queryElements.add(query);
// Only retrieve children and sub-groups of Model Groups
	    query = QueryHelper.newWhereClause("ItemParentKey", 3, new Long(-1));
	    queryElements.add(query);
	    query = QueryHelper.joinWhereClauses(0, queryElements);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		msglBean.restore(dc, query);

// Hashtable containing the latest version of each model in the current sub-group
		Hashtable ht = ModelRepository.pruneOldVersions(msglBean);
		Long key = null;
		Object o = null;
		TVModelCopyDest temp;
		TVOCSACopyDest temp1;
		ModelSubGroupBean child = null;
		for(Enumeration keys = ht.keys(); keys.hasMoreElements(); ) {
			key = (Long)keys.nextElement();
			child = (ModelSubGroupBean)ht.get(key);
			// Type 3 rows are fetched by the query, but only types 1 and 2 get wrapped here, so
			// OISAs never appear in this result.
			if( child.getModelType().intValue() == 1 ) {
				temp = new TVModelCopyDest(( IBizItem ) OMWrapper.getObject( IBizItem.class, child.getItemKey() ));
			    temp.setSourceType(type);
				o = temp;
			} else if( child.getModelType().intValue() == 2 ) {
				temp1 = new TVOCSACopyDest(( IBizItem ) OMWrapper.getObject( IBizItem.class, child.getItemKey() ));
			    temp1.setSourceType(type);
				o = temp1;
			}

			if( o != null ) {
				tves.add(o);
			}
			// Reset on each pass so that a row of an unhandled type does not add the previous
			// row's entity again.
			o = null;
		}

		// getChildMGs returns null for a parent with no group vector, so a new list is made here
		// to hold the items.
		if( mgs == null ) {
		    mgs = new ArrayList(tves.size());
		}
		mgs.addAll(tves);

		return mgs;
	}

	/**Retrieve child model groups, models, OCSAs and OISAs in model group*/
	public ArrayList getChildMGsAndRootItems(Long parentKey, String type) throws ICCException
	{
		if (m_MGTree == null) return null;
		ArrayList mgs = getChildMGs(parentKey, type);
	    ArrayList tves = new ArrayList();
// Only retrieve models, OCSAs and OISAs
		ModelSubGroupListBean msglBean = (ModelSubGroupListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelSubGroupListBean");
    ArrayList queryElements = new ArrayList();
    List values = new ArrayList();
    values.add(new Long(1).toString());
    values.add(new Long(2).toString());
    values.add(new Long(3).toString());
    IDsQuery query = QueryHelper.newWhereClause("ModelType", 3, values);
    queryElements.add(query);
// // Specify the parent
    query = QueryHelper.newWhereClause("ParentKey", 3, parentKey);
    queryElements.add(query);
// Only retrieve children and sub-groups of Model Groups
    query = QueryHelper.newWhereClause("ItemParentKey", 3, new Long(-1));
    queryElements.add(query);
    query = QueryHelper.joinWhereClauses(0, queryElements);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		msglBean.restore(dc, query);

// Hashtable containing the latest version of each model in the current sub-group
		Hashtable ht = ModelRepository.pruneOldVersions(msglBean);
		Long key = null;
		Object o = null;
		TVModelCopyDest temp;
		TVOCSACopyDest temp1;
		TVOISACopyDest temp2;
		ModelSubGroupBean child = null;
		for(Enumeration keys = ht.keys(); keys.hasMoreElements(); ) {
			key = (Long)keys.nextElement();
			child = (ModelSubGroupBean)ht.get(key);
			if( child.getModelType().intValue() == 1 ) {
				temp = new TVModelCopyDest(( IBizItem ) OMWrapper.getObject( IBizItem.class, child.getItemKey() ));
		    temp.setSourceType(type);
				o = temp;
			} else if( child.getModelType().intValue() == 2 ) {
				temp1 = new TVOCSACopyDest(( IBizItem ) OMWrapper.getObject( IBizItem.class, child.getItemKey() ));
		    temp1.setSourceType(type);
				o = temp1;
			} else if( child.getModelType().intValue() == 3 ) {
				temp2 = new TVOISACopyDest(( IBizItem ) OMWrapper.getObject( IBizItem.class, child.getItemKey() ));
		    temp2.setSourceType(type);
				o = temp2;
			}

			if( o != null ) {
				tves.add(o);
			}
			// Cleared on each pass so that a row of another type cannot re-add the last entity.
			o = null;
		}

		if( mgs == null ) {
		    mgs = new ArrayList(tves.size());
		}
		mgs.addAll(tves);

		return mgs;
	}

	/**
	 * Wraps the parent's child groups sorted by name, or returns null when the parent has none.
	 */
	public ArrayList getChildren(Long parentKey) throws ICCException
	{
		if (m_MGTree == null) return null;

		Vector v = (Vector)m_MGTree.get(parentKey);
		return getModelGroupTreeViewEntities(v);
	}

	public ArrayList getTopLevelEntities() throws ICCException
	{
		if (m_MGTree == null) return null;

		// Top-level groups are those filed under parent key -1.
		Vector v = (Vector)m_MGTree.get(new Long(-1));
		return getModelGroupTreeViewEntities(v);
	}

    /**
     * Unlike getTopLevelEntities, these copy destinations keep the vector's order and are not
     * sorted.
     */
    public ArrayList getTopLevelCopyDestEntities(String sourceType) throws ICCException
    {
        if (m_MGTree == null) return null;

        Vector v = (Vector)m_MGTree.get(new Long(-1));
        return getModelGroupEPEntities(v, sourceType);
    }

    public ArrayList getTopLevelAttachReferenceEntities(String parentType) throws ICCException
    {
        if (m_MGTree == null) return null;

        Vector v = (Vector)m_MGTree.get(new Long(-1));
        return getModelGroupAttachReferenceEntities(v, parentType);
    }


	public IBizModelGroup getMG(Long ID) throws ICCException
	{
			return (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class, ID);
	}

	/**
	 * Clearing first drops the old map contents; buildModelGroupTree then installs new maps and
	 * also resets the bean map and the count.
	 */
	public void reloadModelGroupTree() throws ICCException
	{
		m_MGTree.clear();
		buildModelGroupTree();
	}

	// Returns a single list: models first, then OCSAs, then OISAs,
	// each part sorted by name
	public ArrayList getLatestVersionsOfMGsModelsAndSubassemblies(IBizModelGroup mg) throws ICCException
	{
		// Each child goes into one bucket by type 1, 2 or 3, and each bucket is sorted on its own
		// before being appended, so the order by type wins over the order by name; children of any
		// other type are dropped.
		ArrayList ret = new ArrayList();
		ArrayList retModel = new ArrayList();
		ArrayList retOCG = new ArrayList();
		ArrayList retOIG = new ArrayList();

		// This call returns only one version of each model
		ArrayList children = mg.getModelsAndSubassemblies();

		for (int i=0; i < children.size(); i++) {
			IBizModel child = (IBizModel) children.get(i);
			// The tree node wraps the model's root item rather than the model, so names compared
			// by CompareItems are those of the root items.
			IBizItem item = (IBizItem) (Object) child.getRootItem();

			if (child.getType().longValue() == 1L) {
				retModel.add(new TreeViewModelNoChildren(item));
			} else if (child.getType().longValue() == 2L) {
				retOCG.add(new TreeViewOCSANoChildren(item));
			} else if (child.getType().longValue() == 3L) {
				retOIG.add(new TreeViewOISANoChildren(item));
			}
		}

		if (retModel != null) {
	            Collections.sort(retModel, new CompareItems());
		    	ret.addAll(retModel);
		}

		if (retOCG != null) {
	            Collections.sort(retOCG, new CompareItems());
		    	ret.addAll(retOCG);
		}

		if( retOIG != null ) {
			Collections.sort(retOIG, new CompareItems());
			ret.addAll(retOIG);
		}

		return ret;
	}

	/**
	 * Returns null for a missing or empty vector; otherwise returns one TreeViewModelGroup per
	 * bean, ordered by name.
	 */
	private ArrayList getModelGroupTreeViewEntities(Vector v) throws ICCException
	{
		ModelGroupsBean mgb = null;
		IBizModelGroup mg = null;
		TreeViewModelGroup tvmg = null;

		if (v == null || v.size() < 1) {
			return null;
		}

		// The vector is copied before sorting so that the cached child vector in m_MGTree keeps
		// its load order.
		List modelGroupList = new ArrayList(v);

		Collections.sort(modelGroupList, new ModelGroupComparator());
		ArrayList tvmgs = new ArrayList(v.size());
		Iterator iter = modelGroupList.iterator();

		while (iter.hasNext()) {
			mgb = (ModelGroupsBean) iter.next();
			mg = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class);
			mg.setModelGroupBean(mgb);
			tvmg = new TreeViewModelGroup(mg);
			tvmgs.add(tvmg);
		}
		return tvmgs;
	}

	/**
	 * Orders model group beans by name, case-sensitively, unlike CompareItems, so upper-case names
	 * sort before lower-case ones.
	 */
	class ModelGroupComparator implements Comparator {

		public int compare(Object arg0, Object arg1) {
			ModelGroupsBean mg1 = (ModelGroupsBean) arg0;
			ModelGroupsBean mg2 = (ModelGroupsBean) arg1;

			return mg1.getName().compareTo(mg2.getName());
		}
	}

	/**
	 * Wraps every bean in the vector as a copy destination tagged with the source type, in vector
	 * order, or returns null for a missing or empty vector.
	 */
	private ArrayList getModelGroupEPEntities(Vector v, String sourceType) throws ICCException
	{
		ModelGroupsBean mgb = null;
		IBizModelGroup mg = null;
		TVMGCopyDest tvmgcd = null;

		if (v == null || v.size() < 1)
			return null;

		ArrayList tvmgcds = new ArrayList(v.size());
		Enumeration e = v.elements();
		for(; e.hasMoreElements();) {
			mgb = (ModelGroupsBean) e.nextElement();
			mg = (IBizModelGroup)OMWrapper.getObject(IBizModelGroup.class);
			mg.setModelGroupBean(mgb);
			tvmgcd = new TVMGCopyDest(mg);
			tvmgcd.setSourceType(sourceType);
			tvmgcds.add(tvmgcd);
		}

		return tvmgcds;
	}

	/**
	 * Same shape as getModelGroupEPEntities, but builds attach-reference nodes tagged with the
	 * parent type.
	 */
	private ArrayList getModelGroupAttachReferenceEntities(Vector v, String parentType) throws ICCException
	{
		ModelGroupsBean mgb = null;
		IBizModelGroup mg = null;
		TVMGAttachReference tvmgar = null;

		if (v == null || v.size() < 1)
			return null;

		ArrayList tvmgars = new ArrayList(v.size());
		Enumeration e = v.elements();
		for(; e.hasMoreElements();) {
			mgb = (ModelGroupsBean) e.nextElement();
			mg = (IBizModelGroup)OMWrapper.getObject(IBizModelGroup.class);
			mg.setModelGroupBean(mgb);
			tvmgar = new TVMGAttachReference(mg);
			tvmgar.setParentType(parentType);
			tvmgars.add(tvmgar);
		}

		return tvmgars;
	}

	/**
	 * Looks only in the cache; a key not loaded or inserted since the last build gives null.
	 */
	public ModelGroupsBean getModelGroup(Long ID)
	{
		return (ModelGroupsBean) m_MGBeans.get(ID);
	}

	/**
	 * Updates the cache only and writes nothing to the store. There is no duplicate check, so
	 * inserting the same key twice lists it twice under its parent and counts it twice.
	 */
	public void insertModelGroup(IAccModelGroups mgBean) throws ICCException
	{
		if (mgBean != null) {
			Long parentKey = mgBean.getParentKey();
			Vector childVec = getChildVector(parentKey);

			// A parent with no children yet gets a new vector, so a group added under a leaf
			// becomes reachable through getChildVector.
			if (childVec == null) {
				childVec = new Vector();
				m_MGTree.put(parentKey, childVec);
			}
			childVec.addElement(mgBean);
			m_MGBeans.put(mgBean.getModelKey(), mgBean);
			++m_MGCount;
		}
	}

	private ModelRepository getModelRepository() throws ICCException
	{
		SelnoliaSession s = SelnoliaSession.getCurrentSession();
		return ModelRepository.getInstance();
	}

	/**
	 * Deletion runs before the rename, so a group that is both renamed and deleted in one request
	 * is deleted first. Each flag takes effect only when its value is exactly "1".
	 */
	public void updateMGTree(SelnoliaRequest request, Long mgKey) throws ICCException
	{
		String deleteFlag = request.getParameter("deleteFlag");
		if (deleteFlag != null && deleteFlag.equals("1")) {
			String seqList = request.getParameter("Sequence");
			// Sequence lists the keys of the children to keep; any current child whose key is
			// missing from it is deleted.
			ArrayList keepArrayList = FormattingUtilities.cvtToLongArrayList(seqList);
			pruneChildren(request, keepArrayList, mgKey);
		}

		String nameFlag = request.getParameter("nameFlag");
		String descFlag = request.getParameter("descFlag");
		if ((nameFlag != null && nameFlag.equals("1")) ||
				(descFlag != null && descFlag.equals("1"))) {
			updateGeneralInfo(request, mgKey);
		}
	}

	/**
	 * Name and description are both taken from the request and saved together, even when only one
	 * of the flags was set.
	 */
	private void updateGeneralInfo(SelnoliaRequest request, Long mgKey) throws ICCException
	{
		IBizModelGroup mg = (IBizModelGroup)OMWrapper.getObject(IBizModelGroup.class, mgKey);

		mg.setName(request.getParameter("Name"));
		mg.setDescription(request.getParameter("Description"));
		mg.update();

		Long parentKey = mg.getParentId();
		// After the store update, the matching bean in the parent's cached vector is patched so
		// that later listings show the new name without a reload.
		Vector childVec = getChildVector(parentKey);
		ModelGroupsBean tmp = null;

		for(int i=0; i < childVec.size(); i++) {
			tmp = (ModelGroupsBean)childVec.get(i);
			if (tmp.getModelKey().equals(mgKey)) {
				tmp.setName(mg.getName());
				tmp.setDescription(mg.getDescription());
				return;
			}
		}
	}

	/**
	 * Reads all children of the group of every type, keeps one entry per key after pruning old
	 * versions, and deletes each entry whose model key is not in the keep list. Example: children
	 * 10, 11 and 12 with a keep list of 10 and 12 delete only 11.
	 */
	private void pruneChildren(SelnoliaRequest request, ArrayList keepArrayList, Long mgKey) throws ICCException
	{
		ModelSubGroupListBean msglBean = getModelGroupsChildren(mgKey);
		Hashtable h = ModelRepository.pruneOldVersions(msglBean);
		ModelRepository mr = getModelRepository();

		Long msgKey = null;
		ModelSubGroupBean msgBean = null;

		for(Enumeration e = h.elements(); e.hasMoreElements(); ) {
			msgBean = (ModelSubGroupBean)e.nextElement();
			msgKey = msgBean.getModelKey();
			if (!keepArrayList.contains(msgKey)) {
				deleteChild(request, msgBean, mr);
			}
		}
	}

	/**
	 * Combines two queries under the same parent: the model groups (type 0) as they are, and the
	 * models, OCSAs and OISAs pruned to their latest versions. The result is keyed by model key,
	 * and groups are put in last, so a group replaces any item that has the same key.
	 */
	public static Hashtable getLatestVersionsOfModelGroupsChildren(Long mgKey) throws ICCException
	{
		ModelSubGroupListBean msglBean = (ModelSubGroupListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelSubGroupListBean");
		ModelSubGroupListBean msglBean1 = (ModelSubGroupListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelSubGroupListBean");
        IDsQuery query = QueryHelper.newWhereClause("ModelType", 3, new Long(0));
		query = QueryHelper.addWhereClause(query, 0, "ParentKey", 3, mgKey);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		// The same DataContext is reused for the second restore.
		msglBean1.restore(dc, query);

		// Containing all models, OCSAs and OISAs
        ArrayList queryElements = new ArrayList();
        List values = new ArrayList();

        values.add(new Long(1).toString());
        values.add(new Long(2).toString());
        values.add(new Long(3).toString());
        query = QueryHelper.newWhereClause("ModelType", 3, values);
        queryElements.add(query);
        // Specify the parent
        query = QueryHelper.newWhereClause("ParentKey", 3, mgKey);
        queryElements.add(query);
        // Only retrieve children and sub-groups of Model Groups
        query = QueryHelper.newWhereClause("ItemParentKey", 3, new Long(-1));
        queryElements.add(query);
        query = QueryHelper.joinWhereClauses(0, queryElements);
		msglBean.restore(dc, query);

		Hashtable ht = ModelRepository.pruneOldVersions(msglBean);
		ListIterator li = msglBean1.getIterator();
		ModelSubGroupBean msgBean = null;
		while (li.hasNext()) {
			msgBean = (ModelSubGroupBean)li.next();
			ht.put(msgBean.getModelKey(), msgBean);
		}
		return ht;
	}

	/**
	 * Fetches every child row under the parent with no type filter, so groups and all item
	 * versions both come back.
	 */
	private ModelSubGroupListBean getModelGroupsChildren(Long mgKey) throws ICCException
	{
		ModelSubGroupListBean msglBean = (ModelSubGroupListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelSubGroupListBean");
		IDsQuery query = QueryHelper.newWhereClause("ParentKey", 3, mgKey);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		msglBean.restore(dc, query);

		return msglBean;
	}

	/**
	 * Entries with a type above 0 are models or subassemblies, and the rest are model groups. A
	 * model's per-locale files are removed before the model itself, and any exception there stops
	 * the deletion with the model left in place.
	 */
	private void deleteChild(SelnoliaRequest request, ModelSubGroupBean msgBean, ModelRepository mr) throws ICCException
	{

		if (msgBean.getModelType() > 0L) {
			IBizModel model = (IBizModel)OMWrapper.getObject(IBizModel.class, msgBean.getModelKey());
			try{

            	// delete flat model files
            	// use the model resource bean to retrieve all available locales
            	// then use the locale to construct the multi-locale file name
            	// in turn delete those file one by one
            	IRdLocaleNameDataList aLocaleNameDataListBean = LocaleNameHelper.getNameListBean();
              // One file path is built per configured locale; a file that does not exist is only
              // logged, and a failed file deletion is logged but does not stop the loop.
              ListIterator listitr = aLocaleNameDataListBean.getIterator();
			  while(listitr.hasNext())
			  {
            	  LocaleNameDataBean aLocaleNameDataBean = (LocaleNameDataBean)listitr.next();
                  String Locale_Name = aLocaleNameDataBean.getDisplayName();
                  String Locale_Code = aLocaleNameDataBean.getLocaleName();
            	  String modelFile = FilePathConstructor.getModelFilePath(model, Locale_Code);
                  File file = new File(modelFile);
                  if( file.exists() )
                  {
                      	if( file.delete() )
            		        log.debug("Success in deleting model file>" + modelFile);
            		    else
            		        log.error("Failure in deleting model file>" + modelFile);
                  }
                  else
			        log.debug("Non-existed model file>" + modelFile);
			   }
			}catch(Exception cce) {
				throw new ICCException("Cannot delete the model file(s)",cce);
			}

         // if no exception thrown, delete the bizobj
			if( model.delete() == 0 ) {
				if (mr!=null) mr.remove(msgBean.getItemKey());
	        }
		} else {
			IBizModelGroup mg = (IBizModelGroup)OMWrapper.getObject(IBizModelGroup.class, msgBean.getModelKey());
			// Only a successful delete updates the cache: the group is removed from its parent's
			// vector, the count is lowered by one and its bean entry is dropped. The method
			// returns at the first match.
			if (mg.delete() == 0 && m_MGTree != null) {
	            Vector childVec = getChildVector(msgBean.getParentKey());
				ModelGroupsBean mgBean = null;
				int size = childVec.size();
				for(int i=0; i < size ; i++) {
					mgBean = (ModelGroupsBean)childVec.get(i);
					if (mgBean.getModelKey().equals(msgBean.getModelKey())) {
						childVec.remove(i);
						--m_MGCount;
				        m_MGBeans.remove(mgBean.getModelKey());
						return;
					}
				}
				// When the group is not found in its parent's vector, only its bean entry is
				// removed and the count stays unchanged.
				m_MGBeans.remove(msgBean.getModelKey());
			}
		}
	}

	/**
	 * Sorts the caller's list in place by name, ignoring case; a null list is left alone.
	 */
	public void sortTreeViewEntities(ArrayList tves) 
	{
		if( tves != null ) {
			Collections.sort(tves, new CompareItems());
		}
	}
}
