/*
 * Holds the remote-session details for one distributor: a distributor key, the remote user, an
 * authenticator string and an internal session ID. Each value is read and written through a
 * matching getter and setter, with no checks on the values.
 */
package com.selnolia.dcm.core;

import java.io.Serializable;

public class RemoteSession implements Serializable {
	protected Long distKey;
	protected String remoteUser;
	protected String auth;

	/** Internal Remote session ID */
	protected String id;

	/**
	 * Leaves all four fields null.
	 */
	public RemoteSession() {
		distKey = null;
		remoteUser = null;
		auth = null;
		id = null;
	}

	/**
	 * Sets only the distributor key; the user, authenticator and ID stay null until their setters
	 * are called.
	 */
	public RemoteSession( Long distributorKey ) {
		distKey = distributorKey;
	}

	public Long getDistributorKey() {
		return distKey;
	}

	public String getUser() {
		return remoteUser;
	}

	public String getAuthenticator() {
		return auth;
	}

	public String getId() {
		return id;
	}

	public void setDistributorKey(Long distributorKey) {
		distKey = distributorKey;
	}

	public void setUser(String user) {
		remoteUser = user;
	}

	public void setAuthenticator(String authenticator) {
		auth = authenticator;
	}

	public void setId(String sid) {
		id = sid;
	}
} // public class RemoteSession implements Serializable {
