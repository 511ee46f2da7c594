package com.selnolia.api.apps.appUtils;

import com.selnolia.dcm.hosting.StorefrontContext;

/**
 * Stand-in for the host order-fulfilment platform's partner lookup: the partner ID of the current
 * storefront's partner key (see StorefrontContext); null for any other key.
 */
public class OFUtil {
    public static String getPartnerID(Long partnerKey) {
        StorefrontContext storefront = StorefrontContext.getStorefrontContext();
        return partnerKey != null && partnerKey.equals(storefront.getCurrentStorefrontPartnerKey())
                ? storefront.getCurrentStorefrontPartnerID() : null;
    }
}
