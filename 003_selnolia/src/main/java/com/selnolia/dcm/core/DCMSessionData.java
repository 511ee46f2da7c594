package com.selnolia.dcm.core;

import com.selnolia.api.authentication.Credential;
import com.selnolia.api.dispatchAuthorization.Domain;
import com.selnolia.api.exception.ICCException;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;

/**
 * This interface provides methods to access session data
 * that is defined as generic down in the DCM Server Layer
 */
public interface DCMSessionData  {

  /**
   * The URL of the request that first created the session.
   */
  public String getEntryPoint();
  public void setEntryPoint(String entryPoint);

  /**
   * Description
   *  This is the getter for the dispatch authorization domain
   *  for this session
   * @return Domain for this session
   */
  public Domain getDomain();
  public void setDomain(Domain applicationDomain);

  public String getHostedPartner();
  /**
   * Declared checked so implementations can reject a partner ID.
   */
  public void setHostedPartner(String partnerId) throws ICCException;
  public String getHostedPartnerURLName();
  public void setHostedPartnerURLName(String partnerUrlName);

  public void setLocale(Locale lang);
  public Locale getLocale();
  /**
   * Derived from the session locale by setLocale in the implementation shown.
   */
  public Locale getPresentationLocale();

  public int getMaxInactiveInterval();
  public void setMaxInactiveInterval(int interval);
  /**
   * Restores the interval that was in effect before any setMaxInactiveInterval call and returns
   * the interval now in effect.
   */
  public int resetMaxInactiveInterval();

  /**
   * True while the time since the last access is shorter than the maximum inactive interval.
   */
  public boolean isValid();

  /** Return the number of trials after the previous successful login
   */
  public int getNumOfLoginTrials();

  /** Set the number of trials after the previous successful login -
   * usually set to zero after a successful login
   * @param trials the current number of login trials
   */
  public void setNumOfLoginTrials(int trials);

  /**
   * Returns the count after incrementing.
   */
  public int incrementNumOfLoginTrials();
  
  public ListIterator remoteSessions();
  public void addRemoteSession(RemoteSession rs);
  public void removeRemoteSession(RemoteSession rs);


/**
 * Adds a credential to the session's credential collection.
*/


  public void addCredential(Credential credentialRef);

  /**
   * A later addCredential or getCredentialIterator creates a new, empty collection.
   */
  public void dropCredentialCollection();



  public Iterator getCredentialIterator();


}
