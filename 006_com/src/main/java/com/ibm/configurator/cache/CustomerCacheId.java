/*
 * Builds a cache identifier whose lookup key joins a customer id and an org code with a colon.
 */
package com.ibm.configurator.cache;

import com.selnolia.api.caching.ISelnoliaCacheId;

import java.io.Serializable;

public class CustomerCacheId implements ISelnoliaCacheId, Serializable
{
	private static final long serialVersionUID = 1L;
	private String cacheId = null;
	
	public CustomerCacheId(String customerId, String orgCode) {
		super();
		// A null argument becomes the text "null" in the key.
		this.cacheId = customerId + ":" + orgCode;
	}

	public Object getLookupKey()
	{
		return this.cacheId;
	}
}
