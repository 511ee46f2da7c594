/*
 * Restores a list of light-weight users or of user-function rows for the caller's data context and
 * query. Each public method creates its own list bean and passes it to the shared restore helper,
 * which adds the caller's sort order and then restores the list.
 */
package com.selnolia.apps.profileMgr.userMgr;

import com.selnolia.api.apps.profileMgr.userMgr.IUserMgrAPI;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.SortDefinition;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.IAccLightWeightUserList;
import com.selnolia.bean.simple.IAccUserXFunctionList;
import com.selnolia.bean.simple.LightWeightUserListBean;
import com.selnolia.bean.simple.UserXFunctionListBean;
import com.selnolia.dataservices.DataListBean;

import java.util.Iterator;
import java.util.Vector;

/**
 * The user manager over the user store: the view LightWeightUser and the table UserXFunction.
 */
public class UserMgrAPI implements IUserMgrAPI {
    public IAccLightWeightUserList getLightWeightUserList(DataContext dc, IDsQuery query, Vector sort) throws ICCException {
        LightWeightUserListBean list = new LightWeightUserListBean();
        restore(list, dc, query, sort);
        return list;
    }

    public IAccUserXFunctionList getUserXFunctionList(DataContext dc, IDsQuery query, Vector sort) throws ICCException {
        UserXFunctionListBean list = new UserXFunctionListBean();
        restore(list, dc, query, sort);
        return list;
    }

    /**
     * sort holds SortDefinition objects, and each one becomes an addSort call in the Vector's own
     * order. An element of any other type fails the cast with a ClassCastException before anything
     * is restored.
     */
    private static void restore(DataListBean list, DataContext dc, IDsQuery query, Vector sort) throws ICCException {
        // A null sort vector adds no sort, and the list is restored with only the query applied.
        if (sort != null) {
            for (Iterator i = sort.iterator(); i.hasNext();) {
                SortDefinition definition = (SortDefinition) i.next();
                list.addSort(definition.getColumn(), definition.isAscending());
            }
        }
        // The sorts are added before this call so that the restore runs with them already on the
        // list.
        list.restore(dc, query);
    }
}
