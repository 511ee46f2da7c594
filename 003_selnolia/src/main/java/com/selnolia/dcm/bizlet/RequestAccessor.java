/*
 * Holds the request that subclasses read parameters from, stored as given without a null check.
 */
package com.selnolia.dcm.bizlet;

import com.selnolia.dcm.core.SelnoliaRequest;

public abstract class RequestAccessor extends AbstractParameterAccessor {

    protected SelnoliaRequest m_request;

    public RequestAccessor(SelnoliaRequest request) {
        m_request = request;
    }

}
