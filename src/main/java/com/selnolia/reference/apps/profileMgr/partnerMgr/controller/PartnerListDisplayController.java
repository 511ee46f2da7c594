package com.selnolia.reference.apps.profileMgr.partnerMgr.controller;

import com.selnolia.api.dataservices.IDataList;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.caf.controller.ForwardController;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Shows a list of the partners' data (e.g. their users) page by page. The subclass restores the
 * list and keeps it in the session; a request with ACTION_TYPE PAGING shows another page
 * (parameter PageNumber, from 1) of the list kept there, any other request restores the list. The
 * JSP of the message type gets the list as the request attribute named by getListKey(), and the
 * page as PageNumber and PageSize.
 */
public abstract class PartnerListDisplayController extends ForwardController {
    /** Session attribute of the subclass's query data. */
    protected static final String CACHE_QUERY_DATA_KEY = "PartnerListDisplay.QueryData";
    public static final String PAGING = "PAGING";
    public static final String PAGE_NUMBER = "PageNumber";
    public static final String PAGE_SIZE = "PageSize";
    protected static final int DEFAULT_PAGE_SIZE = 20;

    /** The subclass's query data, kept in the session. */
    protected HashMap queryCache = null;

    public void execute() throws ControllerException, ICCException, IOException {
        IDataList list = null;
        // Only a PAGING request looks in the session. When nothing is kept there, the list is
        // restored as for any other request.
        if (PAGING.equals(request.getParameter("ACTION_TYPE"))) {
            list = retrieveListFromCache();
        }
        if (list == null) {
            list = restoreAndCacheList();
        } else {
            // This runs only for a list taken from the session, not for one just restored.
            doControllerSpecificProcessing();
        }
        // Must be positive, because the count is divided by it.
        int pageSize = getDefaultPageSize();
        // Rounds up, with at least 1 page: 45 rows at 20 per page give 3 pages, and an empty list
        // gives 1.
        int pages = Math.max(1, (list.getCount() + pageSize - 1) / pageSize);
        String page = request.getParameter(PAGE_NUMBER);
        // Missing or non-numeric input gives page 1. Otherwise the number is kept between 1 and
        // the page count, so with 3 pages "0" gives 1 and "9" gives 3.
        int pageNumber = page == null || !page.trim().matches("[0-9]+") ? 1 : Math.min(pages, Math.max(1, Integer.parseInt(page.trim())));
        request.setAttribute(getListKey(), list);
        request.setAttribute(PAGE_NUMBER, Integer.valueOf(pageNumber));
        request.setAttribute(PAGE_SIZE, Integer.valueOf(pageSize));
        routeToJSP();
    }

    /** Restores the list, keeps it in the session and returns it. */
    protected abstract IDataList restoreAndCacheList() throws ICCException;

    /** The list kept in the session, or null. */
    protected abstract IDataList retrieveListFromCache();

    /** The name of the list in the session and in the request. */
    protected abstract String getListKey();

    /** Prepares a request that shows the list kept in the session. */
    protected abstract void doControllerSpecificProcessing() throws ICCException;

    /** Shows the page of the list. */
    protected abstract void routeToJSP() throws ControllerException, ICCException, IOException;

    /** The query of a list, restricted to the partners the current user may see. */
    protected IDsQuery getQuery(IDsQuery query) throws ICCException {
        // By default the query shows only the partners assigned to the current user.
        return getUserXPartnerAssignmentsSubQuery(query);
    }

    /** Restricts the query to the partners assigned to the current user. */
    protected abstract IDsQuery getUserXPartnerAssignmentsSubQuery(IDsQuery mainQuery) throws ICCException;

    /** Both queries. */
    protected IDsQuery buildUpQuery(IDsQuery mainQuery, IDsQuery subQuery) {
        return QueryHelper.joinWhereClauses(mainQuery, 0, subQuery);
    }

    /** The column of the list's data that holds the named field. */
    protected String getDataElementName(String name) {
        // Returns the same name by default; a subclass whose columns are named otherwise overrides
        // this.
        return name;
    }

    protected int getDefaultPageSize() {
        return DEFAULT_PAGE_SIZE;
    }
}
