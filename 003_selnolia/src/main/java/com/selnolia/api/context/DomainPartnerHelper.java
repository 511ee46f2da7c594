/*
 * Looks up one IDomainPartnerManager through OMWrapper on first use and caches it statically;
 * synchronization keeps concurrent first callers to a single lookup.
 */
package com.selnolia.api.context;

import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;

public class DomainPartnerHelper {

    private static IDomainPartnerManager m_domainPartnerManager = null;

    public static synchronized IDomainPartnerManager getDomainPartnerManager() {
        if (m_domainPartnerManager == null) {
            try {
                m_domainPartnerManager =
                        (IDomainPartnerManager) OMWrapper.getObject(IDomainPartnerManager.class);
            } catch (ObjMgrException e) {
                // On failure null is returned, and the next call tries again.
                e.printStackTrace();
            }
        }
        return m_domainPartnerManager;
    }
}
