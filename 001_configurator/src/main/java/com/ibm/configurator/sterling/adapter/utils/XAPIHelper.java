/*
 * Sends one XAPI request as a URL-encoded HTTP POST and returns the reply parsed as XML. The
 * Document overload serializes its inputs and delegates to the String overload. That overload
 * builds the form, posts it, checks the status through handleResponse, reads the body into a DOM
 * document and turns an Error element in it into an exception. No state is kept between calls,
 * because each call builds and closes its own client.
 */
package com.ibm.configurator.sterling.adapter.utils;

import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Level;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XAPIHelper {
	/**
	 * Converts both documents to strings with Utils.getXMLDocString and delegates, so both
	 * overloads send the same form.
	 */
	public static Document invokeAPI(String url, String apiName,
			Document apiData, Document templateData, String locale, String uname, String passwd) throws Exception {
		return invokeAPI(url, apiName, Utils.getXMLDocString(apiData), Utils
				.getXMLDocString(templateData), locale, uname, passwd);
	}

	/**
	 * Throws on status 401 or 403 and on any Error element in the reply. Every other status code
	 * goes on to the body parse, so a reply such as a 500 page is also handed to the XML parser.
	 */
	public static Document invokeAPI(String url, String apiName,
			String apiData, String templateData, String locale, String uname, String passwd) throws Exception {
		StringBuffer result = new StringBuffer();
		// A new client is built on every call and is closed before returning.
		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
		HttpPost post = new HttpPost(url);
		
		if (ConfiguratorLogger.isLoggingEnabled(XAPIHelper.class, Level.DEBUG)) {
			ConfiguratorLogger.debug(XAPIHelper.class, "url = "+url);
			ConfiguratorLogger.debug(XAPIHelper.class, "apiName = "+apiName);
			ConfiguratorLogger.debug(XAPIHelper.class, "apiData = "+apiData);
			ConfiguratorLogger.debug(XAPIHelper.class, "templateData = "+templateData);
			ConfiguratorLogger.debug(XAPIHelper.class, "locale = "+locale);
		}

		// form parameters
		List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
		// ApiName and InteropApiName both carry apiName, and IsFlow is fixed to N.
		urlParameters.add(new BasicNameValuePair(XAPIConstants.APINAME_PARAM, apiName));
		urlParameters.add(new BasicNameValuePair(XAPIConstants.INTEROPAPIDATA_PARAM, apiData));
		urlParameters.add(new BasicNameValuePair(XAPIConstants.INTEROPAPINAME_PARAM, apiName));
		urlParameters.add(new BasicNameValuePair(XAPIConstants.ISFLOW_PARAM, "N"));
		urlParameters.add(new BasicNameValuePair(XAPIConstants.TEMPLATEDATA_PARAM, templateData));
		urlParameters.add(new BasicNameValuePair(XAPIConstants.LOCALE_PARAM, locale));
		urlParameters.add(new BasicNameValuePair(XAPIConstants.PASSWD_PARAM, passwd));
		urlParameters.add(new BasicNameValuePair(XAPIConstants.PROGID_PARAM, ""));
		urlParameters.add(new BasicNameValuePair(XAPIConstants.USERID_PARAM, uname));

		// Values are form-encoded as UTF-8, so the XML markup in apiData and templateData travels
		// as escaped text.
		post.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));

		HttpResponse response = client.execute(post);
		handleResponse(response);
		// The reply is decoded with the platform default charset, since no charset is given to
		// InputStreamReader.
		BufferedReader rd = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent()));
		String line = "";
		// readLine drops line breaks, so a newline is put back after each line; a tag or text that
		// spans lines stays intact.
		while ((line = rd.readLine()) != null) {
			result.append(line).append('\n');
		}
		Document ret=null;
		ret = Utils.getXMLDocument(result.toString());
		
		// the first Error element in the response is reported as an exception
		NodeList itemList = ret.getElementsByTagName("Error");
		if (itemList != null && itemList.getLength()>0) {
			for (int i=0;i<itemList.getLength();i++) {
				Element itemElement = (Element) itemList.item(i);
				String errorCode = itemElement.getAttribute("ErrorCode");
				String errorDescription = itemElement.getAttribute("ErrorDescription");
				if (ConfiguratorLogger.isLoggingEnabled(XAPIHelper.class, Level.DEBUG)) {
					ConfiguratorLogger.debug(XAPIHelper.class, "Error while invoking XAPI : "+errorCode+";"+errorDescription);
				}
				throw new Exception("Exception while invoking XAPI:"+apiName+":"+errorCode+"-"+errorDescription);
			}
		}
		return ret;
		} finally {
			client.close();
		}
	}

	/**
	 * Checks only the two auth statuses. A 403 or 401 throws with a credentials message, and a
	 * null response throws. Any other code returns, so the caller goes on to read the body.
	 */
	private static void handleResponse(HttpResponse response) throws Exception {
		if (response != null) {
			if (response.getStatusLine().getStatusCode() == 403) {
				throw new Exception("Exception while invoking XAPI: 403 Forbidden: Invalid username or password provided.");
			}
			else if (response.getStatusLine().getStatusCode() == 401) {
				throw new Exception("Exception while invoking XAPI: 401 Unauthorized: Invalid username or password provided.");
			} else {
				return;
			}
		} else {
			throw new Exception("Response is null");
		}

	}
}
