package com.selnolia.api.authentication;

import com.selnolia.api.cryptography.CryptoFactory;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.api.dataservices.NoDataFoundException;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.bean.simple.AuthenticationUserContactBean;
import com.selnolia.bean.simple.IRdUserXFunction;
import com.selnolia.bean.simple.UserXFunctionListBean;
import com.selnolia.dcm.authentication.User;
import com.selnolia.reference.authentication.AuthenticationUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Logs users in against the user store: the table AuthenticationUserContact (login, digest of the
 * password by CryptoFactory's DefaultDigester) and the functions granted to each user
 * (UserXFunction, the user's role names). Only a caller that holds a service credential issued
 * to it (ServiceCredentialer) may log users in. A login gives a credential whose identities are
 * the user (dcm.authentication.User) and the user's key; a refused login gives a credential with
 * a notification instead. Logins are the same in every namespace (storefront).
 */
public class AuthenticationAPI {
    /** Preference: a password that never logs anyone in. */
    public static final String NO_LOGIN_PASSWORD = "Authentication.NoLoginPassword";

    /**
     * One message for every refusal, so an unknown login reads the same as a wrong password.
     */
    public static final String LOGIN_REFUSED = "Unknown user or wrong password.";

    /** Logs the user in with the password. */
    public Credential login(Object caller, Credential serviceCredential, Object session, String namespace,
                            String userLogin, String password) throws AuthenticationException {
        // Throws before any check when the caller holds no service credential of its own.
        AuthenticationUserContactBean contact = findUser(caller, serviceCredential, userLogin);
        // An unknown login and a missing password both refuse, with the same message.
        if (contact == null || password == null) {
            return refuse();
        }
        // The plain password sits on the bean only while the checks below run, and is cleared
        // right after.
        contact.setPlainTextUserAuthenticatorTransient(password);
        // A special password refuses even if its digest matches; otherwise the default digester's
        // digest must equal the stored one.
        boolean refused = AuthenticationUtils.isSpecialPassword(contact) || !CryptoFactory.getInstance()
                .findDigester(CryptoFactory.DEFAULT_DIGESTER).computeDigest(password).equals(contact.getUserAuthenticator());
        contact.setPlainTextUserAuthenticatorTransient(null);
        // Only a login that passed both checks reaches issue, which reads the user's functions.
        return refused ? refuse() : issue(contact);
    }

    /** Logs the user in without a password, on the service credential of the caller alone. */
    public Credential loginDefaultXMLUser(Object caller, Credential serviceCredential, Object session, String namespace,
                                          String userLogin) throws AuthenticationException {
        // No password check here: only the caller's service credential stands behind this login.
        AuthenticationUserContactBean contact = findUser(caller, serviceCredential, userLogin);
        return contact == null ? refuse() : issue(contact);
    }

    public String getNoLoginPassword() {
        return LegacyPreferences.getString(NO_LOGIN_PASSWORD);
    }

    private AuthenticationUserContactBean findUser(Object caller, Credential serviceCredential, String userLogin)
            throws AuthenticationException {
        // The service credential must have this very caller (the same object) as its first
        // identity, not merely exist.
        if (serviceCredential == null || serviceCredential.getIdentifiedObject(Object.class) != caller) {
            throw new AuthenticationException("No service credential issued to " + caller);
        }
        // A null login counts as unknown, not as an error.
        if (userLogin == null) {
            return null;
        }
        AuthenticationUserContactBean contact = new AuthenticationUserContactBean();
        try {
            contact.restore(null, QueryHelper.newWhereClause("UserLogin", 3, userLogin));
            return contact;
        } catch (NoDataFoundException e) {
            return null;
        } catch (DataServicesException e) {
            throw new AuthenticationException("Cannot read the user " + userLogin, e);
        }
    }

    private Credential issue(AuthenticationUserContactBean contact) throws AuthenticationException {
        Set roleNames = new HashSet();
        try {
            DataContext dc = new DataContext();
            dc.setMaxResults(-1);
            UserXFunctionListBean functions = new UserXFunctionListBean();
            functions.restore(dc, QueryHelper.newWhereClause("UserKey", 3, contact.getUserKey()));
            // Every function row of the user becomes one role name; duplicates collapse in the
            // set.
            for (Iterator i = functions.getIterator(); i.hasNext();) {
                roleNames.add(((IRdUserXFunction) i.next()).getFunction());
            }
        } catch (DataServicesException e) {
            throw new AuthenticationException("Cannot read the functions of " + contact.getUserLogin(), e);
        }
        // The credential holds the user and the user's key, so either can be found by its type.
        User user = new User(contact, roleNames);
        return new Credential(user, user.getUserKey());
    }

    /**
     * A refused login still returns a credential, with no identity; callers check
     * hasNotifications.
     */
    private static Credential refuse() {
        Credential credential = new Credential();
        credential.addNotification(LOGIN_REFUSED);
        return credential;
    }
}
