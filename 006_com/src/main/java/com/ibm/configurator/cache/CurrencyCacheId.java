/*
 * Builds a cache identifier whose lookup key joins a currency and an org code with a colon, e.g.
 * "USD:ORG1".
 */
package com.ibm.configurator.cache;

import com.selnolia.api.caching.ISelnoliaCacheId;

import java.io.Serializable;

public class CurrencyCacheId implements ISelnoliaCacheId, Serializable
{
	private static final long serialVersionUID = 1L;
	private String cacheKey = null;
	
	public Object getLookupKey()
	{
		return this.cacheKey;
	}

	public CurrencyCacheId(String currency, String orgCode) {
		super();
		// A null argument becomes the text "null" in the key.
		this.cacheKey = currency + ":" + orgCode;
	}

}
