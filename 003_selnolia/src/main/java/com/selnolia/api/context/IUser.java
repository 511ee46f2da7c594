/*
 * Declares what a user exposes: its key, role names and locale name.
 */
package com.selnolia.api.context;

import java.util.Set;

public interface IUser {
    Long getUserKey();

    Set getRoleNameSet();

    String getLocaleName();
}
