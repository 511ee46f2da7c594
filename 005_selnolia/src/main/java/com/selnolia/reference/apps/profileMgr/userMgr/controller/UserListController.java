/*
 * Searches, sorts and displays a paged list of users, optionally limited to one partner. Request
 * parameters are read into fields only once per controller instance. The built query, the sort
 * field and the partner key are kept in the session under keys derived from "UserList.ListQuery",
 * so later requests can reuse the query or flip the sort direction. restoreAndCacheList calls
 * initiateSearch, which reads the parameters first. It then fetches the light-weight user list and
 * stores it in the session under getListKey. routeToJSP then joins each listed user's function
 * labels into a "UserFunctions" request attribute before calling callJSP.
 */
package com.selnolia.reference.apps.profileMgr.userMgr.controller;

import com.selnolia.api.apps.profileMgr.partnerMgr.IPartnerAssignments;
import com.selnolia.api.apps.profileMgr.partnerMgr.IPartnerMgrAPI;
import com.selnolia.api.apps.profileMgr.userMgr.IUserMgrAPI;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.IDataList;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.dataservices.SortDefinition;
import com.selnolia.api.dispatchAuthorization.EntitlementFactory;
import com.selnolia.api.dispatchAuthorization.UserFunction;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.bean.simple.IAccLightWeightUserList;
import com.selnolia.bean.simple.IAccUserXFunctionList;
import com.selnolia.bean.simple.IDataLightWeightUserList;
import com.selnolia.bean.simple.IRdLightWeightUser;
import com.selnolia.bean.simple.IRdLightWeightUserList;
import com.selnolia.bean.simple.IRdUserXFunction;
import com.selnolia.dcm.authentication.User;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.reference.apps.profileMgr.partnerMgr.controller.PartnerListDisplayController;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.ResourceBundle;
import java.util.Vector;

/** This class is responsible for searching and displaying the list of users **/

public class UserListController  
extends PartnerListDisplayController 
{


    /**
     * Sets the parameters related to the sort and search operation in the request
     * from the copies kept in the controller.
     **/
    protected void setSearchListAttributes()
    {
        // Echoes the controller's current values back to the page; restoreAndCacheList calls it
        // after defaulting the sort, so the page sees the sort field and direction actually used.
        request.setAttribute("sortIndex",     sortByField);
        request.setAttribute("ascending",     ascending);
        request.setAttribute("SEARCH_FIELD",    searchField);
        request.setAttribute("SEARCH_FIELD_VALUE",searchFieldValue);
    }


    /**
     * Gets the parameters related to the sort operation from request and keeps
     * the copy in the controller.
     **/
     protected void getSearchListAttributes() throws ICCException 
     {
            // The flag makes this a one-time read: doControllerSpecificProcessing and
            // initiateSearch both call it, and the later call must not overwrite values already
            // set.
            if (flag == true){
		            searchField  = request.getParameter("AppQuery_SearchField");
                    searchFieldValue = request.getParameter("AppQuery_SearchFieldValue");
		            sortByField  = request.getParameter("sortIndex");
		            String asc   = request.getParameter("ascending");
                    actionType   = request.getParameter("ACTION_TYPE");

                    // Trimming means a value of only spaces becomes empty and is then skipped by
                    // the filter check in initiateSearch.
                    if (searchFieldValue != null)
                        searchFieldValue = searchFieldValue.trim();

		            // The field keeps its value when the parameter is absent; Boolean's String
		            // constructor gives true only for "true", ignoring case.
		            if (asc != null)
		                ascending = new Boolean(asc);

                    /**
                    * Now get the partner key from the request
                    */
                    partnerKey = request.getParameter("PartnerKey");

                    // Only a partner key passed directly in the request sets this; one derived
                    // from a group key or from the current user does not, and routeToJSP uses it
                    // to decide whether to load user functions.
                    if( (partnerKey != null) && (partnerKey.trim().length()!=0) )
                        partnerKeyInScope = true;

                    //derive the partner key from the group key when only a group key is passed

                    String groupKey = request.getParameter("GroupKey");
                    // The group key is used only when no partner key was given; it must parse as a
                    // Long, and the partner key comes from the partner manager.
                    if(groupKey != null && !groupKey.trim().equals("") &&
                       (partnerKey==null || partnerKey.trim().equals("")) )
                    {
                        IPartnerMgrAPI partnerMgrAPI = (IPartnerMgrAPI)OMWrapper.getObject( IPartnerMgrAPI.class );
                        Long lPartnerKey = partnerMgrAPI.getPartnerKeyForGroupKey(new Long(groupKey));
                        partnerKey = lPartnerKey.toString();
                    }
                    /**
                     * The partner key may/maynot be available in the request.
                     * If the request type is SysUserData, grab the User object for the
                     * logged in user and get hold of the partner key from there
                     */
                    if(partnerKey == null || partnerKey.trim().equals(""))
                    {
                        try
                        {
                            // For SysUserData requests with no partner key, the logged-in user's
                            // own partner key is used.
                            if(request.getMessageType().equals("SysUserData"))
                            {
                                User user = User.getCurrentUser();
                                partnerKey = user.getPartnerKey().toString();
                            }
                        }catch(ICCException icce){}
                    }


                    flag = false;
                }
     }

     /**
      * Initiate the search operation. Construct the input query to initiate the search.
      * return : IDsQuery
      **/
    protected IDsQuery initiateSearch() throws ICCException
    {
        boolean prepareNewQuery = false;

        //restore the query and partnerKey from the Cache
        IDsQuery cachedQuery  = getDsQueryFromCache("UserList.ListQuery");
        // The session map is replaced by a new one whenever a new query is built, and
        // restoreAndCacheList stores it back.
        queryCache   = (HashMap)session.getAttribute(CACHE_QUERY_DATA_KEY);

        getSearchListAttributes ();
        // Partner key that the cached query was built for, compared below with the request's key.
        String pKey = getPartnerKeyFromCache("UserList.ListQuery");

        //new query is called for
        //There are no cached Queries
        if ((cachedQuery == null) || (queryCache == null)||( actionType != null && (actionType.equals("MINI_SEARCH") || actionType.equals("SHOW_ALL") )))
            prepareNewQuery = true;

        //the partnerKey may be present in the Request. Pick it up from there

        if(partnerKey != null && !partnerKey.trim().equals(""))
        {
            //Does this partnerKey match the partnerKey in the cache
            String tempPartnerKey = partnerKey.trim();
            // A partner key in the request forces a new query unless it equals the cached one;
            // without one, any cached non-blank key forces a new query. For example, cached "100"
            // and requested "200" gives a new query.
            if(pKey != null)
            {
                /*
                 * toss out the Query...we need a new query
                 */
                 if (!pKey.trim().equals(tempPartnerKey))
                    prepareNewQuery = true;
            }
            else
                prepareNewQuery = true;
        }
        else if(pKey != null && !pKey.trim().equals(""))
            prepareNewQuery = true;

        // So the cached query is reused only when both caches exist, the action is neither
        // MINI_SEARCH nor SHOW_ALL, and the partner scope matches.
        if(prepareNewQuery == true)
        {
            IDsQuery query  = null;
            queryCache   = new HashMap();

            // Every new query starts from this UserKey clause, and the clauses below are appended
            // to it.
            query = QueryHelper.newWhereClause( "UserKey", 5, "NULL" );

	    if( partnerKey!= null && !partnerKey.trim().equals(""))
	    {
	    	// The partner key must be numeric here, since it is parsed into a Long.
	    	query = QueryHelper.addWhereClause( query, 0, "PartnerKey", 3, new Long(partnerKey) );
	    }

            // Since searchField holds one name, at most one of these four filters is added; an
            // unrecognized name adds none.
            if (searchField != null && searchFieldValue !=null && ! searchFieldValue.equals("") )
            {
                if ( "UserLogin".equals (searchField) && searchFieldValue !=null && ! searchFieldValue.equals("") )
                    query = QueryHelper.addWhereClause( query, 0, "UserLogin", 4, searchFieldValue );
                if ( "FirstName".equals (searchField) && searchFieldValue !=null && ! searchFieldValue.equals("") )
                    query = QueryHelper.addWhereClause( query, 0, "FirstName", 4, searchFieldValue );
                if ( "LastName".equals (searchField) && searchFieldValue != null && ! searchFieldValue.equals("") )
                    query = QueryHelper.addWhereClause( query, 0, "LastName", 4, searchFieldValue );
                 if ( "PartnerName".equals(searchField) && searchFieldValue != null && ! searchFieldValue.equals("") )
                    query = QueryHelper.addWhereClause( query, 0, "PartnerName", 4, searchFieldValue );
              }
            query = getQuery( query );
            return query;
        }
        else
        {
            // On reuse, search values from the current request are not applied; only the sort can
            // change.
            return cachedQuery;
        }
    }


    /**
     * A null direction becomes false rather than being toggled.
     */
    protected Boolean swap(Boolean ascending)
	{
      if (ascending != null)
          return new Boolean(!ascending.booleanValue());
	  else
	      return new Boolean (false);
    }

     /**
     * Set up the query, fetch the user list with the requested sorting and cache it in the session.
     * return : IDataList
     **/

   protected IDataList restoreAndCacheList() throws ICCException
   {

    // Must run first, because it reads the request parameters that the sort logic below depends
    // on.
    IDsQuery dsQuery = initiateSearch();
    // Drops the previous list so that a fetch failure does not leave an old result in the session.
    session.removeAttribute ("UserList.List");

    // Without a sort column, the list sorts by UserLogin ascending.
    if (sortByField == null || sortByField.trim().equals(""))
    {
        ascending       = new Boolean(true);
        sortByField     = "UserLogin";
    }
    else
    {
        // Clicking the column already cached as the sort field toggles the direction, and a
        // different column resets it to ascending; for example, cached LastName ascending and a
        // click on LastName gives descending.
        if (actionType != null && actionType.equals("SORTING"))
        {
            if(sortByField.equals(getSortField("UserList.ListQuery")))
               ascending = swap(ascending);
            else
               ascending = new Boolean(true);
        }
    }

    // Placed after the defaults above so the page receives the final sortIndex and ascending
    // values.
    setSearchListAttributes ();

    DataContext dc = new DataContext();
    // Page size comes from the base controller, and paging is capped at MAX_RESULTS rows.
    dc.setNumPerPage(getDefaultPageSize());
    dc.setMaxPaginatedResults(MAX_RESULTS);
    Vector sort  = new Vector();
    // Tie-breaker columns follow the primary one in the same direction: LastName adds FirstName
    // and UserLogin, UserLogin adds LastName and FirstName, and any other column adds UserLogin.
    sort.add(new SortDefinition (sortByField,ascending.booleanValue()));
    if ("LastName".equals (sortByField))
    {
        sort.add(new SortDefinition ("FirstName",ascending.booleanValue()));
        sort.add(new SortDefinition ("UserLogin",ascending.booleanValue()));
    }
    else if ("UserLogin".equals (sortByField))
    {
        sort.add(new SortDefinition ("LastName",ascending.booleanValue()));
        sort.add(new SortDefinition ("FirstName",ascending.booleanValue()));
    }
    else
    {
        sort.add(new SortDefinition ("UserLogin",ascending.booleanValue()));
    }

    // These three session entries are what initiateSearch and the SORTING branch read on the next
    // request.
    setDsQueryToCache("UserList.ListQuery",dsQuery);
    setSortFieldToCache("UserList.ListQuery", sortByField);
    setPartnerKeyToCache("UserList.ListQuery", partnerKey);

    IUserMgrAPI iUserMgrAPI = (IUserMgrAPI)OMWrapper.getObject( IUserMgrAPI.class );
    IAccLightWeightUserList userList = iUserMgrAPI.getLightWeightUserList (dc, dsQuery, sort );
    QueryHelper.freeQuery( dsQuery );

    // Stored under getListKey, which retrieveListFromCache reads back.
    session.setAttribute(getListKey(), userList);
    session.setAttribute(CACHE_QUERY_DATA_KEY, queryCache);

    // The fetched list must also implement IDataLightWeightUserList for this cast to hold.
    return (IDataLightWeightUserList)userList;
   }

   /**
    * Restricts the query to the partners assigned to the current user, unless
    * this is a SysUserData request.
    **/
   protected IDsQuery getUserXPartnerAssignmentsSubQuery(IDsQuery mainQuery) throws ICCException
   {
       IDsQuery subquery;
       // SysUserData requests get no partner restriction, and mainQuery is returned unchanged.
       if( !request.getMessageType().equals("SysUserData") )
       {
        IPartnerAssignments iPartnerAssignments = (IPartnerAssignments) OMWrapper.getObject(IPartnerAssignments.class);
        {

            ArrayList queries = new ArrayList();
            IDsQuery subquery1 = iPartnerAssignments.getUserXPartnerAssignmentsSubQuery("PartnerKey", User.getCurrentUser());
            IDsQuery subquery2 = iPartnerAssignments.getUserXPartnerAssignmentsSubQuery("RootPartnerKey", User.getCurrentUser());
            // A user with no root partner key falls back to their own partner key for the last two
            // alternatives.
            Long rootPartnerKey = User.getCurrentUser().getUserBean().getRootPartnerKey();
            if(rootPartnerKey == null)
                rootPartnerKey = User.getCurrentUser().getPartnerKey();
            IDsQuery subquery3 = QueryHelper.newWhereClause( getDataElementName("PartnerKey"), 3, rootPartnerKey);
            IDsQuery subquery4 = QueryHelper.newWhereClause( getDataElementName("RootPartnerKey"), 3,rootPartnerKey);
            queries.add(subquery1);
            queries.add(subquery2);
            queries.add(subquery3);
            queries.add(subquery4);


            // The four alternatives, two assignment subqueries and two direct key matches, are
            // joined into one clause and merged into the main query.
            subquery = QueryHelper.joinWhereClauses(1, queries);
            mainQuery = buildUpQuery(mainQuery,subquery);
        }

    }
    return mainQuery;
   }


   protected void doControllerSpecificProcessing() throws ICCException
   {
       // Reads the parameters (once, because of the flag) and echoes them to the request.
       getSearchListAttributes();
       setSearchListAttributes ();
   }

    protected String getListKey()
    {
       // Same key that restoreAndCacheList clears and sets and routeToJSP reads from the request.
       return "UserList.List";
    }

   protected IDataList retrieveListFromCache()
   {
       // Returns null when nothing is cached in the session.
       IAccLightWeightUserList list =  (IAccLightWeightUserList)session.getAttribute(getListKey());
       return (IDataLightWeightUserList)list;
   }

    private void setDsQueryToCache(String cacheString, IDsQuery query)
    {
            session.setAttribute(cacheString,query);
    }

    private void setSortFieldToCache(String cacheString, String searchField)
    {
            // The suffix is appended to the cache string, giving the key
            // "UserList.ListQueryUserList.SortBy" as used here.
            session.setAttribute(cacheString+"UserList.SortBy",searchField);
    }

    protected String getSortField(String cacheString)
    {
            return (String)session.getAttribute(cacheString+"UserList.SortBy");
    }
    private void setPartnerKeyToCache(String cacheString, String searchField)
    {
            session.setAttribute(cacheString+"UserList.PartnerKey",searchField);
    }

    private String getPartnerKeyFromCache(String cacheString)
    {
            return (String)session.getAttribute(cacheString+"UserList.PartnerKey");

    }

    private IDsQuery getDsQueryFromCache(String cacheString)
    {
           IDsQuery dq = (IDsQuery)session.getAttribute(cacheString);
           return dq;
    }

    /**
    * In the case of a SysUserData request or a partner key in scope, pull in the User Functions attached to each user
    * and return it in the request
    **/
    protected void routeToJSP() throws ControllerException, ICCException, IOException
    {
        // User functions are loaded only for SysUserData requests or when a partner key was passed
        // directly.
        if(request.getMessageType().equals("SysUserData") || partnerKeyInScope)
        {
            /*
            * Fetch the user list placed in the request
            */
            IRdLightWeightUserList userList = (IRdLightWeightUserList)request.getAttribute("UserList.List");
            // Falls back to a second attribute name when the list is not under "UserList.List".
            if(userList == null)
                userList = (IRdLightWeightUserList)request.getAttribute("iRdLightWeightUserList");

            ArrayList userKeys = new ArrayList();
            ListIterator LI = userList.getIterator();
            while(LI.hasNext())
            {
                IRdLightWeightUser user = (IRdLightWeightUser)LI.next();
                userKeys.add(user.getUserKey());
            }
            /*
            * Look up the functions of all listed users in one query
            */
            if(!userKeys.isEmpty())
            {
                // One query fetches the functions of all listed users; with no users it is skipped
                // and "UserFunctions" is not set.
                IDsQuery dsQuery = QueryHelper.newWhereClause("UserKey",3,userKeys);
                IUserMgrAPI iUserMgrAPI = (IUserMgrAPI)OMWrapper.getObject( IUserMgrAPI.class );
                IAccUserXFunctionList functionList = iUserMgrAPI.getUserXFunctionList (null,dsQuery, null);
                QueryHelper.freeQuery( dsQuery );

                /*
                * collect the function labels per user key
                */
                Hashtable ht = new Hashtable();
                LI = functionList.getIterator();
                while(LI.hasNext())
                {
                    IRdUserXFunction userFunction = (IRdUserXFunction)LI.next();
                    String functionName = userFunction.getFunction();
                    UserFunction userFunctionObj = EntitlementFactory.getRepository().findUserFunction( functionName );
                    // A stored function name the entitlement repository does not know aborts the
                    // whole page with a localized error naming it.
                    if (userFunctionObj == null)
                    {
                        ResourceBundle bundle = SelnoliaI18N.getBundle( "com.selnolia.apps.profileMgr.userMgr.UserMgrResourceBundle" );
                        MessageFormat mf = new MessageFormat(bundle.getString("invalidUserFunctionInDB"));
                        Object[] args = {functionName};
                        String error = mf.format( args );
                        throw new ICCException( error );
                    }
                    String functionLabel = userFunctionObj.getLabel(SelnoliaI18N.getSelnoliaLocale());
                    Long key = userFunction.getUserKey();
                    // Labels collect per Long user key, comma separated; for example, labels A
                    // then B for one user give "A, B".
                    StringBuffer userFunctions = (StringBuffer)ht.get(key);
                    if(userFunctions == null)
                    {
                        ht.put(key,new StringBuffer(functionLabel));
                    }
                    else
                    {
                        userFunctions.append(", ");
                        userFunctions.append(functionLabel);
                    }
                }
            request.setAttribute("UserFunctions",ht);
            }
        }
        // Runs on every path, whether or not functions were loaded.
        callJSP();
    }


    /**
     * Cleared after the first parameter read, so getSearchListAttributes runs its body at most
     * once per instance.
     */
    private boolean flag = true;
    private boolean partnerKeyInScope = false;
    protected String searchField;
    protected String searchFieldValue;
    protected String sortByField;
    /**
     * Defaults to ascending until a request parameter or a sort toggle changes it.
     */
    protected Boolean ascending     = new Boolean(true);
    protected String  actionType;
    protected String partnerKey = null;
    /**
     * Upper bound on paginated results passed to the DataContext.
     */
    protected  static final int  MAX_RESULTS = 500;

}
