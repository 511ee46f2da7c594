/*
 * Contract for tenant-scoped action checks and for authenticating a user from a map of request
 * parameters.
 */
package com.ibm.configurator.userauth.adapter;

import java.util.Map;

/**
 * UserAuthAdapter
 *
 */
public interface UserAuthAdapter {

	public abstract boolean canExecuteAction(String action, Map<String, String> authParams, String tenantId);

	public abstract boolean canAuthenticateUser(Map<String, String> authParams, String tenantId) throws Exception;

}
