/*
 * Declares how to set the current storefront and facade from a domain name, and how to read back
 * the facade id and partner.
 */
package com.selnolia.api.context;

public interface IDomainPartnerManager {
    void setCurrentStorefrontAndFacade(String strDomainName);

    String getCurrentFacadeId();

    IDomainPartner getCurrentPartner();
}
