package com.selnolia.api.apps.profileMgr.partnerMgr;

import com.selnolia.api.exception.ICCException;

/**
 * The partner manager: the partners (companies) users belong to.
 */
public interface IPartnerMgrAPI {
    /** True when the partner is one of the hosting enterprise's own. */
    boolean isEnterprisePartner(Long partnerKey) throws ICCException;

    /** The partner a group of users belongs to. */
    Long getPartnerKeyForGroupKey(Long groupKey) throws ICCException;
}
