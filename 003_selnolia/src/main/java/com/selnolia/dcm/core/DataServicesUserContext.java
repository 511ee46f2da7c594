/*
 * Per-request user context for data services. The constructor captures the current session ID and
 * locale once. getUserKey looks up the caller's identity from the thread's credentials on every
 * call. The property map is built lazily on first access and seeded with the current partner's
 * storefront key when one exists; synchronized access means it is built only once per object.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.authentication.CredentialCollection;
import com.selnolia.api.authentication.ThreadCredentialCollectionFactory;
import com.selnolia.api.context.DomainPartnerHelper;
import com.selnolia.api.context.IDomainPartnerManager;
import com.selnolia.api.dataservices.UserContext;
import com.selnolia.api.i18nbase.SelnoliaI18N;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataServicesUserContext implements UserContext, Serializable {

  private static final Logger LOGGER = Logger.getLogger(DataServicesUserContext.class);
  
  private Map m_propertyMap = null;
  protected String m_sessionId;
  protected Long m_userKey;
  protected Locale m_locale;

  public DataServicesUserContext() {
    // get SessionId
    SelnoliaSession session = SelnoliaSession.getCurrentSession();
    // With no current session, a fixed literal ID is used, so every context built outside a
    // session reports the same ID.
    if (session != null) {
      m_sessionId = session.getId();
    }
    else {
      m_sessionId = "1234";
    }

    // get Locale.
    m_locale = SelnoliaI18N.getSelnoliaLocale();
    // The locale falls back in two steps, first to Selnolia's default locale and then to the JVM
    // default, so m_locale is not null after construction.
    if (m_locale ==null )
     m_locale = getDefaultLocale();
  }
  
  public String getSessionId() {
    return m_sessionId;
  }

  /**
   * Description
   *    returns the best identity for the current request.
   *
   */
  public Long getUserKey() {
    // Nothing is cached: the thread's credential collection is queried on every call, so the
    // result reflects credentials added later on the same thread.
    ThreadCredentialCollectionFactory factory = ThreadCredentialCollectionFactory.getInstance();
    CredentialCollection collection = factory.getCollection();

    // Find the appropriate object, if the expected identity class
    // is not present, null will be returned.
    Long userKey = (Long)collection.getBestIdentity(Long.class);
    if (userKey == null) {
      LOGGER.info("constructEntitlementContext: no identity of expected class: " +
          Long.class);
      // The Exception is created only to capture the caller's stack for the log and is never
      // thrown.
      if (LOGGER.isDebugEnabled()) {
        Exception exception = new Exception("Stack Trace");
        LOGGER.info("Collection Size: " + collection.getSize(), exception);
      }
    }
    return userKey;
  }

  public Locale getLocale() {
    return m_locale;
  }

  /**
   *  Falls back to the JVM default locale when
   *  SelnoliaI18N.getDefaultLocale() returns null.
   */
  protected Locale getDefaultLocale() {
    Locale locale = SelnoliaI18N.getDefaultLocale();
    if (locale == null) {
      locale = Locale.getDefault();
    }
    return locale;
  }

  public synchronized Object getProperty( String key ) {
    if( m_propertyMap == null ) {
      initializePropertyMap();
    }

    return m_propertyMap.get( key );
  }

  public synchronized Object putProperty( String key,
                                          Object value ) {
    if( m_propertyMap == null ) {
      initializePropertyMap();
    }

    return m_propertyMap.put( key, value );
  }

  /**
   * Callers hold the object's lock, so two threads cannot both build the map; with no partner
   * manager or no storefront key the map starts empty.
   */
  private void initializePropertyMap() {
    m_propertyMap = new HashMap();

    // Retrieve the storefront identifier property value with key StorefrontKey 
    // from the current IDomainPartnerManager
    IDomainPartnerManager iDomainPartnerManager = DomainPartnerHelper.getDomainPartnerManager();
    if (iDomainPartnerManager != null) {
      Long m_storefrontKey = iDomainPartnerManager.getCurrentPartner().getStorefrontKey();
      if (m_storefrontKey != null) {
        m_propertyMap.put("StorefrontKey", m_storefrontKey);
      }  
    }    
  }
  
}
