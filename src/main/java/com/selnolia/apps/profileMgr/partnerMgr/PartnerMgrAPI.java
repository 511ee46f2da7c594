/*
 * Looks up single Partner and PartnerGroup rows by key: each method builds a where clause with
 * QueryHelper, restores one bean through it and reads one field from that bean.
 */
package com.selnolia.apps.profileMgr.partnerMgr;

import com.selnolia.api.apps.profileMgr.partnerMgr.IPartnerMgrAPI;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.PartnerBean;
import com.selnolia.bean.simple.PartnerGroupBean;

/**
 * The partner manager over the user store's tables Partner and PartnerGroup.
 */
public class PartnerMgrAPI implements IPartnerMgrAPI {
    public boolean isEnterprisePartner(Long partnerKey) throws ICCException {
        PartnerBean partner = new PartnerBean();
        partner.restore(null, QueryHelper.newWhereClause("PartnerKey", 3, partnerKey));
        // Boolean.TRUE.equals makes a null Enterprise flag read as false, so the method never
        // unboxes a null.
        return Boolean.TRUE.equals(partner.getEnterprise());
    }

    public Long getPartnerKeyForGroupKey(Long groupKey) throws ICCException {
        PartnerGroupBean group = new PartnerGroupBean();
        group.restore(null, QueryHelper.newWhereClause("GroupKey", 3, groupKey));
        return group.getPartnerKey();
    }
}
