package com.selnolia.dcm.bizlet;

import com.selnolia.api.context.IUser;
import com.selnolia.dcm.core.SelnoliaSession;

import java.io.Serializable;
import java.util.Locale;

/**
 * This class represents a BizletSession, for tracking a Client session.
 * 
 * <p>
 * 
 * A Bizlet Client can make a series of calls to the Bizlet layer, and
 * the BizletSession is used to maintain common state information
 * across the series of calls.
 * 
 * <p>
 *
 * BizletSession maintains user information that can be used to track
 * the Client identity for use in security-related concerns, as well
 * as some light-weight session-management functionality.
 * 
 **/
public class BizletSession implements Serializable {
    
	/**
	 * The security context of the session
	 **/
    private transient IUser m_user; 

	/**
	 * The basic business locale for the session
	 **/
    private transient Locale m_locale;

	/**
	 * The smaller subset of information that represents the 
	 * user experience for the session
	 **/
    private transient Locale m_presentationLocale;
    
	/**
	 * The sessionID
	 **/
	private transient String m_sessionID;
    
	/**
	 * default constructor, leaves the sessionID unset
	 **/
	protected BizletSession()
	{
		super();
	}

	/**
	 * constructor intializes with the given sessionID reference
	 **/
	protected BizletSession(String sessionID)
	{
		super();
		m_sessionID = sessionID;
	}
    
	/**
	 * Stores a reference to the given object $param value under the given
	 * $param key name.
	 **/
    protected void storeInCache(String key, Object value)
    {
        // The prefix from adjustID keeps this key apart from the same key stored by another
        // session class.
        BizletCacheManager.storeInCache(adjustID(key), value);
    }
    
	/**
	 * Stores a reference to the given object $param value under a newly
	 * generated key name, that is also returned from the function.
	 **/
    protected String storeInCache(Object value)
    {
        // The caller gets back the unprefixed key; pass it unchanged to getFromCache or
        // removeFromCache, which add the prefix again.
        String key = SelnoliaSession.generateID();
        BizletCacheManager.storeInCache(adjustID(key), value);
        return key;
    }

	/**
	 * Retrieves a reference to the object stored under the given key name $param key.
	 **/
    protected Object getFromCache(String key)
    {
        return BizletCacheManager.getFromCache(adjustID(key));
    }

	/**
	 * Removes a reference to the object stored under the object's key name $param key,
	 * and returns the reference of that object.
	 **/
    protected Object removeFromCache(String key)
    {
        return BizletCacheManager.removeFromCache(adjustID(key));
    }
    
	// Prefixing the class name keeps the keys of different
	// session classes apart in the shared cache
    private final String adjustID(String key)
    {
        // The key is the class name followed by the given key with no separator, so a subclass
        // stores under a different key than its parent class.
        return getClass().getName() + key;
    }	
	
	/**
	 * Looks up a bizlet property by its key
	 **/
    protected Object getProperty(String key)
    {
        // Properties are not scoped to the session; every session reads the same value for a key.
        return BizletPropertyManager.getProperty(key);
    }
    
	/**
	 * The user that owns this session
	 **/
    void setUser(IUser value)
    {
        // Package-private, so only code in this package can set the owner; the field is transient
        // and is null after deserialization.
        m_user = value;
    }

	/**
	 * The user that owns this session
	 **/
    public IUser getUser()
    {
        return m_user;
    }

	/**
	 * Set the basic business locale setting for this session
	 **/
    void setLocale(Locale value)
    {
        // The business locale and the presentation locale are set independently and may differ.
        m_locale = value;
    }

	/**
	 * Get the basic business locale setting for this session
	 **/
    public Locale getLocale()
    {
        return m_locale; 
    }
    
	/**
	 * Set the presentation locale setting for this session
	 **/
    void setPresentationLocale(Locale value)
    {
        m_presentationLocale = value;
    }

	/**
	 * Get the presentation locale setting for this session
	 **/
    public Locale getPresentationLocale()
    {
        return m_presentationLocale;
    }
    
	/**
	 * Get the session ID for this session
	 **/
    public String getID()
    {
        // Null when the session was built with the default constructor; the field is transient, so
        // it is also null after deserialization.
        return m_sessionID;
    }
}
