package com.selnolia.api.apps.configurator;

import com.selnolia.api.caching.ISelnoliaCacheId;
import com.pelmevel.yfc.date.YTimestamp;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class NewPricingCacheId implements ISelnoliaCacheId, Serializable {

	private String m_model;
	private String m_enterpriseCode = null;
	private String m_customerId = null;
	private String m_currency = null;
	private String m_organizationCode = null;
	private YTimestamp m_configurationDate = null;
	private String m_key = null;
	private Boolean m_ignoreCustEntl = null;
	private List<String> m_attrValues = null;
	
	/**
	 * The key joins the model and the codes (empty when null) with ":" in a fixed order, then the
	 * date, the entitlement flag and every attribute value; for example "M1:ORG::USD::2024" style
	 * keys are built as model, organization, enterprise, currency, customer, date, flag, values.
	 */
	private void init() {
		StringBuffer buf = new StringBuffer(m_model);
		// Null codes are written as empty, so each code keeps its own position in the key.
		buf.append(":");
		if (m_organizationCode != null) {
			buf.append(m_organizationCode);
		}
		buf.append(":");
		if (m_enterpriseCode != null) {
			buf.append(m_enterpriseCode);
		}
		buf.append(":");
		if (m_currency != null) {
			buf.append(m_currency);
		}
		buf.append(":");
		if (m_customerId != null) {
			buf.append(m_customerId);
		}
		// Date, flag and attribute list have no null check here, so the constructor needs all
		// three to be non-null.
		buf.append(":").append(m_configurationDate.getYDate());
		buf.append(":").append(m_ignoreCustEntl.toString());
		Iterator<String> iter = m_attrValues.iterator();
		while (iter.hasNext()) {
			String value = iter.next();
			buf.append(":").append(value);
		}
		m_key = buf.toString();
	}

	public NewPricingCacheId(	String model,
								String currency,
								String customerId,
								String enterpriseCode,
								String organizationCode,
								YTimestamp configurationDate,
								boolean ignoreCustomerEntitlments,
								List<String> attrValues) {
		m_model = model;
		m_customerId = customerId;
		m_enterpriseCode = enterpriseCode;
		m_currency = currency;
		m_organizationCode = organizationCode;
		m_configurationDate = configurationDate;
		m_ignoreCustEntl = ignoreCustomerEntitlments;
		m_attrValues = attrValues;
		// The key is computed once here; changing the stored list afterwards does not change the
		// lookup key.
		init();
	}

	/* (non-Javadoc)
	 * @see com.selnolia.api.caching.ISelnoliaCacheId#getLookupKey()
	 */
	public Object getLookupKey() {
		return m_key;
	}
	
	public String getModel() {
		return m_model;
	}
	
	public String getOrganizationCode() {
		return m_organizationCode;
	}
	
	public String getEnterpriseCode() {
		return m_enterpriseCode;
	}
	
	public String getCurrency() {
		return m_currency;
	}
	
	public String getCustomerId() {
		return m_customerId;
	}
	
	public YTimestamp getConfigurationDate() {
		return m_configurationDate;
	}
	
	public Boolean ignoreCustomerEntitlements() {
		return m_ignoreCustEntl;
	}
	
	public List<String> getAttributeValues() {
		return m_attrValues;
	}
}
