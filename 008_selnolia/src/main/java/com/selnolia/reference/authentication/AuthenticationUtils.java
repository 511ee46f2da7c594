package com.selnolia.reference.authentication;

import com.selnolia.api.authentication.AuthenticationAPI;
import com.selnolia.api.authentication.AuthenticationFactory;
import com.selnolia.bean.simple.AuthenticationUserContactBean;

/**
 *  Class AuthenticationUtils provides utility methods for passwords.
 */
public class AuthenticationUtils {
        // no constructor , only static methods
        /**
         * Checks whether the plain-text password of the given bean equals the
         * configured 'no login' password.
         * @param  aucb the AuthenticationUserContactBean to check, may be null.
         * @return true  if special password, false otherwise
         */
        public static boolean isSpecialPassword(AuthenticationUserContactBean aucb) {

                // The special password is looked up on every call, so a changed configuration
                // takes effect at once.
                AuthenticationAPI aapi = AuthenticationFactory.getAuthenticationFactory().getImpl();
                String specialString = aapi.getNoLoginPassword();
                String pswd = null;
                // A null bean or a null plain-text password returns false, so neither ever
                // matches.
                if (aucb != null &&
                    aucb.getPlainTextUserAuthenticatorTransient() != null) {
                        pswd = aucb.getPlainTextUserAuthenticatorTransient();
                        // Compares with equals, so the match is exact and case-sensitive.
                        if (pswd.equals(specialString))
                                return true;
                }
                return false;
        }
}
