package com.selnolia.dcm.core;

import com.selnolia.api.context.DomainPartnerHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.globalcache.GlobalCache;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.impl.http.HttpServletHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Utility class providing some static methods for manipulating the application environment.
 */
public class SelnoliaAppEnv {

    /**
     * GlobalCache name
     */
    protected static final String globalCacheName = "SelnoliaAppEnv.GlobalCache";

    /**
     * GlobalCache
     */
    private static GlobalCache gCache = null;

    /**
     * Hashtable storing application variable
     */
    private static final Hashtable m_appVars = new Hashtable();

    /**
     * ThreadLocal storing remote sessions
     */
    private static final ThreadLocal m_remoteSessionThreadLocal = new ThreadLocal();

    /**
     * This method encodes urls in order to take into account cookieless scheme
     *
     * @param url url to encode
     * @return encoded url
     */
    public static final String encodeURL(String url) {
        // The current response and request are the ones registered for this thread; both are
        // passed so the helper can decide whether the session id must be written into the URL.
        SelnoliaResponse response = SelnoliaResponse.getCurrentResponse();
        SelnoliaRequest request = SelnoliaRequest.getCurrentRequest();
        return HttpServletHelper.encodeURL(url, SelnoliaContext.getContext(), request, response);
    }

    /**
     * This method returns the HttpSession encoded URL
     */
    public static final String encodeRedirectURL(String url) {
        // Same lookup as encodeURL, but the helper applies the redirect form of encoding, which is
        // the one to use for URLs handed to sendRedirect.
        SelnoliaResponse response = SelnoliaResponse.getCurrentResponse();
        SelnoliaRequest request = SelnoliaRequest.getCurrentRequest();
        return HttpServletHelper.encodeRedirectURL(url, SelnoliaContext.getContext(), request, response);
    }

    /**
     * This method returns the current session If no session exists for the current request this returns null.
     *
     * @return the current session or null
     */
    public static SelnoliaSession getCurrentSession() {
        return SelnoliaSession.getCurrentSession();
    }

    /**
     * This method returns an InputStream on a named resource, obtained from the current context.
     *
     * @param fileName name of the file
     * @return InputStream on the file or null if the file is not accessible.
     */
    public static final InputStream getResourceAsStream(String fileName) {
        return SelnoliaContext.getContext().getResourceAsStream(fileName);
    }

    /**
     * This method defines an application variable. An application variable is a variable valid for all requests
     * associated to an application
     *
     * @param name name of the variable
     * @param value value of the variable
     */
    public static final void setAppVariable(String name, Object value) {
        // The table is static and shared by every request and thread; Hashtable synchronizes each
        // call, but a read followed by a put is not atomic. Hashtable rejects a null name or a
        // null value with a NullPointerException, so a variable cannot be cleared by setting null;
        // use removeAppVariable instead.
        m_appVars.put(name, value);
    }

    /**
     * This method removes the variable identified by the name argument from the application environment
     *
     * @param name name of the variable to remove
     */
    public static final void removeAppVariable(String name) {
        m_appVars.remove(name);
    }

    /**
     * This method returns the application variable associated with the given name
     *
     * @param name name of the variable
     * @return value associated to the name or null if no such variable
     */
    public static final Object getAppVariable(String name) {
        // Returns null both for an unknown name and for a name that was removed, since null values
        // can never be stored.
        return m_appVars.get(name);
    }

    /**
     * This method returns the current request
     *
     * @return the current request
     */
    public static final SelnoliaRequest getRequest() {
        return SelnoliaRequest.getCurrentRequest();
    }

    /**
     * This method returns the current response
     *
     * @return the current response
     */
    public static final SelnoliaResponse getResponse() {
        return SelnoliaResponse.getCurrentResponse();
    }

    /**
     * This method has no effect; the context is held by SelnoliaContext.
     *
     * @param context new context of the kernel
     */
    public static final void registerContext(SelnoliaContext context) {
    }

    /**
     * This method allows you to associate a request with the current kernel. This should be used only by application
     * containers
     *
     * @param request new request
     */
    public static final void registerRequest(SelnoliaRequest request) {
        SelnoliaRequest.registerRequest(request);
    }

    /**
     * This method resets the current request of the kernel
     */
    public static final void resetRequest() {
        SelnoliaRequest.resetRequest();
        m_remoteSessionThreadLocal.remove();
    }

    /**
     * This method allows you to associate a response with the current kernel. This should be used only by application
     * containers
     *
     * @param response new response
     */
    public static final void registerResponse(SelnoliaResponse response) {
        SelnoliaResponse.registerResponse(response);
    }

    /**
     * This method resets the current response of the kernel
     */
    public static final void resetResponse() {
        SelnoliaResponse.resetResponse();
    }

    /**
     * This method adds a remote session to the current user. a remote session is a session associated to the current
     * user on behalf of an external application. The user has the ability to pass information from a request to another
     * as he does with a normal session. If a current session exists, the remote session is added to it; otherwise it
     * is kept for the current thread.
     *
     * @param remoteSession a remote session
     */
    public static final void addRemoteSession(RemoteSession remoteSession) {
        // Remote sessions go to the user's session when one exists, otherwise to a per-thread
        // list, so the same remote session may end up in either place depending on whether a
        // session existed at the time of the call.
        SelnoliaSession session = SelnoliaSession.getCurrentSession();
        if (session != null) {
            session.addRemoteSession(remoteSession);
        } else {
            // The per-thread Vector is created lazily on first use and is never cleared here, so
            // it stays attached to the thread until removed entry by entry or the request is reset.
            Vector v = (Vector) m_remoteSessionThreadLocal.get();
            if (v == null) {
                v = new Vector();
                m_remoteSessionThreadLocal.set(v);
            }
            v.add(remoteSession);
        }
    }

    /**
     * This method removes a remote session from the current user. <BR>
     * A remote session is a session associated to the current user on behalf of an external application. The user has
     * the ability to pass information from a request to another as he does with a normal session.
     *
     * @param remoteSession remote session to remove
     */
    public static final void removeRemoteSession(RemoteSession remoteSession) {
        // Removal looks only where addRemoteSession would store now: a remote session added to the
        // thread list before a session existed is not removed from that list once a session is
        // present.
        SelnoliaSession session = SelnoliaSession.getCurrentSession();
        if (session != null) {
            session.removeRemoteSession(remoteSession);
        } else {
            Vector v = (Vector) m_remoteSessionThreadLocal.get();
            if (v != null) {
                v.remove(remoteSession);
            }
        }
    }

    /**
     * * This method returns an iterator over all the remote sessions associated to the current user.
     * <BR>A remote session is a session associated to the current user on behalf of an external application.
     * The user has the ability to pass information from a request to another as he does with a normal session.
     * @return an iterator over all the remote sessions associated to the current user
     */
    public static final ListIterator remoteSessions() {
        // With no session and no thread list this returns an iterator over a fresh empty Vector,
        // so callers never receive null from this branch.
        SelnoliaSession session = SelnoliaSession.getCurrentSession();
        if (session != null) {
            return session.remoteSessions();
        } else {
            Vector v = (Vector) m_remoteSessionThreadLocal.get();
            if (v != null) {
                // This iterator is over the live thread list, so remove or add through it changes
                // the stored remote sessions.
                return v.listIterator();
            } else {
                return (new Vector()).listIterator();
            }
        }
    }

    /**
     * This method returns the default application to use.
     *
     * @return the default application
     */
    public static String getDefaultApp() {
        // Reads the default application name from the legacy preference key; the result is
        // whatever that preference holds, including null when it is unset.
        return LegacyPreferences.getString("C3_Commerce_Manager.General.defaultApp");
    }

    /**
     * This method returns the default message type to use.
     *
     * @return the default message type
     * @exception ICCException if an error occured
     */
    public static String getDefaultMessageType() throws ICCException {
        return DomainPartnerHelper.getDomainPartnerManager()
                .getCurrentPartner().getDefaultMsgType();
    }

    /**
     * This method assembles an outgoing URL that is destined for an application. The URL is composed according to the
     * user's session scheme. The Context Root is also added to the front of the URL.
     *
     * @param app name of the application to which the URL should go
     * @param cmd command name the URL should contain
     * @param param query string (name/value pairs) to be appended to the URL,
     * @return the URL
     */
    public static String constructAppURLWithSession(String app, String cmd, String param) {
        //just like constructAppURL, but also puts the sessionId in the url
        String sessionParam = null;
        // The session is read without a null check, so calling this with no current session fails
        // with a NullPointerException at getHttpId.
        String cmdString = null;
        SelnoliaSession session = SelnoliaSession.getCurrentSession();
        // JRun takes the session id as the first query parameter, so cmd follows with "&"; other
        // containers take it as a ";jsessionid" path parameter, so cmd starts the query with "?".
        // Example for app "a", cmd "c", param "x=1" on a non-JRun server: base +
        // ";jsessionid=ID?cmd=c&x=1".
        if (SelnoliaContext.getContext().isJRun()) {
            sessionParam = "?jsessionid=" + session.getHttpId();
            cmdString = "&cmd=" + cmd;
        } else {
            sessionParam = ";jsessionid=" + session.getHttpId();
            cmdString = "?cmd=" + cmd;
        }

        String url = null;
        try {
            // Both values stay null so the base URL carries only the application; cmd and param
            // are appended by hand below to keep the session id in front of the query.
            String cmdParam = null;
            String paramParam = null;
            url =
                    SelnoliaRequest.getCurrentRequest().constructAppURL(app,
                            cmdParam, paramParam);
            url += sessionParam;
            url += cmdString;
            // The parameter is always appended after "&", so a null param yields "&null" and an
            // empty one leaves a trailing "&".
            url += "&" + param;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when building the base URL throws IOException; the stack trace is printed
        // and no exception reaches the caller.
        return url;
    }

    /**
     * This method assembles an outgoing URL. The URL will be composed of the user's host and domain. It will contain the
     * specified application and command, along with any provided parameters.
     *
     * @param app name of the application to which the URL should go
     * @param cmd command name the URL should contain
     * @param param query string (name/value pairs) to be appended to the URL,
     * @return the destination URL
     */
    public static final String constructExternalURL(String app, String cmd, String param) throws IOException {
        return SelnoliaRequest.getCurrentRequest().constructExternalURL(app, cmd, param);
    }

    /**
     * This method assembles an outgoing URL. In this method, the "debs" application will be used. The URL will be
     * composed of the user's host and domain. It will contain the specified command.
     *
     * @param cmd command name the URL should contain
     * @return the destination URL, or null if an IO error occurs
     */
    public static final String constructExternalURL(String cmd) {
        try {
            // Uses the fixed application name "debs" and turns any IOException into a null result
            // instead of throwing.
            return SelnoliaRequest.getCurrentRequest().constructExternalURL("debs", cmd);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This method assembles an outgoing URL. The URL will be composed of the user's host and domain. It will contain
     * the specified application and command.
     *
     * @param app name of the application to which the URL should go
     * @param cmd command name the URL should contain
     * @return the destination URL
     */
    public static final String constructExternalURL(String app, String cmd) throws IOException {
        return SelnoliaRequest.getCurrentRequest().constructExternalURL(app, cmd);
    }

    /**
     * This method assembles an outgoing URL. The URL will be composed of the user's host and domain. It will contain the
     * specified application and command, along with any provided parameters.
     *
     * @param app name of the application to which the URL should go
     * @param cmd command name the URL should contain
     * @param param hash table containing name/value pairs to be appended to the URL,
     * @return the destination URL
     */
    public static final String constructExternalURL(String app, String cmd, Hashtable param) throws IOException {
        return SelnoliaRequest.getCurrentRequest().constructExternalURL(app, cmd, param);
    }

    /**
     * This method assembles an outgoing URL that is destined for an application. The URL is composed through the
     * CurrentRequest object. The Context Root is also added to the front of the URL.
     *
     * @param app name of the application to which the URL should go
     * @param cmd command name the URL should contain
     * @param param query string (name/value pairs) to be appended to the URL,
     * @return the URL
     */
    public static final String constructAppURL(String app, String cmd, String param) throws IOException {
        return SelnoliaRequest.getCurrentRequest().constructAppURL(app, cmd, param);
    }

    /**
     * This method assembles an outgoing URL that is destined for an application. The URL is composed of DEBS with the
     * specified command. The DEBS application will be used. The Context Root is also added to the front of the URL.
     *
     * @param cmd command name the URL should contain
     * @return the URL, or null if an IO error occurs
     */
    public static final String constructAppURL(String cmd) {
        try {
            // Same "debs" default as constructExternalURL(String): null is returned on
            // IOException.
            return SelnoliaRequest.getCurrentRequest().constructAppURL("debs", cmd);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This method assembles an outgoing URL that is destined for an application. The URL is composed of the specified
     * application and command. The Context Root is also added to the front of the URL.
     *
     * @param app name of the application to which the URL should go
     * @param cmd command name the URL should contain
     * @return the URL
     */
    public static final String constructAppURL(String app, String cmd) throws IOException {
        return SelnoliaRequest.getCurrentRequest().constructAppURL(app, cmd);
    }

    /**
     * This method assembles an outgoing URL that is destined for an application. The URL is composed through the
     * CurrentRequest object. The Context Root is also added to the front of the URL.
     *
     * @param app name of the application to which the URL should go
     * @param cmd command name the URL should contain
     * @param param hash table containing name/value pairs to be appended to the URL,
     * @return the URL
     */
    public static final String constructAppURL(String app, String cmd, Hashtable param) throws IOException {
        return SelnoliaRequest.getCurrentRequest().constructAppURL(app, cmd, param);
    }

    /**
     * This method returns the global cache.
     *
     * @return the global cache
     */
    public static final GlobalCache getGlobalCache() {
        // Null until setGlobalCache has been called from this package.
        return gCache;
    }

    /**
     * This method sets the global cache.
     *
     * @param cache the cache to use as the global cache
     */
    static final void setGlobalCache(GlobalCache cache) {
        gCache = cache;
    }

    /**
     * Gets the environment properties. This implementation always returns null.
     *
     * @return null
     */
    public synchronized static Properties getEnv() {
        return null;
    }


    /**
     * This method generates a UUID (Universally Unique Identifier) from the local host address and an RMI UID.
     *
     * @return string representation of the UUID, suitable for use in an XML document
     * @exception ICCException if there is an error generating the UUID
     */
    public static String getUUID() throws ICCException {
        InetAddress addr = null;
        String uid = null;
        // The address bytes are folded into one long, with a shift after every byte, including the
        // last.
        long ip = 0L;
        try {
            addr = InetAddress.getLocalHost();
            uid = new UID().toString();
            byte rawIp[] = addr.getAddress();
            for (int i = 0; i < rawIp.length; i++) {
                // Java bytes are signed, so an octet of 128 or more sign-extends when cast to long
                // and sets all higher bits. For example 192 (0xC0) becomes 0xFFFFFFFFFFFFFFC0, so
                // the result is not a simple concatenation of octets.
                ip = ip | (long) rawIp[i];
                ip = ip << 8;
            }
        } catch (UnknownHostException ex) {
            throw new ICCException(ex);
        }
        // Long.toString with radix 16 prints a minus sign for negative values, which the sign
        // extension above can produce.
        return Long.toString(ip, 16) + ":" + uid;
    }
}
