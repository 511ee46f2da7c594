package com.selnolia.apps.visualModeler.util;

import com.selnolia.dcm.hosting.StorefrontContext;

/**
 * The catalog organization of the current storefront before the Omni integration: the
 * storefront's own partner.
 */
public class StoreFrontCatalogOrgPreOmni {
    public String getStoreFrontCatalogOrgCode() {
        // The current storefront's partner id serves as the catalog organization code.
        return StorefrontContext.getStorefrontContext().getCurrentStorefrontPartnerID();
    }
}
