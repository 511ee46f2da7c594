package com.selnolia.api.dispatchAuthorization;

import com.selnolia.api.messageType.MTPropertyType;
import com.selnolia.api.messageType.MessageType;
import com.selnolia.api.messageType.MessageTypeProperty;
import com.selnolia.api.messageType.PathMapping;

import java.util.Iterator;

/**
 * Decides who may run a message type, from the Entitlement property of the message type or of its
 * groups in the message-type descriptor: a comma-separated list of role names, or * for everyone
 * (no login needed). A message type without one needs a user with a listed role, so none at all.
 */
public class DispatchAuthorizationObjectFactory {
    public static final String EVERYONE = "*";

    private static final DispatchAuthorizationObjectFactory s_factory = new DispatchAuthorizationObjectFactory();

    public static DispatchAuthorizationObjectFactory getDispatchAuthorizationObjectFactory() {
        return s_factory;
    }

    /** True when everyone, with or without a login, may run the message type. */
    public boolean isEntitled(MessageType messageType) {
        // Only a listed * counts here, since no user and so no role is known.
        String[] roles = getEntitledRoles(messageType);
        for (int i = 0; i < roles.length; i++) {
            if (EVERYONE.equals(roles[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the user's role names is entitled to the message type. This program has
     * one domain, so the domain does not narrow the roles.
     */
    public boolean isEntitled(MessageType messageType, Iterator roles, Domain domain) {
        String[] entitled = getEntitledRoles(messageType);
        while (roles.hasNext()) {
            Object role = roles.next();
            for (int i = 0; i < entitled.length; i++) {
                // A * anywhere admits any user, but only when the iterator yields at least one
                // role; an empty iterator is always refused.
                if (EVERYONE.equals(entitled[i]) || entitled[i].equals(role)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String[] getEntitledRoles(MessageType messageType) {
        MessageTypeProperty property = messageType.lookUpProperty(MTPropertyType.ENTITLEMENT);
        // No Entitlement up the group chain, or one that is not a PathMapping, gives no roles, so
        // nobody is entitled.
        if (!(property instanceof PathMapping)) {
            return new String[0];
        }
        // Spaces around commas are dropped, e.g. " admin , clerk " gives admin and clerk.
        return ((PathMapping) property).getRawMapping().trim().split("\\s*,\\s*");
    }
}
