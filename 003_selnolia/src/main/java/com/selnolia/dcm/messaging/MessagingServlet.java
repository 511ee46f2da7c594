/*
 * Receives XML messages over HTTP, authenticates the sender, and hands each request to a
 * controller class named by the message's cracker entry. createController checks the session for a
 * user and, if there is none, runs authenticateRequest. That method logs in either with the
 * request's user and password or, for anonymous amsg URIs with the default identity enabled, as a
 * configured default user without a password. Both login paths need the service credential made in
 * init, and default-user credentials are cached per namespace in a map shared by all instances.
 * execute turns errors from reading or running the request into failure replies.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.authentication.AuthenticationAPI;
import com.selnolia.api.authentication.AuthenticationException;
import com.selnolia.api.authentication.AuthenticationFactory;
import com.selnolia.api.authentication.Credential;
import com.selnolia.api.authentication.ServiceCredentialer;
import com.selnolia.api.authentication.ThreadCredentialCollectionFactory;
import com.selnolia.api.context.DomainPartnerHelper;
import com.selnolia.api.context.IDomainPartnerManager;
import com.selnolia.api.context.IUser;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.SelnoliaRuntimeException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.i18nbase.I18NContext;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.caf.controller.Controller;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaResponse;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.dcm.core.DispatchServlet;
import com.selnolia.dcm.core.NeedAuthenticationException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class MessagingServlet extends DispatchServlet {

    private final static Logger LOGGER = Logger.getLogger(MessagingServlet.class);

    /**
     * Preference keys for the anonymous path: the first turns password-less login on, the second
     * names the user to log in as; authenticateRequest looks both up on each anonymous request.
     */
    private static final String ENABLE_DEFAULT_IDENTITY_CONF = "XMLMessages.EnableDefaultXMLIdentity";

    private static final String DEFAULT_IDENTITY_CONF = "XMLMessages.DefaultXMLIdentity_UserName";

    /**
     * Built once in init and passed to every call into the authentication API; both login methods
     * throw if it is still null.
     */
    Credential m_serviceCredential = null;

    /**
     * Static, so one cache of default-user credentials serves every servlet instance, keyed by the
     * namespace string, which may be null, a key HashMap accepts; the synchronized wrapper
     * serializes each single get or put.
     */
    protected static Map m_credentialMap = Collections.synchronizedMap(new HashMap());

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            m_serviceCredential = createServiceCredential();
        } catch (ObjMgrException e) {
            // An object-manager failure is rethrown as a runtime exception, so init does not
            // complete without a service credential.
            throw new SelnoliaRuntimeException(
                    "Configuration error, cannot map com.selnolia.authentication.ServiceCredentialer");
        }
    }

    @Override
    protected Controller createController(SelnoliaRequest request) throws ICCException {

        // Authentication runs only when the session holds no IUser yet; a session that already has
        // one goes straight to controller selection.
        if (!isAuthenticated(request)) {
            authenticateRequest((XMLRequest) request);
        }

        ((XMLRequest) request).setRequestLocale();

        // Contains the Family,Type,Verions informaiton and special handler
        MessageCrackerEntry mce = getMessgaeCrackerEntry(request);
        // The entry's controller value is a fully qualified class name, loaded by reflection and
        // built through an accessible no-argument constructor.
        String controllerImpl = mce.getController();

        Controller controller = null;
        try {
            controller = (Controller) Class.forName(controllerImpl).newInstance();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }
        // If the class cannot be found, instantiated or accessed, the stack trace is printed and
        // null is returned.
        return controller;
    }

    @Override
    public void execute(SelnoliaSession selnoliaSession, SelnoliaRequest selnoliaRequest,
            SelnoliaResponse selnoliaResponse) throws ControllerException, ICCException, IOException {

        // An error captured earlier while reading the request is reported back directly.
        SelnoliaException ce = ((XMLRequest) selnoliaRequest).getLastError();
        // An error recorded while the request was read becomes the failure reply, and doExecute is
        // never called.
        if (ce != null) {
            ((XMLResponse) selnoliaResponse).sendProcessingFailureReply(ce);
            return;
        }

        try {
            doExecute(selnoliaSession, selnoliaRequest, selnoliaResponse);
        } catch (NeedAuthenticationException e) {
            XMLResponse xresponse = (XMLResponse) selnoliaResponse;
            // A NeedAuthenticationException gets its own reply with code 3001 and flag false,
            // handled ahead of the general ICCException branch.
            xresponse.sendProcessingFailureReply(3001L, e, false);
        } catch (ICCException e) {
            XMLResponse xresponse = (XMLResponse) selnoliaResponse;
            xresponse.sendProcessingFailureReply(e);
        } catch (Throwable t) {
            // Catch all.
            LOGGER.error(t, t);
            ((XMLResponse) selnoliaResponse).sendProcessingFailureReply(t);
        }
    }

    protected MessageCracker getMessgaeCracker(SelnoliaRequest req) throws SelnoliaException {
        // The factory is fetched through its static accessor on each call and picks the cracker
        // for this request.
        MessageCrackerFactory mcf = MessageCrackerFactory.getMessageCrackerFactory();
        // the SelnoliaRequest contains the HttpServlet request
        return mcf.getMessageCracker(req);
    }

    // Returns the MessageCrackerEntry containing info on the message
    private MessageCrackerEntry getMessgaeCrackerEntry(HttpServletRequest request) {
        MessageCrackerFactory mcf = MessageCrackerFactory.getMessageCrackerFactory();
        return mcf.getMessageCrackerEntry(request);
    }

    protected void authenticateRequest(XMLRequest request) throws ICCException {
        // first find the user and password (if any)
        String authUser = request.getAuthUser();
        String authPassword = request.getAuthPassword();

        // Without a user and password (and no default XML identity) the request is left unauthenticated.
        boolean isDefaultXMLUser = false;
        // Default-identity handling applies only to the anonymous path; for any other URI the
        // request's own user and password decide.
        String reqURI = request.getRequestURI();
        // Checks the request against the anonymous XML message request URIs
        // If request is made to one of the anonymous XML message URIs pre defined,
        // XML Default user is used for authentication.
        if (Pattern.matches("/\\w+/amsg/[\\w+/]+", reqURI)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("XML Request is routed to anonymous xml message path");
            }
            boolean enableDefIdentity = LegacyPreferences.getBoolean(ENABLE_DEFAULT_IDENTITY_CONF);
            String defIdentity_User = LegacyPreferences.getString(DEFAULT_IDENTITY_CONF);
            // An enabled default identity with an empty user name stops here with no credential;
            // if the identity is disabled, the anonymous path falls through to the ordinary user
            // and password check.
            if (enableDefIdentity && (defIdentity_User == null || defIdentity_User.length() == 0)) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Invalid user configuration for default XML Identity. Request not authenticated.");
                }
                return;
            } else {
                if (enableDefIdentity) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Configuration allows for enabling default XML Identity. Default identity is: "
                                + defIdentity_User);
                    }
                    // The configured user replaces any user sent in the request, and no password
                    // is needed for it.
                    authUser = defIdentity_User;
                    isDefaultXMLUser = true;
                }
            }
        }
        // Outside the default identity, a missing or empty user or password returns quietly,
        // leaving the request unauthenticated and the session unchanged.
        if (!isDefaultXMLUser
                && (authUser == null || authUser.length() == 0 || authPassword == null || authPassword.length() == 0)) {
            return;
        }

        SelnoliaSession session = request.getSelnoliaSession();

        // The current partner's storefront key as a string, or null; it scopes both the login and
        // the default-user cache.
        String namespace = this.getNamespace();

        Credential credential = null;
        if (isDefaultXMLUser) {
            credential = getDefaultXMLUserCredential(session, namespace, authUser);
        } else {
            credential = login(session, namespace, authUser, authPassword);
        }

        //Look for errors
        if (credential != null) {
            // A credential carrying notifications counts as a failed login: nothing is stored and
            // NeedAuthenticationException is thrown.
            if (credential.hasNotifications()) {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Unable to login due to error - " + credential.getNotifications());
                throw new NeedAuthenticationException("CMGT_E_NEED_AUTHENTICATION");
            }

            session.addCredential(credential);
            // Besides the session, the credential is added to the current thread's credential
            // collection.
            ThreadCredentialCollectionFactory.getInstance().getCollection().add(credential);
            IUser user = (IUser) credential.getIdentifiedObject(IUser.class);
            if (user != null) {
                String localeName = user.getLocaleName();
                // The session locale and the thread's I18N context locale change only when
                // makeLocale returns a locale for the user's locale name.
                Locale userLocale = SelnoliaI18N.makeLocale(localeName);
                if (userLocale != null) {
                    session.setLocale(userLocale);
                    I18NContext ctx = SelnoliaI18N.getI18NContext();
                    ctx.setSelnoliaLocale(userLocale);
                }
            }
        } else {
            // A null credential, from an AuthenticationException in either login method, is
            // reported as needing authentication.
            throw new NeedAuthenticationException("CMGT_E_NEED_AUTHENTICATION");
        }
    }

    protected String getNamespace() {
        // Get currentDomainPartner
        IDomainPartnerManager iDomainPartnerManager = DomainPartnerHelper.getDomainPartnerManager();
        // Null comes back when no partner manager is available or the partner has no storefront
        // key; a key of 42 becomes "42".
        if (iDomainPartnerManager != null) {
            Long sf = iDomainPartnerManager.getCurrentPartner().getStorefrontKey();
            if (sf != null) {
                return sf.toString();
            }
        }
        return null;
    }

    private boolean isAuthenticated(SelnoliaRequest request) {
        // Check for a User instance
        SelnoliaSession session = request.getSelnoliaSession();
        // Authenticated here means only that the session already holds an IUser.
        IUser user = session.getIUser();
        if (user != null) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("User already exists in the session - " + user.toString());
            return true;
        }
        return false;
    }

    public Credential login(SelnoliaSession session, String namespace, String userName, String password) {
        if (m_serviceCredential == null) {
            throw new SelnoliaRuntimeException("Credentialer configuration error.");
        }

        Credential userCredential = null;
        try {
            AuthenticationAPI aapi = AuthenticationFactory.getAuthenticationFactory().getImpl();
            // An AuthenticationException is logged at debug level and becomes a null return, which
            // authenticateRequest turns into NeedAuthenticationException.
            userCredential = aapi.login(this, m_serviceCredential, session, namespace, userName, password);
        } catch (AuthenticationException e) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Exception in login process for " + userName + " - " + e);
        }
        return userCredential;
    }

    Credential createServiceCredential() throws ObjMgrException {
        // The credentialer implementation is obtained from the object manager; a lookup failure
        // surfaces as ObjMgrException, which init converts.
        ServiceCredentialer credentialer = (ServiceCredentialer) OMWrapper.getObject(ServiceCredentialer.class);
        return credentialer.authenticate(this);
    }

    /**
     * <p>
     * Creates <code>Credential</code> instance using <code>com.selnolia.api.authentication.AuthenticationAPI</code>
     * for anonymous XML message requests, caching it per namespace in <code>m_credentialMap</code>.
     * </p>
     * 
     * @param session
     * @param namespace
     * @param userName
     * @return the cached or newly created credential, or null
     */
    protected Credential getDefaultXMLUserCredential(SelnoliaSession session, String namespace, String userName) {
        // The key is the namespace alone, so once a namespace has an entry it is returned whatever
        // userName is passed.
        Object obj = m_credentialMap.get(namespace);
        if (obj != null) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Credential returned from cache for namespace: " + namespace);

            return (Credential) obj;
        }

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("First time creation of Credential for user: " + userName + " in namespace " + namespace);

        Credential cred = loginDefaultXMLUser(session, namespace, userName);
        // Only credentials without notifications are cached, so a failed default login is tried
        // again on the next request.
        if (cred != null && !cred.hasNotifications()) {
            m_credentialMap.put(namespace, cred);
        }
        return cred;
    }

    /**
     * <p>
     * Creates a <code>com.selnolia.api.authentication.Credential</code> using the given user without his password. If
     * a <code>com.selnolia.api.authentication.Credential</code> object is created successfully it would be returned by
     * the method.
     * </p>
     * 
     * @param session
     * @param namespace
     * @param userName
     * @return the credential, or null if the login failed
     */
    protected Credential loginDefaultXMLUser(SelnoliaSession session, String namespace, String userName) {
        if (m_serviceCredential == null) {
            throw new SelnoliaRuntimeException("Credentialer configuration error.");
        }

        Credential userCredential = null;
        try {
            AuthenticationAPI aapi = AuthenticationFactory.getAuthenticationFactory().getImpl();
            // Failures are logged and yield null, so nothing is cached and authenticateRequest
            // throws NeedAuthenticationException.
            userCredential = aapi.loginDefaultXMLUser(this, m_serviceCredential, session, namespace, userName);
        } catch (AuthenticationException e) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Exception in login (without password) process for " + userName + " - " + e);
        }
        return userCredential;
    }

}
