package com.selnolia.api.apps.profileMgr.userMgr;

import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.IAccLightWeightUserList;
import com.selnolia.bean.simple.IAccUserXFunctionList;

import java.util.Vector;

/**
 * The user manager: the users of the user store and the functions granted to them. A list is
 * restored with the data context (null: the default one), the query and the sorts (a Vector of
 * SortDefinition, or null).
 */
public interface IUserMgrAPI {
    /**
     * A null data context uses the default one, and a null sort applies no sorts.
     */
    IAccLightWeightUserList getLightWeightUserList(DataContext dc, IDsQuery query, Vector sort) throws ICCException;

    /**
     * Restored from the same arguments as getLightWeightUserList.
     */
    IAccUserXFunctionList getUserXFunctionList(DataContext dc, IDsQuery query, Vector sort) throws ICCException;
}
