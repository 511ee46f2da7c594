/*
 * Holds the string keys shared by the XAPI calls: the form field names that XAPIHelper posts with
 * each request, and the API names that callers pass as the apiName value.
 */
package com.ibm.configurator.sterling.adapter.utils;

public interface XAPIConstants {
	public static final String APINAME_PARAM = "ApiName";
	public static final String INTEROPAPIDATA_PARAM = "InteropApiData";
	public static final String INTEROPAPINAME_PARAM = "InteropApiName";
	public static final String ISFLOW_PARAM = "IsFlow";
	public static final String TEMPLATEDATA_PARAM = "TemplateData";
	/**
	 * The four YFSEnvironment fields carry the locale and the credentials; XAPIHelper always sends
	 * the program id as an empty string.
	 */
	public static final String LOCALE_PARAM = "YFSEnvironment.locale";
	public static final String PASSWD_PARAM = "YFSEnvironment.password";
	public static final String PROGID_PARAM = "YFSEnvironment.progId";
	public static final String USERID_PARAM = "YFSEnvironment.userId";
	
	/**
	 * Each is passed as apiName to XAPIHelper.invokeAPI, which sends it as both ApiName and
	 * InteropApiName.
	 */
	public static final String GET_ITEM_LIST_FOR_ORDERING_API = "getItemListForOrdering";
	public static final String GET_CUSTOMER_DETAILS_API = "getCustomerDetails";
	public static final String GET_ITEM_LIST_API = "getItemList";
	public static final String GET_CURRENCY_LIST_API = "getCurrencyList";
	public static final String GET_ITEM_PRICE_API = "getItemPrice";
	public static final String GET_CATEGORY_DOMAIN_LIST_API = "getCategoryDomainList";
	public static final String GET_CATEGORY_LIST_API = "getCategoryList";
	public static final String MULTI_API = "multiApi";
	public static final String LOGIN_API = "login";
}
