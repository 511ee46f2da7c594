package com.selnolia.api.apps.profileMgr.partnerMgr;

import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.authentication.User;

/**
 * The partners assigned to users, whom a user may manage.
 */
public interface IPartnerAssignments {
    /** A query that holds where the column is one of the partners assigned to the user. */
    IDsQuery getUserXPartnerAssignmentsSubQuery(String column, User user) throws ICCException;
}
