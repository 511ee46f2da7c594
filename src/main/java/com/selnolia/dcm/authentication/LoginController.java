package com.selnolia.dcm.authentication;

import com.selnolia.api.authentication.AuthenticationFactory;
import com.selnolia.api.authentication.Credential;
import com.selnolia.api.authentication.ServiceCredentialer;
import com.selnolia.api.authentication.ThreadCredentialCollectionFactory;
import com.selnolia.api.context.DomainPartnerHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.dcm.caf.controller.Controller;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.dcm.core.SelnoliaAppEnv;
import com.selnolia.dcm.core.SelnoliaSession;

import java.io.IOException;
import java.util.Locale;

/**
 * Logs a user in, from the login page (message type LoadLogin) with the parameters UserLogin and
 * UserAuthenticator (the password), through the authentication service. A refused login shows the
 * login page again with the reason (request attribute LoginError). A login ends the session it
 * came in and starts a new one that holds the user's credential (the user with the user's
 * roles), then sends the browser to the message type postLoginProcessing names, by default the
 * partner's default message type.
 */
public class LoginController extends Controller {
    public static final String USER_LOGIN = "UserLogin";
    public static final String USER_AUTHENTICATOR = "UserAuthenticator";
    public static final String LOGIN_ERROR = "LoginError";
    protected static final String LOAD_LOGIN_PAGE_MESSAGE_TYPE = "LoadLogin";

    /** The credential of the login. */
    protected Credential credential = null;

    public void execute() throws ControllerException, ICCException, IOException {
        // The service credential authenticates this application to the authentication service
        // before the user's login.
        Credential serviceCredential =
                ((ServiceCredentialer) OMWrapper.getObject(ServiceCredentialer.class)).authenticate(this);
        Long storefrontKey = DomainPartnerHelper.getDomainPartnerManager().getCurrentPartner().getStorefrontKey();
        // A missing storefront key is passed as null, not as a string.
        credential = AuthenticationFactory.getAuthenticationFactory().getImpl().login(this, serviceCredential, session,
                storefrontKey == null ? null : storefrontKey.toString(),
                request.getParameter(USER_LOGIN), request.getParameter(USER_AUTHENTICATOR));
        if (credential.hasNotifications()) {
            // Only the first notification is shown. The session is left as it was.
            request.setAttribute(LOGIN_ERROR, credential.getNotifications().get(0));
            response.forwardLocally(request, LOAD_LOGIN_PAGE_MESSAGE_TYPE);
            return;
        }
        // Receives the session the request came in. The field is replaced inside the call.
        String messageType = postLoginProcessing(session, (User) credential.getIdentifiedObject(User.class));
        if (messageType == null) {
            messageType = SelnoliaAppEnv.getDefaultMessageType();
        }
        // A redirect, not a forward, so the browser's next request carries the new session.
        response.sendRedirect(response.encodeRedirectURL(request.constructAppURL(request.getAppName(), messageType)));
    }

    /**
     * Replaces the session of the request by a new one that holds the user's credential, in the
     * user's locale (else the old session's), and lets the request act for the user.
     * @return the message type to show next, or null for the default one
     */
    protected String postLoginProcessing(SelnoliaSession oldSession, User user) throws IOException, ICCException {
        // Read before logout() ends the old session. Its domain is taken from it just after.
        Locale locale = user.getLocaleName() == null ? oldSession.getLocale() : SelnoliaI18N.makeLocale(user.getLocaleName());
        oldSession.logout();
        session = new SelnoliaSession(request.getHttpServletRequest().getSession(true), oldSession.getDomain());
        // From here on the request uses the new session.
        request.setSelnoliaSession(session);
        session.setLocale(locale);
        session.addCredential(credential);
        // Lets the rest of this request act as the user, not only later requests through the
        // session.
        ThreadCredentialCollectionFactory.getInstance().getCollection().add(credential);
        // Subclasses may return another message type. Any override must still replace the session
        // and add the credential.
        return null;
    }
}
