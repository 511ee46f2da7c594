package com.selnolia.api.context;

/**
 * Keeps the hosted partner that the current request's thread works for, as set from the partner
 * name of the request URL.
 */
public class DomainPartnerManager implements IDomainPartnerManager {
    /**
     * One partner per thread; a pooled thread keeps the last partner until it is set again.
     */
    private static final ThreadLocal<DomainPartner> s_current = new ThreadLocal<DomainPartner>();

    public void setCurrentStorefrontAndFacade(String strDomainName) {
        // A null name clears the partner, so both getters then return null.
        s_current.set(strDomainName == null ? null : new DomainPartner(strDomainName));
    }

    /** The current partner's name, which request URLs carry. */
    public String getCurrentFacadeId() {
        DomainPartner partner = s_current.get();
        return partner == null ? null : partner.getName();
    }

    public IDomainPartner getCurrentPartner() {
        return s_current.get();
    }
}
