/*
 * Authenticates a user for a tenant by reading tenant properties, sending an XML login request to
 * a remote API with service credentials, and accepting the user only if the returned LoginID
 * equals the submitted ID. canAuthenticateUser drives the flow, createLoginAPIInput builds the
 * request and isValidUser checks the response. Blank user credentials or blank service settings
 * give false without calling the API.
 */
package com.ibm.configurator.sterling.userauth.adapter.impl;

import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.sterling.adapter.utils.XAPIHelper;
import com.ibm.configurator.userauth.adapter.UserAuthAdapter;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * XAPIUserAuthAdapter
 *
 */
public class XAPIUserAuthAdapter implements UserAuthAdapter{

	public XAPIUserAuthAdapter() {
	}

	/** 
	 * This will always return true.
	 * 
	 */
	@Override
	public boolean canExecuteAction(String action, Map<String, String> authParams, String tenantId) 
	{
		return true;
	}

	@Override
	public boolean canAuthenticateUser(Map<String, String> authParams, String tenantId) throws Exception 
	{		
		boolean valid = false;
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		// These properties name which keys of authParams carry the username and password, so
		// callers choose their own parameter names; for tenant "t1" the key becomes
		// "cnfg.t1.userauth.provider.authParam.username".
		String orgCode = props.getProperty("cnfg.TENANTID.userauth.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String usernameParam = props.getProperty("cnfg.TENANTID.userauth.provider.authParam.username".replaceFirst("TENANTID", tenantId));
		String passwordParam = props.getProperty("cnfg.TENANTID.userauth.provider.authParam.password".replaceFirst("TENANTID", tenantId));

		String userId = "";
		// A null map or absent key leaves the value as the empty string.
		if(authParams != null && (authParams.get(usernameParam) != null)) {
			userId = authParams.get(usernameParam);
		}
		String password = "";
		if(authParams != null && (authParams.get(passwordParam) != null)) {
			password = authParams.get(passwordParam);
		}
		if(!Utils.isVoid(userId) && !Utils.isVoid(password))
		{
			String apiInput = createLoginAPIInput(userId,password,orgCode);
			String apiTemplate = "";					
			
			// These are service account settings for calling the API, separate from the user's own
			// credentials.
			String url = props.getProperty("cnfg.TENANTID.userauth.provider.url".replaceFirst("TENANTID", tenantId));			
			String uname = props.getProperty("cnfg.TENANTID.userauth.provider.username".replaceFirst("TENANTID", tenantId));
			String passwd = props.getProperty("cnfg.TENANTID.userauth.provider.password".replaceFirst("TENANTID", tenantId));
			
			if(url != null && url.trim().length() > 0 && uname != null && uname.trim().length() >0 && passwd != null && passwd.trim().length() > 0){
				// Any exception thrown by this call is not caught here and reaches the caller.
				Document apiOutput = XAPIHelper.invokeAPI(url, "login", apiInput, apiTemplate, null,uname,passwd);
				
				valid = isValidUser(apiOutput,userId);
			}
		}
		return valid;
	}

	/**
	 * Used to determine if user id is valid user or not
	 * @param apiOutput output of the login API
	 * @param userId the login id that was sent
	 * @return true if the returned LoginID matches the user id
	 */
	private boolean isValidUser(Document apiOutput, String userId) {
		boolean valid = false;

		try
		{
			ConfiguratorLogger.debug(this.getClass(), "apiOutput="+Utils.getXMLDocString(apiOutput));
			// A null document or root throws into the catch and counts as failure; a missing
			// attribute yields an empty string, which cannot match because the caller only passes
			// a non-void userId.
			String loginId = apiOutput.getDocumentElement().getAttribute("LoginID");
			// Exact, case-sensitive comparison.
			valid = loginId.equals(userId);
		}
		catch(Exception ex)
		{
			ConfiguratorLogger.debug(this.getClass(), "Exception while trying to login: Invalid login"+ex);
			valid = false;
		}

		return valid;
	}
	
	/**
	 * Builds the XML input of the login API.
	 */
	private String createLoginAPIInput(String userId, String password,String orgCode) {
		// Each value is escaped before substitution so that quotes or angle brackets in a password
		// cannot close the attribute early.
		String LOGIN_API_INP = "<Login EnterpriseCode=\"ORG_CODE\" LoginID=\"LOGIN_ID\" Password=\"PASSWORD\" />";
		LOGIN_API_INP = LOGIN_API_INP.replace("ORG_CODE", escapeXmlAttribute(orgCode));
		LOGIN_API_INP = LOGIN_API_INP.replace("LOGIN_ID",escapeXmlAttribute(userId));
		LOGIN_API_INP = LOGIN_API_INP.replace("PASSWORD", escapeXmlAttribute(password));
		return LOGIN_API_INP;
	}

	/**
	 * Escapes a value for use inside a double-quoted XML attribute; null stays null.
	 */
	private static String escapeXmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand must be replaced first, or the entities made by later steps would be
		// escaped again, turning a quote into &amp;quot;.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&apos;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

}
