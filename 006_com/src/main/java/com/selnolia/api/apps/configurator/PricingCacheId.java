/*
 * Cache id that joins model, partner, partner type, currency and id into one colon-separated
 * string, built once in the constructor and returned by getLookupKey.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.caching.ISelnoliaCacheId;

import java.io.Serializable;

/**
 * Cache id for pricing entries, keyed by model, partner, partner type, currency and id
 */
public class PricingCacheId implements ISelnoliaCacheId, Serializable 
{
   private String m_model;
   private Long m_partner =null;
   private String m_partnerType = null;
   private String m_currency= null;
   private String m_id = "-1";
   private String m_key = null;
   
   
   /**
    * Each null part is skipped, and so is the id when it is "-1"; e.g. model "M1", partner 5, no
    * partner type, currency "USD" and id "-1" give "M1:5:USD". The model starts the buffer, so a
    * null model makes the StringBuffer constructor throw.
    */
   private void init()
   {
     StringBuffer buf = new StringBuffer(m_model);
     if (m_partner != null) buf.append(":").append(m_partner);
     if (m_partnerType != null) buf.append(":").append(m_partnerType);
     if (m_currency != null)    buf.append(":").append(m_currency);
     if (m_id != null && !m_id.equals("-1"))       buf.append(":").append(m_id);
     m_key = buf.toString(); 
   }

   public PricingCacheId(String model, Long partner, String partnerType, String currency, String id)
   {
      m_model = model;
      m_partner = partner;
      m_partnerType = partnerType;
      m_currency = currency;
      m_id = id;
      init();
   }
   
   public Object getLookupKey() { return m_key;}
   public String getModel() { return m_model; }
   public Long getPartner() {return m_partner; }
   public String getPartnerType() {return m_partnerType; }
   public String getCurrency() { return m_currency; }
   public String getUniqueId() { return m_id; }

}
