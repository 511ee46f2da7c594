package com.selnolia.dcm.authentication;

import com.selnolia.api.authentication.ThreadCredentialCollectionFactory;
import com.selnolia.api.context.IUser;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.AuthenticationUserContactBean;
import com.selnolia.dcm.core.CoreErrors;
import com.selnolia.dcm.core.NeedAuthenticationException;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * A logged-in user: the user's row of the user store (AuthenticationUserContactBean) and role
 * names (the functions granted to the user). A login (AuthenticationAPI) puts it into the
 * credential that the session keeps and that each request thread acts with.
 */
public class User implements IUser, Serializable {
    private final AuthenticationUserContactBean m_userBean;

    private final Set m_roleNames;

    public User(AuthenticationUserContactBean userBean, Set roleNames) {
        m_userBean = userBean;
        // The set is a read-only view of the given set, not a copy. Callers of getRoleNameSet
        // cannot change it, but later changes to the set passed in still show.
        m_roleNames = Collections.unmodifiableSet(roleNames);
    }

    /**
     * The user the current request thread acts for.
     * @throws NeedAuthenticationException when no user is logged in
     */
    public static User getCurrentUser() throws ICCException {
        User user = (User) ThreadCredentialCollectionFactory.getInstance().getCollection().getBestIdentity(User.class);
        // A thread whose credentials hold no User counts as not logged in, so callers never get
        // null.
        if (user == null) {
            throw new NeedAuthenticationException(CoreErrors.CMGT_E_NEED_AUTHENTICATION);
        }
        return user;
    }

    public Long getUserKey() {
        return m_userBean.getUserKey();
    }

    public String getUserLogin() {
        return m_userBean.getUserLogin();
    }

    public Long getPartnerKey() {
        return m_userBean.getPartnerKey();
    }

    public String getLocaleName() {
        return m_userBean.getLocaleName();
    }

    public AuthenticationUserContactBean getUserBean() {
        return m_userBean;
    }

    public Set getRoleNameSet() {
        return m_roleNames;
    }

    public String toString() {
        // Only the login goes into the text, so logging a User writes nothing else of its bean.
        return "User[" + getUserLogin() + "]";
    }
}
