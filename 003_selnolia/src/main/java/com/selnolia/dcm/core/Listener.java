package com.selnolia.dcm.core;

import com.selnolia.dcm.core.impl.http.HttpServletHelper;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies static-content URLs and paths derived from the current request; most methods are
 * deprecated wrappers around SelnoliaAppEnv.
 */
public class Listener {

  public static String PARTNERMARKET = "partnerMkt";
  public static String PARTNERMANAGER = "partnerMgr";
  public static String PRICINGMANAGER = "pricingMgr";
  public static String ENTERPRISEMANAGER = "enterpriseMgr";

  public final static String STATIC_PATH="com.selnolia.core.StaticPath";
  String staticPath;
  SelnoliaRequest m_request;

  String m_defaultMessageType;

  public Listener(SelnoliaRequest request) {
	m_request=request;
	staticPath=(String)request.getAttribute(STATIC_PATH);
	if (staticPath == null) staticPath=new String("/htdocs");
  }

  /**
   * Reads the current thread's request, not a Listener instance; a null request throws
   * NullPointerException.
   */
  public static String getStaticPath() {
		SelnoliaRequest request= SelnoliaAppEnv.getRequest();
		String staticPath;
		staticPath=(String)request.getAttribute(STATIC_PATH);
		if (staticPath == null) staticPath=new String("/htdocs");
		return staticPath;
	}

	/**
	 * @deprecated use SelnoliaAppEnv.getRequest().getScheme() instead
	 */
	public static String getProtocol(Listener listener) {
		// the static parameter listener is kept for backward compatibility
		// it is no longer in use
		return SelnoliaAppEnv.getRequest().getScheme();
	}

  /**
	 * @deprecated use SelnoliaAppEnv.constructAppURL((String) null) instead
	 */
  public static String getDynamicProtocolHostAndPort(Listener listener){
    try {
      return SelnoliaAppEnv.constructAppURL((String)null);
    } catch (Exception e) {
      return null;
    }
  }

  /**
	 * @deprecated use SelnoliaAppEnv.constructAppURL(app, (String)null) instead
	 */
  public static String getNewAppsURL(Listener listener,  String app){
    try {
      return SelnoliaAppEnv.constructAppURL(app,(String)null);
    } catch (Exception e) {
      return null;
    }
  }

  /**
	 * @deprecated use SelnoliaAppEnv.constructAppURL((String) null) instead and append path
	 */
	public static String getStaticProtocolHostAndPort() {
		return getStaticProtocolHostAndPort( (Listener) null);
	}

	/**
	 * @deprecated use SelnoliaAppEnv.constructAppURL((String) null) or SelnoliaAppEnv.constructAppURL(app, (String)null) instead and append path
	 */
	public static String getStaticHostAndPort() {
		return getStaticHostAndPort( (Listener) null);
	}

	/**
	 * @deprecated use SelnoliaAppEnv.constructAppURL((String) null) instead and append path
	 */
	public static String getStaticProtocolHostAndPort(Listener listener) {
		return getProtocol(listener) + "://" + getStaticHostAndPort(listener);
	}

	/**
	 * @deprecated use SelnoliaAppEnv.constructAppURL((String) null) or SelnoliaAppEnv.constructAppURL(app, (String)null) instead and append path
	 */
	public static String getStaticHostAndPort(Listener listener) {
		// the static parameter listener is kept for backward compatibility
		// it is no longer in use
		SelnoliaRequest request= SelnoliaAppEnv.getRequest();
		HttpServletRequest httprequest=request.getHttpServletRequest();
		StringBuffer sbuf=new StringBuffer(HttpServletHelper.getServerName(httprequest));
		sbuf.append(HttpServletHelper.getServerPortString(httprequest));
		sbuf.append(request.getContextPath());

		// Inserts the session locale between the context path and the static path, for example
		// "/en/US/htdocs"; a locale without a country yields an empty segment.
		Locale loc = request.getSelnoliaSession().getPresentationLocale();
		sbuf.append("/");
		sbuf.append(loc.getLanguage());
		sbuf.append("/");
		sbuf.append(loc.getCountry());
        sbuf.append(getStaticPath());

		return sbuf.toString();
	}


/**
	 * a url that points to static content without a locale part,
   * of the form scheme://host:port/<context>/<static resources path>
	 * 
	 * @deprecated
	 */
	public static String getNonLocaleStaticURL() {
		SelnoliaRequest request= SelnoliaAppEnv.getRequest();
		String scheme = request.getScheme();
    StringBuffer sbuf = new StringBuffer(scheme);
    sbuf.append("://");
		HttpServletRequest httprequest=request.getHttpServletRequest();
		sbuf.append(HttpServletHelper.getServerName(httprequest));

		sbuf.append(HttpServletHelper.getServerPortString(httprequest,scheme));
		sbuf.append(request.getContextPath());
    sbuf.append(getStaticPath());

		return sbuf.toString();
	}
	
/**
	 * a url that points to static content and includes the presentation locale
   * of the current session
	 * 
	 * @deprecated
	 */
	public static String getLocaleStaticURL() {
		SelnoliaRequest request= SelnoliaAppEnv.getRequest();
    StringBuffer sbuf = new StringBuffer(request.getScheme());
    sbuf.append("://");
		HttpServletRequest httprequest=request.getHttpServletRequest();
		sbuf.append(HttpServletHelper.getServerName(httprequest));
		sbuf.append(HttpServletHelper.getServerPortString(httprequest));
		sbuf.append(request.getContextPath());
    // The static path is appended after the locale segment, giving
    // context/en/US/htdocs with the default path.

    Locale loc = request.getSelnoliaSession().getPresentationLocale();
		sbuf.append("/");
		sbuf.append(loc.getLanguage());
		sbuf.append("/");
		sbuf.append(loc.getCountry());
    sbuf.append(getStaticPath());
    
		return sbuf.toString();
	}

  public String getDefaultDestinationUrl() {
	return m_request.getRequestURI();
  }

}
