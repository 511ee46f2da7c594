package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.apps.appUtils.OFUtil;
import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.hosting.StorefrontContext;

import org.apache.log4j.Logger;

/**
 * Resolves the organization code of the current storefront.
 * Uses OFUtil for Omni and delegates to StoreFrontCatalogOrgPreOmni when Omni features are disabled.
 */
public class StoreFrontCatalogOrg {
	/**
	 * Created lazily on first use and reused; the lazy creation is not synchronized, so concurrent
	 * first calls may each build one.
	 */
	private static StoreFrontCatalogOrgPreOmni preOmniInst = null;
	
	private static final Logger _log = Logger.getLogger(StoreFrontCatalogOrg.class);
	
	public StoreFrontCatalogOrg() {		
	}

	/**
	 * Return Org Code for current Site 
	 * 
	 * @return the organization code
	 * @throws ICCException if no organization code can be resolved
	 */
	public String getStoreFrontCatalogOrgCode() throws ICCException {
		// Checked on each call, so the chosen path follows the current properties file.
		if (OmniConfigUtils.disableOmniFeatures()) {
			if (preOmniInst == null) {
				preOmniInst = new StoreFrontCatalogOrgPreOmni();				
			}
			
			return preOmniInst.getStoreFrontCatalogOrgCode();
		}
				
		// With Omni enabled the org code is the partner ID of the current storefront partner;
		// blank or whitespace-only counts as unresolved.
		String facadeId = OFUtil.getPartnerID(StorefrontContext.getStorefrontContext()
				.getCurrentStorefrontPartnerKey());
		_log.debug("facadeId = " + facadeId);
		if ((facadeId != null) && (facadeId.trim().length() != 0)) {
			return facadeId;
		} else {
			String msg = "Organization code couldn't be resolved. Please configure External Partner ID.";
			_log.error(msg);
			throw new ICCException(msg);
		}
	}
}
