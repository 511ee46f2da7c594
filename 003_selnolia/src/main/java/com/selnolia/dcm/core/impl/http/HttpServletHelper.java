package com.selnolia.dcm.core.impl.http;

import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.i18nbase.EncodeUtility;
import com.selnolia.api.i18nbase.TranscodeUtility;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.SelnoliaContext;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaResponse;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public abstract class HttpServletHelper
{
    private static final Logger LOGGER = Logger.getLogger(HttpServletHelper.class);
    private static boolean useDefaultServerName = false;
    private static boolean appendPort = true;
    private static boolean appendSSLPort = true;
    private static boolean useDefaultServerPort = false;
    private static boolean useDefaultSSLServerPort = false;
    private static String serverName = null;
    private static String serverPortString = null;
    private static String serverSSLPortString = null;

    public static String constructAppURL(HttpServletRequest request, 
                                         Locale siteLocale,
                                         String advisor, 
                                         String defaultApp, String app,
                                         String forwardURL,
                                         Hashtable params)
    {
        return constructAppURL(request, siteLocale, advisor, 
                               defaultApp, app, forwardURL,
                               hashToString(params),
                               false);
    }


    public static String constructAppURL(HttpServletRequest request, 
                                         Locale siteLocale,
                                         String advisor, 
                                         String defaultApp, String app,
                                         String forwardURL,
                                         Hashtable params,
                                         boolean forwardParam)
    {
        return constructAppURL(request, siteLocale, advisor, 
                               defaultApp, app, forwardURL,
                               hashToString(params),
                               forwardParam);
    }

    private static String hashToString(Hashtable params)
    {
        StringBuffer sb = new StringBuffer();
        // An empty table yields null rather than "", so the caller adds no '?' for it; a null
        // table throws NullPointerException.
        if (params.size() == 0)
            return null;
        Iterator keys = params.keySet().iterator();
        int i= 0;
        while(keys.hasNext())
        {
            if(i > 0)
            {
                sb.append("&");
            }
            String paramName = (String)keys.next();
            sb.append(paramName);
            sb.append("=");
            // Values are cast to String, so a non-String value throws ClassCastException; names
            // and values are not URL-encoded here.
            String paramValue = (String)params.get(paramName);
            if (paramValue != null)
                sb.append(paramValue);
            i++;
        }
        return sb.toString();
    }


    public static String constructAppURL(HttpServletRequest request, 
                                         Locale siteLocale,
                                         String advisor, 
                                         String defaultApp, String app,
                                         String forwardURL,
                                         String params)
    {
        return constructAppURL(request, siteLocale, advisor, 
                               defaultApp, app, forwardURL,
                               params, false);
    }

    public static String constructAppURL(HttpServletRequest request, 
                                         Locale siteLocale,
                                         String advisor, 
                                         String defaultApp, String app,
                                         String forwardURL)
    {
        return constructAppURL(request, siteLocale, advisor, 
                               defaultApp, app, forwardURL,
                               (String) null, false);
    }

    public static String constructAppURL(HttpServletRequest request, 
                                         Locale siteLocale,
                                         String advisor, 
                                         String defaultApp, String app)
    {
        return constructAppURL(request, siteLocale, advisor, 
                               defaultApp, app,
                               null, (String) null, false);
    }


    /**
     * constructs a URL from the the componenets given.
     * 
     * Note: Parameters must be URLEncoded by the caller
     *
     * @param request The http request
     * @param siteLocale locale whose language and country become path segments (skipped for "msg")
     * @param advisor path segment after the application name; "dispatch" is used when null
     * @param defaultApp The default application used if app is not given or is a generic entry name
     * @param app The application name
     * @param forwardURL the command (message type) to put in the URL
     * @param params parameters to include in the URL
     * @param forwardParam true to forward the paramters in the HttpServletRequest
     */
    public static String constructAppURL(HttpServletRequest request,
                                         Locale siteLocale,
                                         String advisor,
                                         String defaultApp, String app,
                                         String forwardURL, String params,
                                         boolean forwardParam)
    {
        if(LOGGER.isDebugEnabled())
            LOGGER.debug("HttpServletHelper - SSL Accelerator support enabled");

        StringBuffer baseURL = new StringBuffer(100);

        boolean firstParam = true;

        // get the override URL prefix if any. Note, this should already contain
        // the scheme (http or https), the server name, and optionally the port
        // number in the case it is not a standard port.
        String overrideURLPrefix = URLHelper.getURLPrefix(request, forwardURL);

        // use the override prefix when URLHelper provides one; a prefix of
        // "/" means a relative URL is wanted.
        if((overrideURLPrefix != null) && (overrideURLPrefix.length() > 0))
        {
            // "/" leaves the base empty, so the URL starts with the context path and is relative.
            if(!overrideURLPrefix.equals("/"))
            {
                // construct our URL from the override. 
                // Note, that the prefix should already
                // contain the scheme, server name, and optionally, the port.
                baseURL.append(overrideURLPrefix);
            }
        }
        else
        {
            // we need to construct the URL from the retrieved info.
            String scheme = getScheme(request, forwardURL);
        
            baseURL.append(scheme);
            baseURL.append("://");
            baseURL.append(getServerName(request));
            baseURL.append(getServerPortString(request, scheme));
        }
        
        // now construct the rest of the URL that will always be used
        baseURL.append(request.getContextPath());
        baseURL.append('/');

        // The "msg" application never gets locale path segments, e.g. "/ctx/msg/dispatch" instead
        // of "/ctx/en/US/msg/dispatch".
        if (!"msg".equalsIgnoreCase(app))
        {
            if (siteLocale != null)
            {
                baseURL.append(siteLocale.getLanguage());
                baseURL.append('/');
                baseURL.append(siteLocale.getCountry());
                baseURL.append('/');
            }
        }


        // Runs after the locale check, so that check sees the caller's app name and not the
        // adjusted one.
        app = adjustAppName(defaultApp, app);
        baseURL.append(app);

        boolean legacy = false;
        if (advisor == null)
        {
          baseURL.append('/');
          baseURL.append("dispatch");
        }
        else
        {
            baseURL.append("/");
            baseURL.append(advisor);
        }


        // For "debs" the command becomes a path segment rather than a cmd parameter, e.g.
        // "/ctx/debs/dispatch/partnerMkt/Login".
        if ("debs".equalsIgnoreCase(app))
        {
            legacy = true;

            baseURL.append("/");

            if (defaultApp != null)
                baseURL.append(defaultApp);
            else
                baseURL.append("partnerMkt");

            if (forwardURL != null)
            {
                baseURL.append("/");
                baseURL.append(forwardURL);
            }

            if(params!=null)
            {
                // In this branch firstParam stays true, so the caller's params follow '?' with no
                // leading '&'.
                baseURL.append('?');
            }

        }
        else
        {
            if ((params != null) || (forwardURL != null))
            {
                baseURL.append('?');
            }
            if (forwardURL != null)
            {
                // Marks that "cmd=..." already follows the '?', so later parameters need '&'
                // first.
                firstParam = false;
                baseURL.append("cmd");
                baseURL.append("=");
                baseURL.append(forwardURL);
            }
        }

        // insert parameters from HttpServletRequest into URL, if necessary
        if (forwardParam)
        {
            String paramList = getParamList(request);
            if (paramList!= null && !paramList.equals(""))
            {
                // check appropriate URL delim
                if(((forwardURL == null) || legacy) && (params == null))
                    baseURL.append('?');

                if(!firstParam) 
                    baseURL.append('&');

                baseURL.append(paramList);
                firstParam = false;
            }
        }

        // Append the parameter list passed in by caller
        if(params != null && !params.equals(""))
        {
            if(!firstParam) 
                baseURL.append('&');

            baseURL.append(params);
        }


        if(LOGGER.isDebugEnabled())
            LOGGER.debug("HttpServletHelper - constructAppURL returned [" +  baseURL.toString() + "]");   

        return baseURL.toString();
    }

    /**
     * Return the scheme for the specified messageTypeName.  If a scheme cannot
     * be found, then, just use the scheme from the request itself.
     * 
     * @param request the HTTP servlet request
     * @param messageTypeName the message type name (can be be null)
     * 
     * @return the scheme it will use to contruct a URL with
     */
    protected static String getScheme(HttpServletRequest request, String messageTypeName)
    {
        // default the scheme to the one used in the current request
        String scheme = request.getScheme();

        // get the message type factory
        MessageTypeObjectFactory messageTypeObjectFactory = MessageTypeObjectFactory.getMessageTypeObjectFactory(); 
            
        // get the scheme from the message type, if possible
        String newScheme = messageTypeObjectFactory.getProtocol(messageTypeName);
        if (newScheme != null)
        {
            scheme = newScheme;
        }

        return scheme;
    }

    public static String getParamList(HttpServletRequest request)
    {
        return getParamList(request, null);
    }

    /**
     * gets the parameter list from the request
     *
     * Note: this will return the paramter in the encoding the app is running 
     * in,
     */

    public static String getParamList(HttpServletRequest request, String prefix)
    {
        // Values are transcoded to this application encoding before URL encoding.
        String encoding = SelnoliaI18N.getSelnoliaEncoding(); 

        StringBuffer sb = new StringBuffer(100);
        Enumeration iterator = request.getParameterNames();
        boolean firstParam = true;
        while(iterator.hasMoreElements())
        {
            String param = (String)iterator.nextElement();
            String pureParamName = param;
            // With a prefix, only names starting with it are kept, and the prefix is removed from
            // the output name.
            if(prefix!=null)
            {
                pureParamName = toOriginalParamName(param, prefix);
                if(pureParamName==null)
                    continue;
            }
            // The checks use the full name, not the name with the prefix removed, so "cmd" and the
            // session parameter are never forwarded when no prefix is given.
            if(!param.equals("cmd") && !param.equals(SelnoliaRequest.EXTERNAL_SESSION_NAME))
            {
                String [] values = request.getParameterValues(param);
                // Each value of a multi-valued parameter becomes its own name=value pair.
                for(int i=0; i< values.length; i++)
                {
                    String val = values[i];
                    // transcode to the encoding provided in SelnoliaI18N
                    val = TranscodeUtility.encode(val, encoding);
                    if(!firstParam) 
                        sb.append('&');
                    firstParam = false;
                    sb.append(pureParamName);
                    sb.append('=');
                    sb.append(EncodeUtility.encodeURL(val));
                }
            }
        }
        if(LOGGER.isDebugEnabled())
             LOGGER.debug("HttpServletHelper - getParamList returned [ " + sb.toString() + "]");
        return sb.toString();
    }


    /**
     * determines the application name we will use in constructing our URL based on inputs this given to 
     * the constructor
     * 
     * @param defaultApp the default application specified by the user
     * @param app the application name passed to the constructor
     */
    private static String adjustAppName(String defaultApp, String app)
    {
        String appName = app;

        // get the app name
        if(app == null || app.equals("partnerMkt")
          || app.equals("partnerMgr")
          || app.equals("catalog")
          || app.equals("configurator")
          || app.equals("advisor")
          || app.equals("*"))
        {
            // no specific app given, use the default app
            appName = defaultApp;
        }

        // if all else failed, use the default app from prefs
        if(appName == null || appName.equals("*") || appName.equals(""))
        {
            // use the default app from prefs
            appName = LegacyPreferences.getString("C3_Commerce_Manager.General.defaultApp");
        }

        return appName;
    }
    
    /**
     * returns the servername
     */
    public static String getServerName(HttpServletRequest request)
    {
        // Before init() sets the flag, the request's server name is used.
        if (useDefaultServerName)
            return serverName;
        else
            return request.getServerName();
    }

	/**
	 * returns the port string according to the plain http port settings
	 */
    public static String getServerPortString(HttpServletRequest request)
    {
        // If the flag is false, no port is added, including a non-standard port from the request.
        if(!appendPort)
            return "";
        else
        if(useDefaultServerPort)
            return serverPortString;
        else
            return (":" + request.getServerPort());
    }

    /**
     * getServerPortString determines if the server port needs to be added to the url built,
     * this will be based the scheme passed
     *
     * @param request the http request
     * @param scheme the scheme used in the url. If not specified, http will be assumed
     *
     * Returns an : and the port to append to the URL. If the no port is needed, then ""
     * will be returned.
     */
    public static String getServerPortString(HttpServletRequest request, String scheme)
    {
        // set the default to http
    	if(scheme == null)
	        scheme = "http";

        // If the scheme is neither http nor https, or its flags do not apply, the request's own
        // port is used.
        if(scheme.equalsIgnoreCase("http"))
        {
            if(!appendPort)
                return "";
            else
            if(useDefaultServerPort)
                return serverPortString;
        }
        else
        if(scheme.equalsIgnoreCase("https"))
        {
            if(!appendSSLPort)
                return "";
            else
            if(useDefaultSSLServerPort)
                return serverSSLPortString;
        }

        // use the port from the request no matter what the scheme is
        return (":" + request.getServerPort());
    }

    public static StringBuffer getRequestURL(HttpServletRequest request)
    {
        StringBuffer url = new StringBuffer(80);
        String scheme = request.getScheme();
        String urlPath = request.getRequestURI();
        url.append(scheme);
        url.append("://");
        url.append(getServerName(request));
        url.append(getServerPortString(request, scheme));
        url.append(urlPath);
        return url;
    }

    public static void init()
    {
        serverName = LegacyPreferences.getString("C3_Commerce_Manager.General.ServerName", null);
        if(serverName != null && serverName.length() != 0 && !serverName.equals("127.0.0.1") && !serverName.equals("*"))
        {
            useDefaultServerName = true;
        }
        else
        {
            useDefaultServerName = false;
            serverName = "*";
        }

        String serverPort = LegacyPreferences.getString("C3_Commerce_Manager.General.ServerPort", null);
        if(serverPort != null && serverPort.length() != 0 && !serverPort.equals("*"))
        {
            // "." turns off appending the http port entirely; any other value is used as a fixed
            // port with a ':' prefix, e.g. "8080" gives ":8080".
            if(serverPort.equals("."))
            {
                serverPortString = "*";
                useDefaultServerPort = false;
                appendPort = false;
            }
            else
            {
                serverPortString = (":" + serverPort);
                useDefaultServerPort = true;
                appendPort = true;
            }
        }
        else
        {
            // With no value or "*", the request's port is appended; the "*" string itself is never
            // returned.
            serverPortString = "*";
            useDefaultServerPort = false;
            appendPort = true;
        }

        String serverSSLPort = LegacyPreferences.getString("C3_Commerce_Manager.General.ServerSSLPort", null);
        if(serverSSLPort != null && serverSSLPort.length() != 0 && !serverSSLPort.equals("*"))
        {
            // Same rules as the http port: "." removes the https port and any other value fixes
            // it.
            if(serverSSLPort.equals("."))
            {
                serverSSLPortString = "*";
                useDefaultSSLServerPort = false;
                appendSSLPort = false;
            }
            else
            {
                serverSSLPortString = (":" + serverSSLPort);
                useDefaultSSLServerPort = true;
                appendSSLPort = true;
            }
        }
        else
        {
            serverSSLPortString = "*";
            useDefaultSSLServerPort = false;
            appendSSLPort = true;
        }

        if(LOGGER.isDebugEnabled())
        {
	        LOGGER.debug("C3_Commerce_Manager.General.ServerPort:    " + serverPort);
	        LOGGER.debug("C3_Commerce_Manager.General.ServerSSLPort: " + serverSSLPort);
	        LOGGER.debug("ServerPortString:     " + serverPortString);
	        LOGGER.debug("ServerSSLPortString:  " + serverSSLPortString);
	        LOGGER.debug("appendPort:           " + appendPort);
	        LOGGER.debug("appendSSLPort:        " + appendSSLPort);
	        LOGGER.debug("useDefaultServerPort: " + useDefaultServerPort);
	        LOGGER.debug("useDefaultSSLServerPort: " + useDefaultSSLServerPort);
        }
    }

    /**
     *  attach the session ID on the URL string
     */
    static String attachSessionID(String sid, String urlStr)
    {
        // Uses '&' if the URL already has a query string and '?' otherwise.
        int i = urlStr.indexOf("?");
        String separator = "?";
        if(i >= 0)
            separator = "&";
        
        return (urlStr + separator + sid);
    }

    /**
      * Encodes URL if needed in order to maintain session if cookies are turned off
      */

    public static String encodeURL(String urlStr, SelnoliaContext context, SelnoliaRequest request, SelnoliaResponse response)
    {
        // On iPlanet the session id is attached to the URL here
        // instead of relying on the servlet response
        String newStr = urlStr;
        if(context != null && context.isIPlanet())
        {
            // On iPlanet with a URL-borne session id, the id is appended by hand instead of by the
            // servlet response.
            if(request.isRequestedSessionIdFromURL())
            {
                String sid = request.getSelnoliaSession().getHttpId();
                newStr = attachSessionID("GXHC_gx_session_id_=" + sid, urlStr);
            }
            else
                newStr = response.getHttpServletResponse().encodeURL(urlStr);
        }
        else
            newStr = response.getHttpServletResponse().encodeURL(urlStr);

        return newStr;
    }

    public static String encodeRedirectURL(String urlStr, SelnoliaContext context, SelnoliaRequest request, SelnoliaResponse response)
    {
        String newStr = urlStr;
        if(context != null && context.isIPlanet())
        {
            if(request.isRequestedSessionIdFromURL())
            {
                String sid = request.getSelnoliaSession().getHttpId();
                newStr = attachSessionID("GXHC_gx_session_id_=" + sid, urlStr);
            }
            else
                newStr = response.getHttpServletResponse().encodeRedirectURL(urlStr);
        }
        else
            newStr = response.getHttpServletResponse().encodeRedirectURL(urlStr);

        return newStr;
    }

    private static String toOriginalParamName(String lparamName, String prefix)
    {
        if(lparamName.startsWith(prefix))
        {
            // Whitespace is trimmed after the prefix is removed, e.g. prefix "p_" and "p_ qty"
            // give "qty".
            String pureName = (lparamName.substring(prefix.length())).trim();
            return pureName;
        }
        else
            return null;
        
    }
}
