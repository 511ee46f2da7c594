/*
 * Contract for partner session state: a name, registered and anonymous flags set in one call, and
 * a direct flag.
 */
package com.selnolia.dcm.core;

public interface PartnerSessionData {

  public void setPartnerType(boolean isRegistered, boolean isAnonymous);

  public void setPartnerName(String partnerName);

  public String getPartnerName();

  public boolean isRegistered();

  public boolean isAnonymous();

  public boolean isDirect();

  public void setDirect(boolean isDirect);
}
