package com.selnolia.dcm.hosting;

import com.selnolia.api.context.DomainPartner;
import com.selnolia.api.context.IDomainPartnerManager;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.preferences.LegacyPreferences;

/**
 * Stand-in for the host commerce platform's storefront context. The current storefront is the
 * hosted partner of the request (the partner name of its URL), else the preference
 * Hosting.DefaultHostedPartner; its key, which serves as its partner key too, is the preference
 * Hosting.&lt;partner&gt;.StorefrontKey, and its partner ID is the partner's name.
 */
public class StorefrontContext {
    private final DomainPartner m_partner;

    private StorefrontContext(String partner) {
        m_partner = new DomainPartner(partner);
    }

    public static StorefrontContext getStorefrontContext() {
        String partner = ((IDomainPartnerManager) OMWrapper.getObject(IDomainPartnerManager.class)).getCurrentFacadeId();
        return new StorefrontContext(partner != null ? partner : LegacyPreferences.getString("Hosting.DefaultHostedPartner"));
    }

    public Long getCurrentStorefrontKey() {
        return m_partner.getStorefrontKey();
    }

    public Long getCurrentStorefrontPartnerKey() {
        return m_partner.getStorefrontKey();
    }

    public String getCurrentStorefrontPartnerID() {
        return m_partner.getName();
    }
}
