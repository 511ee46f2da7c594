package com.selnolia.dcm.core;

import com.selnolia.api.authentication.Credential;
import com.selnolia.api.authentication.CredentialCollection;
import com.selnolia.api.authentication.ThreadCredentialCollectionFactory;
import com.selnolia.api.context.IUser;
import com.selnolia.api.dispatchAuthorization.Domain;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.globalcache.GlobalCache;
import com.selnolia.api.globalcache.GlobalCacheManager;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.caf.HttpSessionWrapper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/** Wraps javax.servlet.HttpSession.
 *
 * Several sessions, one per Domain, can share one HttpSession.
 */
public class SelnoliaSession
        extends HttpSessionWrapper
        implements Serializable, DCMSessionData, PartnerSessionData {

    private static final Logger log = Logger.getLogger(SelnoliaSession.class);

    /**
     * The HttpSession attribute under this name holds a Map from Domain to SelnoliaSessionData.
     * This map is how several SelnoliaSessions share one HttpSession.
     */
    private static final String SESSION_NAME = "selnoliaSessionData";

    /** per-domain session state */
    SelnoliaSessionData m_sessionData;

    /** entry point values */
    public final static String ANONYMOUS_ENTRY = "adirect";
    public final static String DIRECT_ENTRY = "direct";
    public final static String PARTNER_ENTRY = "partnerMkt";
    public final static String ENTERPRISE_ENTRY = "enterpriseMgr";
    public final static String PROCUREMENT_ENTRY = "procurement";

    final static String savedSessionID = "ssid";

    //-- listeners are not serialized
    protected transient Vector listeners = new Vector(0);

    /** determine based on default session */
    protected static int sessionTimeOut = -1;
    protected boolean invalidated = false;

    public SelnoliaSession(HttpSession httpSession, Domain domain) {
        super(httpSession);
        // The timeout is static and taken from the first HttpSession that builds a
        // SelnoliaSession. Later sessions never overwrite it, even when their interval differs.
        if (sessionTimeOut == -1) {
            sessionTimeOut = httpSession.getMaxInactiveInterval();
        }

        m_sessionData = new SelnoliaSessionData(httpSession, domain);

        saveSelnoliaSessionData(httpSession, m_sessionData);

        invalidated = false;
    }

    /**
     * @param httpSession httpSession
     * @param sessionData selnoliaSessionData
     */
    public SelnoliaSession(HttpSession httpSession,
            SelnoliaSessionData sessionData) {
        this(httpSession, sessionData, false);
    }

    /**
     * @param httpSession httpSession
     * @param sessionData selnoliaSessionData
     * @param attachData optionally store this sessionData in this httpSession
     */
    public SelnoliaSession(HttpSession httpSession,
            final SelnoliaSessionData sessionData,
            boolean attachData) {

        super(httpSession);
        if (sessionTimeOut == -1) {
            sessionTimeOut = httpSession.getMaxInactiveInterval();
        }

        /** an in-transit session gets fresh data in the
         * httpSession of the receiving point. */
        Domain domain = sessionData.getDomain();
        // Data stored for a move to another webapp still has the in-transit flag set. It is not
        // adopted; fresh data for the same domain is created and registered in this HttpSession.
        if (sessionData.isInTransit()) {
            m_sessionData = new SelnoliaSessionData(httpSession, domain);
            saveSelnoliaSessionData(httpSession, m_sessionData);
        } else {
            m_sessionData = sessionData;

            // Without attachData the data is only wrapped. It is not put into the HttpSession's
            // per-domain map, so later lookups by domain will not find it.
            if (attachData) {
                saveSelnoliaSessionData(httpSession, m_sessionData);
            }
        }

        invalidated = false;
    }

    public int getNumOfLoginTrials() {
        return m_sessionData.getNumOfLoginTrials();
    }

    public String getHttpId() {
        return getHttpSession().getId();
    }

    /**
     * Returns the SelnoliaSession's id instead of the HttpSession id.
     *
     * Use getHttpId() where the HttpSession id is wanted.
     */
    public String getId() {
        // This id belongs to the per-domain data, not to the HttpSession. It is null only if no
        // data is attached.
        if (m_sessionData != null) {
            return m_sessionData.getId();
        }

        return null;
    }

    public void setNumOfLoginTrials(int trials) {
        m_sessionData.setNumOfLoginTrials(trials);
    }

    public int incrementNumOfLoginTrials() {
        return m_sessionData.incrementNumOfLoginTrials();
    }

    public void setLocale(Locale locale) {
        m_sessionData.setLocale(locale);
    }

    public Locale getLocale() {
        return m_sessionData.getLocale();
    }

    public void setPresentationLocale(Locale locale) {
        m_sessionData.setPresentationLocale(locale);
    }

    public Locale getPresentationLocale() {
        return m_sessionData.getPresentationLocale();
    }

    public synchronized CredentialCollection getCredentials() {
        return m_sessionData.getCredentials();
    }

    /** simply pass-through */
    public IUser getUser() {
        return getIUser();
    }

    public IUser getIUser() {
        // The user comes from the current thread's credential collection, not from this session's
        // stored credentials.
        ThreadCredentialCollectionFactory credentialCollectionFactory =
                ThreadCredentialCollectionFactory.getInstance();
        CredentialCollection threadCredentialCollection =
                credentialCollectionFactory.getCollection();

        return (IUser)
               threadCredentialCollection.
               getBestIdentity(IUser.class);
    }

    public void logout() {
        // remove all data from this session
        invalidate();
    }

    /**
     * Clears everything from this session.
     */
    public void reset() {
        // store the reference, so repeated getDomain calls not needed.
        Domain domain = getDomain();
        // remove existing data (domain info)
        removeSessionData();
        // create a fresh data object
        m_sessionData = new SelnoliaSessionData(getHttpSession(), domain);
        // clean out the credential collection
        ThreadCredentialCollectionFactory credentialCollectionFactory =
                ThreadCredentialCollectionFactory.getInstance();
        CredentialCollection threadCredentialCollection =
                credentialCollectionFactory.getCollection();
        // The credential collection bound to the current thread is cleared too, not just the
        // session's own data.
        threadCredentialCollection.reset();

        // save again with fresh data.
        saveSelnoliaSessionData();
    }


    public boolean isDirect() {
        return m_sessionData.isDirect();
    }

    public void setDirect(boolean direct) {
        m_sessionData.setDirect(direct);
    }

    public boolean isAnonymous() {
        return m_sessionData.isAnonymous();
    }

    public boolean isRegistered() {
        return m_sessionData.isRegistered();
    }

    public void setPartnerType(boolean isRegistered,
            boolean isAnonymous) {
        m_sessionData.setPartnerType(isRegistered, isAnonymous);
    }

    public void setPartnerName(String p) {
        m_sessionData.setPartnerName(p);
    }

    public String getPartnerName() {
        return m_sessionData.getPartnerName();
    }

    public String getHostedPartner() {
        return m_sessionData.getHostedPartner();
    }

    public void setHostedPartner(String partner)
            throws ICCException {
        m_sessionData.setHostedPartner(partner);
    }

    public String getHostedPartnerURLName() {
        return m_sessionData.getHostedPartnerURLName();
    }

    public void setHostedPartnerURLName(String name) {
        m_sessionData.setHostedPartnerURLName(name);
    }

    public void addSessionListener(SessionListener listener) {
        listeners.add(listener);
    }

    public void removeSessionListener(SessionListener listener) {
        listeners.remove(listener);
    }

    public ListIterator remoteSessions() {
        return m_sessionData.remoteSessions();
    }

    public void addRemoteSession(RemoteSession session) {
        m_sessionData.addRemoteSession(session);
    }

    public void removeRemoteSession(RemoteSession session) {
        m_sessionData.removeRemoteSession(session);
    }

    public void cache(String id, Object obj) {

        // optionally measure serializable objects, warn on the others
        boolean testSerializability = LegacyPreferences.getBoolean(
                "Debug.testSerializability", false);

        // With the debug flag on, serializable objects are measured. Non-serializable ones only
        // get the warning below; when the flag is off, only that warning is issued.
        if (testSerializability && (obj instanceof Serializable)) {
            if (obj != null) {
                long size = SelnoliaSession.testSerializability(obj);
                log.info("caching [" + id +
                         "] of type [" + obj.getClass().getName() +
                         "] with an approximate size of [" + size + "]");
            }
        } else {
            if ((obj != null) && !(obj instanceof Serializable)) {
                log.warn("caching non-serializable object [" + id +
                         "] of type [" + obj.getClass().getName() +
                         "]");
            }
        }

        m_sessionData.cache(id, obj);
    }

    /**
     * This method generates an ID for the object as well as caching it.
     */
    public String cache(Object obj) {

        // optionally measure serializable objects, warn on the others
        boolean testSerializability = LegacyPreferences.getBoolean(
                "Debug.testSerializability", false);
        if (testSerializability && (obj instanceof Serializable)) {
            if (obj != null) {
                long size = SelnoliaSession.testSerializability(obj);
                log.info("caching object of type [" +
                         obj.getClass().getName() +
                         "] with an approximate size of [" + size + "]");
            }
        } else {
            if ((obj != null) && !(obj instanceof Serializable)) {
                log.warn("caching non-serializable object of type [" +
                         obj.getClass().getName() +
                         "]");
            }
        }

        return m_sessionData.cache(obj);
    }

    public Object retrieve(String id) {
        return m_sessionData.retrieve(id);
    }

    public Object removeFromCache(String id) {
        return m_sessionData.removeFromCache(id);
    }

    public static String generateID() {
        // A VMID is meant to be unique across Java virtual machines, so ids made on different
        // servers should not collide.
        return new java.rmi.dgc.VMID().toString();
    }

    public String getEntryPoint() {
        return m_sessionData.getEntryPoint();
    }

    public void setEntryPoint(String value) {
        m_sessionData.setEntryPoint(value);
    }

    /** Checks the inner m_sessionData instance rather than
     * the wrapped httpSession.
     */
    public boolean isValid() {
        return m_sessionData.isValid();
    }

    //-------- HttpSession wrapping methods
    //-------- begin
    public Object getAttribute(String name) {
        return m_sessionData.getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        return m_sessionData.getAttributeNames();
    }

    /**
     * Attributes are kept in the inner SelnoliaSessionData holding place.
     */
    public void removeAttribute(String name)
            throws IllegalStateException {

        m_sessionData.removeAttribute(name);
    }

    /**
     * Attributes are kept in the inner SelnoliaSessionData holding place.
     */
    public void setAttribute(String name, Object value)
            throws IllegalStateException {

        // Unlike cache, every non-null value is measured here. A non-serializable value is logged
        // as an error and reports size -1.
        if (LegacyPreferences.getBoolean("Debug.testSerializability", false) &&
            (value != null)) {
            long size = SelnoliaSession.testSerializability(value);
            log.info("setAttribute [" + name +
                     "] of type [" + value.getClass().getName() +
                     "] with an approximate size of [" + size + "]");
        }

        m_sessionData.setAttribute(name, value);
    }

    /**
     * Returns the serialized length in bytes, or -1 if writing fails. This is used only for
     * logging.
     */
    private static long testSerializability(Object value) {
        long size = -1;
        try {

            java.io.ByteArrayOutputStream out =
                    new java.io.ByteArrayOutputStream();
            java.io.ObjectOutputStream stream =
                    new java.io.ObjectOutputStream(out);
            stream.writeObject(value);
            stream.flush();
            size = out.toByteArray().length;
        } catch (java.io.NotSerializableException ex) {
            log.error("Serialization Failure: " + value +
                    "(" + value.getClass().getName() + ")");
            log.error(ex, ex);

        } catch (java.io.IOException e) {
            // Other I/O errors are printed only. The method still returns -1 and never throws.
            e.printStackTrace();
        }

        return size;
    }

    public void setMaxInactiveInterval(int interval) {
        // The interval is applied to the container session and also recorded in the session data,
        // so a stored copy keeps the same timeout.
        super.setMaxInactiveInterval(interval);
        m_sessionData.setMaxInactiveInterval(interval);
    }

    /** Resets the interval from the session data and applies it.
     * @return int sessionTimeOut in seconds.
     */
    public int resetMaxInactiveInterval() {
        // The session data decides the interval, and the container session is then brought in line
        // with it.
        int interval = m_sessionData.resetMaxInactiveInterval();
        super.setMaxInactiveInterval(interval);
        return interval;
    }
    //-------- HttpSession wrapping methods
    //-------- end


    /**
     * Given an HttpSession and a Domain, attempts to find the corresponding
     * Selnolia Session. This is used where multiple Selnolia Sessions are
     * used within a single HttpSession, and it is necessary to retrieve an
     * alternate Selnolia Session associated with the current HttpSession.
     *
     * @param httpSession the current HttpSession object
     * @param domain the Domain associated with the desired Selnolia Session
     * @return the Selnolia Session, or null if none is stored for the domain
     */
    public static final SelnoliaSession findSession(
            HttpSession httpSession,
            Domain domain) {
        // This may return null when the domain has no stored data. No session is found then.
        SelnoliaSessionData data = retrieveSelnoliaSessionData(httpSession, domain);
        if (data == null) {
            return null;
        }

        return new SelnoliaSession(httpSession, data);
    }

    /**
     * An internal method to SelnoliaSession to get the stored session used
     * in transferring session between multiple applications.
     * 
     * @param externalSID
     * @return a stored SelnoliaSessionData, or null if there is a problem deserializing
     */
    static SelnoliaSessionData getStoredSession(String externalSID) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("Retrieving Storing Session ID:+" + externalSID);
            }

            // The entry is read and then removed, so a stored session can be picked up only once.
            // A second lookup with the same id returns null.
            SelnoliaSessionData csd = (SelnoliaSessionData) getCache().get(externalSID);
            getCache().remove(externalSID);

            if (csd != null) {
                // The in-transit flag is cleared on the way out, so the caller gets data that a
                // constructor will adopt as it is rather than replace.
                csd.setInTransit(false);
            }

            if (log.isDebugEnabled()) {
                log.debug("Retrieved Session Data:+" + csd);
            }

            return csd;
        } catch (Exception e) {
            // Any failure, including a bad cast from the cache, is reported as null.
            e.printStackTrace();

            return null;
        }
    }

    /**
     * An internal method to SelnoliaSession to store cache of a selnolia session
     * before going into a different application and without an HttpSession.
     * 
     * @param session
     */
    public static boolean storeSession(SelnoliaSession session) {
        try {
            String sid = session.getId();

            if (log.isDebugEnabled()) {
                log.debug("Storing data for session ID:+" + sid);
            }

            // mark as being moved to another webapp
            session.m_sessionData.setInTransit(true);
            // if the session hasn't been invalidated, it should also be viewed as being
            // in-transit between HttpSessions.
            if (!session.isInvalidated()) {
                // The session id is only written into the HttpSession while it is still valid. An
                // invalidated session would reject setAttribute, so it takes the current time as
                // its last access instead.
                session.getHttpSession().setAttribute(savedSessionID, sid);
                
                session.m_sessionData.setLastAccessedTime(session.getLastAccessedTime());
            } else {
                session.m_sessionData.setLastAccessedTime(System.currentTimeMillis());
            }

            long inactive = session.m_sessionData.getMaxInactiveInterval();
            long lifeInterval = -1;

            // if not set to immortal, set to life-span plus 5 seconds.
            if (inactive > 0) {
                // Cache life is in milliseconds and runs 5 seconds past the session's inactive
                // interval, e.g. 1800 s gives (1800 + 5) * 1000 = 1805000 ms. A zero or negative
                // interval leaves -1, which is passed through as the immortal case.
                lifeInterval = (inactive + 5) * 1000;
            }

            // Returns false, rather than throwing, if anything fails while storing.
            return getCache().cache(sid, session.m_sessionData, lifeInterval);
        } catch (Throwable e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * An internal method to SelnoliaSession to remove its cache of session data
     * from the cache.
     * 
     * @param sid
     */
    static void removeSession(String sid) {
        getCache().remove(sid);
    }

    static final GlobalCache getCache() {
        return GlobalCacheManager.getGlobalCache();
    }

    /**
     * Utility method for measuring quite roughly a SelnoliaSession size.
     */
    public int calculateSessionSize() {
        return this.calculateObjectSize(this);
    }

    /**
     * Utility method for measuring rough byte size for a serializable object. 
     * 
     * @param obj
     * @return int the estimated size is byte, -1 on error.
     */
    public int calculateObjectSize(Object obj) {

        // Returns -1 when serialization fails. The streams are then left unclosed, since they hold
        // only memory.
        int size = -1;
        java.io.ByteArrayOutputStream bOut = null;
        java.io.ObjectOutputStream out = null;
        try {

            bOut = new java.io.ByteArrayOutputStream();
            out = new java.io.ObjectOutputStream(bOut);
            out.writeObject(obj);
            out.flush();

            final byte[] b = bOut.toByteArray();
            size = b.length;
            out.close();
            out = null;
            bOut.close();
            bOut = null;

        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        return size;
    }

    public void dumpSessionData() {
        dumpSessionData(1);
    }

    /**
     * Utility method for measuring rough byte size for a serializable object 
     * contained as an attribute pair in an HttpSession.
     * @param dumpLevel 1 for size plus key, any other value for size plus
     * key and value.
     */
    public void dumpSessionData(int dumpLevel) {

        Enumeration enumeration = null;
        String key = null;
        Object value = null;

        enumeration = m_sessionData.getAttributeNames();
        while (enumeration.hasMoreElements()) {
            key = (String) enumeration.nextElement();
            value = m_sessionData.getAttribute(key);
            // Level 1 logs only the size and key. Any other level also writes the value's
            // toString, which can be large.
            if (dumpLevel == 1) {
                log.info("- dumpSessionSize " + this.calculateObjectSize(value) +
                        " " + key);
            } else {
                log.info("- dumpSessionSize " + this.calculateObjectSize(value)
                        + " " + key + "=" + value);
            }
        }
    }


    public Domain getDomain() {
        return m_sessionData.getDomain();
    }

    public void setDomain(Domain domain) {
        m_sessionData.setDomain(domain);
    }

    synchronized void removeSessionData() {
        HttpSession httpSession = getHttpSession();
        Domain domain = getDomain();
        // this is to allow for multiple selnolia sessions from a given
        // appserv session.
        Map map = (Map) httpSession.getAttribute(SESSION_NAME);
        // A missing map means nothing has been stored for any domain, so there is nothing to
        // remove.
        if (map != null) {
            map.remove(domain);
        }
    }

    static synchronized void  removeSessionData(HttpSession httpSession, Domain domain) {
        // this is to allow for multiple selnolia sessions from a given
        // appserv session.
        Map map = (Map) httpSession.getAttribute(SESSION_NAME);
        if (map != null) {
            map.remove(domain);
        }
    }

    /**
     * Stores this session's data in the HttpSession under its domain.
     */
    synchronized void saveSelnoliaSessionData() {

        if (LegacyPreferences.getBoolean("Debug.testSerializability", false)) {
            long dataSize = SelnoliaSession.testSerializability(m_sessionData);
            log.info("SessionDataSize=" + dataSize);
        }

        HttpSession httpSession = getHttpSession();
        Domain domain = getDomain();
        // this is to allow for multiple selnolia sessions from a given
        // appserv session.

        Map map = (Map) httpSession.getAttribute(SESSION_NAME);
        if (map == null) {
            map = new HashMap();
        }
        // The map is put back with setAttribute even when it already existed, so the container
        // sees the attribute as changed.
        map.put(domain, m_sessionData);

        httpSession.setAttribute(SESSION_NAME, map);
    }

    static synchronized void  saveSelnoliaSessionData(HttpSession httpSession,
            SelnoliaSessionData sessionData) {

        Domain domain = sessionData.getDomain();

        Map map = (Map) httpSession.getAttribute(SESSION_NAME);
        // A new map is stored right away. An existing map is changed in place, with no fresh
        // setAttribute call.
        if (map == null) {
            map = new HashMap();
            httpSession.setAttribute(SESSION_NAME, map);
        }
        map.put(domain, sessionData);
    }

    SelnoliaSessionData retrieveSelnoliaSessionData() {
        HttpSession httpSession = getHttpSession();
        Domain domain = getDomain();

        Map map = (Map) httpSession.getAttribute(SESSION_NAME);
        // Null means no session data has been saved in this HttpSession for any domain.
        if (map == null) {
            return null;
        }
        return (SelnoliaSessionData) map.get(domain);
    }

    static SelnoliaSessionData retrieveSelnoliaSessionData(HttpSession httpSession, Domain domain) {
        Map map = (Map) httpSession.getAttribute(SESSION_NAME);
        if (map == null) {
            return null;
        }
        return (SelnoliaSessionData) map.get(domain);
    }

    /** Timeout taken from the first HttpSession seen. */
    public static int getDefaultMaxInactiveInterval() {
        return sessionTimeOut;
    }

    public void invalidate() {
        // The flag is set before the container session is invalidated. storeSession uses it to
        // avoid touching an invalid HttpSession.
        invalidated = true;
        super.invalidate();
    }

    protected boolean isInvalidated() {
        return invalidated;
    }

    /** convenience method. */
    public void addCredential(Credential credential) {
        m_sessionData.addCredential(credential);
    }

    public void dropCredentialCollection() {
        m_sessionData.dropCredentialCollection();
    }

    public Iterator getCredentialIterator() {
        return m_sessionData.getCredentialIterator();
    }

    /** session of the current request, or null */
    public static SelnoliaSession getCurrentSession() {
        SelnoliaRequest selnoliaRequest = SelnoliaRequest.getCurrentRequest();
        // Null outside a request, for example in a thread that is not serving a request.
        if (selnoliaRequest == null) {
            return null;
        }
        return selnoliaRequest.getSelnoliaSession();
    }

    public static void saveSessionData() {
        SelnoliaSession cs = getCurrentSession();
        if (cs == null) {
            return;
        }
        // The lookup goes through the HttpSession map, so there is nothing to save if this
        // domain's data was never attached.
        SelnoliaSessionData data = cs.retrieveSelnoliaSessionData();
        if (data == null) {
            return;
        }
        if (LegacyPreferences.getBoolean("Debug.testSerializability", false)) {
            long dataSize = SelnoliaSession.testSerializability(data);
            log.info("SessionDataSize=" + dataSize);
        }

        // The data is written back under its domain key with setAttribute, which lets the
        // container see the attribute as changed.
        cs.saveSelnoliaSessionData();
    }

}
