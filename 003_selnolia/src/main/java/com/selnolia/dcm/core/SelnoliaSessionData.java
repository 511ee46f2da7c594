package com.selnolia.dcm.core;

import com.selnolia.api.authentication.Credential;
import com.selnolia.api.authentication.CredentialCollection;
import com.selnolia.api.dispatchAuthorization.Domain;
import com.selnolia.api.exception.SelnoliaRuntimeException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 *
 * This class encapsulates various session state data needed for a DCM
 * controller.  It is intended to define the method API used by SelnoliaSession,
 * it is not intended to be cast to, only used as an interface.
 *
 */
class SelnoliaSessionData implements Serializable, DCMSessionData, PartnerSessionData
{

  private static final Logger log = Logger.getLogger( SelnoliaSessionData.class );

  public static String ANONYMOUS_USER_PARTNER = "AnonymousUserPartner";
  public static String REGISTERED_USER_PARTNER = "RegisteredUserPartner";

  /**
    * A domain is a logical partition or grouping of partners.  Partners are associated
    * with one and only one domain, DCM must check to ensure domain match when validating
    * partner dispatch requests.
    */
  private Domain m_domain = null;

  /**
   * Whether this session is temporary.
   */
  protected boolean inTransit = false;


  /**
   * Locale for the current session.
   */
  protected Locale locale = null;
  /**
   * Presentation locale derived from the session locale.
   */
  protected Locale m_presentationLocale = null;

  /**
   * The hosted partner of this session.
   */
  protected String partner = null;
  protected String partnerName = null;
  protected String partnerUrlName = null;

  protected Vector remoteSessions = null;
  protected int numOfLoginTrials;
  /**
   * URL string of the initial call that created this session
   */
  protected String entryPoint = null;

  long lastAccessedTime = 0;

  long creationTime = 0;  // initialization done in constructor
  int maxInactiveInt = 30*60; // initialization done in constructor

  Hashtable attributes; /* Lifespan: as long as this object (session impl)
                           just built in constructor */

  protected boolean m_fChangedOriginalInterval = false;
  protected int m_originalInterval = 30*60;

  private CredentialCollection credentialCollection = null;

  /**
   * internal listing of unserializable objects for session
   * these objects have a lifetime equivalent to the session,
   * just like attributes, so it does not need any special treatment.
   * Faulting and other operations must be handled because of the
   * nature of the stored objects.
   */
  protected transient Map serialMap;

  /**
   * This boolean identifies whether this session
   * is direct session or remote session.  If true,
   * then this session is a direct session.
   * Otherwise, remote session.
   */
  protected boolean direct = true;

  /**
   * This variable shows if this user is an AnonymousUser.
   */
  private boolean isAnonymousUser = false;

  /**
   * This variable shows if this user is a RegisteredUser.
   */
  private boolean isRegisteredUser = false;

/* External session ID */
  private String selnoliaSid;
  /**
   * constructs a new empty Selnolia DCM session for this request.  currently,
   * this state only loads session data from parent, attributes are not carried
   * over.
   */
  SelnoliaSessionData(HttpSession httpSession, Domain domain) {

    // Creation time and the timeout come from the container session; the Selnolia ID below also
    // mixes in the current clock, so two objects built from one HTTP session get different IDs.
    this.creationTime = httpSession.getCreationTime();
    this.maxInactiveInt = httpSession.getMaxInactiveInterval();
    // A zero or negative container interval means no timeout, so the 30 minute default is kept as
    // the value that resetMaxInactiveInterval restores.
    if (this.maxInactiveInt > 0) {
      // make sure we don't save the infinite default interval here
      this.m_originalInterval = this.maxInactiveInt;
    }

    this.direct = true; // by default, this is used for direct session

    this.remoteSessions = new Vector(2);
    // Soft references let cached objects be reclaimed under memory pressure, so retrieve can
    // return null for an identifier that was cached earlier.
    this.serialMap = Collections.synchronizedMap(new SoftHashMap(3));
    this.numOfLoginTrials = 0;
    this.attributes = new Hashtable(5);

    // Sets the presentation locale as well, so both locales are non-null from construction on,
    // unless the default locale lookup returns null.
    this.setLocale(SelnoliaI18N.getDefaultLocale());
    this.setDomain(domain);
    // Session ID plus millisecond time, for example "ABC123-1700000000000".
    selnoliaSid = httpSession.getId() + "-" + System.currentTimeMillis();

  }

  // ---------- public methods in interface DCMSessionData ----------

  /** Return the number of trials after the previous successful login
   */
  public int getNumOfLoginTrials(){
    return numOfLoginTrials;
  }

  /** Set the number of trials after the previous successful login -
   * usually set to zero after a successful login
   * @param trials the current number of login trials
   */
  public void setNumOfLoginTrials(int trials){
    this.numOfLoginTrials = trials;
  }

  /**
   * Pre-increment, so the returned value is the new count: 2 trials become 3 and 3 is returned.
   */
  public int incrementNumOfLoginTrials() {
    return ++this.numOfLoginTrials;
  }
  public void setLocale(Locale locale) {
    this.locale = locale;
    if (log.isDebugEnabled()) {
      log.debug("The session locale is : " + locale);
    }
    // The presentation locale is always re-derived here, so a value set directly through
    // setPresentationLocale lasts only until the next setLocale.
    setPresentationLocale(SelnoliaI18N.findPresentationLocale(locale));
  }
  public Locale getLocale() {
    return this.locale;
  }
  public void setPresentationLocale(Locale locale) {
    this.m_presentationLocale = locale;
    if (log.isDebugEnabled()) {
      log.debug("The session presentation locale is : " + this.m_presentationLocale);
    }
  }

  public Locale getPresentationLocale() {
    return this.m_presentationLocale;
  }

  /**
   * Return the collection of credentials that are accumulated over the life
   * of the session.
   */
  public synchronized CredentialCollection getCredentials(){
    return this.credentialCollection;
  }

  /**
   * Return whether this session is direct or not
   * @return true if this session is for direct session, otherwize false.
   */
  public boolean isDirect() { return this.direct; }
  /**
   * Set whether this session is direct or not
   */
  public void setDirect(boolean direct) {
    this.direct = direct;
  }
  /**
   * Return whether this session is for an anonymous user
   * @return true if this session is for an anonymous user, otherwize false.
   */
  public boolean isAnonymous() { return this.isAnonymousUser; }

  /**
   * Return whether this session is for registered user
   * @return true if this session is for a registered user, otherwize false.
   */
  public boolean isRegistered() { return this.isRegisteredUser; }

  /**
   * Set whether this session is for a registered or an anonymous user;
   * registered takes precedence.
   */
  public void setPartnerType(boolean isRegistered, boolean isAnonymous) {
    // Both flags are cleared first, so at most one of them is true after the call; passing false
    // and false leaves the user neither registered nor anonymous.
    this.isAnonymousUser = false;
    this.isRegisteredUser = false;
    if (isRegistered) {
      this.isRegisteredUser = isRegistered;
    } else if (isAnonymous) {
      this.isAnonymousUser = isAnonymous;
    }
  }

  public void setPartnerName(String name) { this.partnerName = name; }
  public String getPartnerName() { return this.partnerName; }

  public String getHostedPartner() { return this.partner; }
  public void setHostedPartner(String partner)
    throws ICCException
  {
    this.partner = partner;
  }
  public String getHostedPartnerURLName() { return this.partnerUrlName; }
  public void setHostedPartnerURLName(String name) {
      this.partnerUrlName = name;
  }
  public ListIterator remoteSessions() {
    return remoteSessions.listIterator();
  }
  public void addRemoteSession(RemoteSession rs) {
    this.remoteSessions.add(rs);
  }
  public void removeRemoteSession(RemoteSession rs) {
    this.remoteSessions.remove(rs);
  }

  /**
   * each object has a unique id
   * @param identifier object id
   * @param object the object to store, can not be persisted
   */
  public void cache(String identifier, Object object) {
    this.serialMap.put(identifier, object);
  }
  /**
   * Stores the object under a freshly generated identifier, which the caller must keep in order to
   * retrieve it.
   */
  public String cache(Object object) {
    String identifier = SelnoliaSession.generateID();
    this.serialMap.put(identifier, object);
    return identifier;
  }
  public Object retrieve(String identifier) {
    return this.serialMap.get(identifier);
  }

  public Object removeFromCache(String identifier) {
    return this.serialMap.remove(identifier);
  }

  /**
   * serialMap is transient, so its entries are written by hand: a count first, then key and value
   * pairs, and readObject must read them in the same order.
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
    // Writes our net informations
    s.defaultWriteObject();
    // Writes our cache map. Only serializable entries are persisted.

    int serialMapSize = 0;
    // The map is iterated twice without holding its lock, so a concurrent put between the passes
    // can make the count disagree with the pairs actually written.
    Set keys = this.serialMap.keySet();
    Iterator it = keys.iterator();
    
    // A little work to find size of serializable objects in serialMap...
    while(it.hasNext()){
      Object key = it.next();
      Object value = this.serialMap.get(key);
      // Entries whose value is not Serializable, including ones already cleared to null, are
      // skipped and lost across serialization.
      if(value instanceof Serializable) serialMapSize++;
    }

    s.writeInt(serialMapSize); // Number of serializable elements
    it = keys.iterator();
    while(it.hasNext()){
      Object key = it.next();
      Object value = this.serialMap.get(key);
      if(value instanceof Serializable) {
        s.writeObject(key);
        s.writeObject(value);
      }
    }
  }

  /**
   * Rebuilds the transient cache from the count and key and value pairs written by writeObject.
   */
  private void readObject(ObjectInputStream s) throws IOException 
  {
  
      try 
      {
        // Reads our net informations
        s.defaultReadObject();
        // Reads our cache map.
        int serialMapSize = s.readInt();
        if(serialMapSize==0){
            // A stream with no entries still gets an empty map, so cache and retrieve never hit a
            // null map after deserialization.
            serialMap = Collections.synchronizedMap(new SoftHashMap(serialMapSize));
        }
        else{
         serialMap = Collections.synchronizedMap(new SoftHashMap(serialMapSize));
         // A failure part way through leaves the entries read so far and drops the rest, without
         // failing the deserialization.
         try{
          for(int i=0;i<serialMapSize;i++){
             Object key = s.readObject();
             Object value = s.readObject();
             serialMap.put(key, value);
          }
         }catch(Exception e){
             e.printStackTrace();
         }
        }
      }

      catch(EOFException eof)
      {
          // A truncated stream is tolerated: serialMap is set to an empty map so later cache
          // calls still work.
          serialMap = Collections.synchronizedMap(new SoftHashMap(3));
          if (log.isDebugEnabled() ) 
            log.debug( eof.getStackTrace() );
      }
  
      catch(ClassNotFoundException ex)
      {
          serialMap = Collections.synchronizedMap(new SoftHashMap(3));
          ex.printStackTrace();
      }
  }

  /** The URL used to enter into this session.
   */
  public String getEntryPoint() {
    return this.entryPoint;
  }

  public void setEntryPoint(String url) {
    this.entryPoint = url;
  }

  // ------------ Methods form HttpSession ----------------------

  /**
   *  Returns the time when this session was created, measured
   *  in milliseconds since midnight January 1, 1970 GMT.
   */
  long getCreationTime() {
    return this.creationTime;
  }


  /**
   *  Set the time when this session was created, measured
   *  in milliseconds since midnight January 1, 1970 GMT.
   */
  void setCreationTime(long createTime) {
    this.creationTime = createTime;
  }

  /**
   * Returns the maximum time interval, in seconds, that
   * this session service will keep this session open
   * between client accesses.
   */
  public int getMaxInactiveInterval() {
    return this.maxInactiveInt;
  }

  /**
   * Specifies the time, in seconds, between client
   * requests that the session service will invalidate this
   * session.
   * <p>
   * @param interval An integer specifiying the number
   * of seconds.
   */
  public void setMaxInactiveInterval(int interval) {
    // Any explicit change marks the interval as extended, including the call made from
    // resetMaxInactiveInterval, which clears the flag right after.
    this.m_fChangedOriginalInterval = true;
    this.maxInactiveInt = interval;
  }

  /**
   * Reset max interval to the original value, the
   * one at session creation.
   * Once a session has been extended,
   * that new extension is meant to be temporary.
   * This will reset to the original each time
   * also returns the value of the interval
   * that was reset to.
   */
  public int resetMaxInactiveInterval() {
    // Returns the interval in effect after the call: the original one if it was changed, otherwise
    // the current one.
    if (this.m_fChangedOriginalInterval) {
      setMaxInactiveInterval(this.m_originalInterval);
      m_fChangedOriginalInterval = false;
      return this.m_originalInterval;
    }
    else {
      return this.maxInactiveInt;
    }
  }

  final public Object getAttribute(String name)
  {
    return this.attributes.get(name);
  }

  final public Enumeration getAttributeNames()
  {
    return this.attributes.keys();
  }

  final public void removeAttribute(String name)
    throws IllegalStateException
  {
    this.attributes.remove(name);
  }

  final public void setAttribute(String name, Object attr)
    throws IllegalStateException
  {
    // Like HttpSession, a null value removes the attribute instead of storing null.
    if (attr==null) {
      this.attributes.remove(name);
      return;
    }
    // session attributes must always be Serializable
    if (!(attr instanceof Serializable)) {
      // Only Serializable values are accepted, so the attributes survive serialization of this
      // object.
      throw new IllegalStateException();
    }
    this.attributes.put(name, attr);
  }

  /**
   * The last time the client sent a request associated with
   * this session.
   * <p>
   * The time is stored as the number of milliseconds
   * since midnight January 1, 1970 GMT.
   */
  long getLastAccessedTime() {
    return this.lastAccessedTime;
  }

  /**
   * The last this session was accessed by the user.
   * <p>
   * The time is stored as the number of milliseconds
   * since midnight January 1, 1970 GMT.
   */
  void setLastAccessedTime(long time) {
    this.lastAccessedTime = time;
  }

  /**
   * Set whether this session is temporary.
   */
  void setInTransit(boolean val) {
    this.inTransit = val;
  }
  /**
   * Whether this session is temporary.
   */
  boolean isInTransit() {
    return this.inTransit;
  }

  public boolean isValid() {
    // Seconds are widened to long before multiplying by 1000, so large intervals do not overflow
    // int. A 1800 second interval gives 1800000 ms.
    long lifeInterval = ((long) getMaxInactiveInterval())*1000L;
    // A lastAccessedTime that was never set stays 0, so the inactive time spans the whole epoch
    // and the session reads as invalid, unless the interval is zero or negative (never expires).
    long inactiveTime = System.currentTimeMillis() - getLastAccessedTime();
    // If the difference between now and when the session was last accessed
    // is greater than our supposed interval, we are invalid, otherwise we are valid
    return ( lifeInterval <= 0 || lifeInterval > inactiveTime );
  }

  /**
   * The domain this session belongs to.
   */
  public Domain getDomain() {
    return this.m_domain;
  }
  public void setDomain(Domain applicationDomain) {
    this.m_domain = applicationDomain;
  }

  /**
   * Returns the Selnolia session ID, built from the HTTP session ID
   * and the creation timestamp of this object.
   * @return The Selnolia session ID.
   */

  public String getId()  { return selnoliaSid; }


/**
 * Adds a credential to this session's credential collection,
 * creating the collection on first use.
*/


  public synchronized void addCredential(Credential credentialRef){
    try {
      // The collection is created lazily through the object manager on first use;
      // dropCredentialCollection resets it to null so a later add starts a new one.
      if(this.credentialCollection == null)
      {
            this.credentialCollection = (CredentialCollection)
               OMWrapper.getObject(CredentialCollection.class);
      }
      this.credentialCollection.add(credentialRef);
      }

     catch(ObjMgrException e) {
       // A missing object map entry is a configuration fault, so it is raised unchecked rather
       // than returned.
       throw new SelnoliaRuntimeException
         ("Configuration Failure: Credential collection missing from ObjectMap",e);
     }
     return;
  }

public synchronized void dropCredentialCollection(){
        this.credentialCollection = null;
}

public synchronized Iterator getCredentialIterator(){
 try{
    // Creates an empty collection when none exists, so callers always get an iterator and never
    // null.
    if(this.credentialCollection == null)
     {
       this.credentialCollection = (CredentialCollection)OMWrapper.getObject(CredentialCollection.class);
     }
     Iterator itr=this.credentialCollection.getIterator();
     return itr;
 }
 catch(ObjMgrException e){
       throw new SelnoliaRuntimeException("Configuration Failure: Credential collection missing from ObjectMap",e);
    }
}


}
