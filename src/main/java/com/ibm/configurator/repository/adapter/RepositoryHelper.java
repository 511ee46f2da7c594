package com.ibm.configurator.repository.adapter;

import com.selnolia.api.objmgr.OMWrapper;

/**
 * The repository paths, through the RepositoryAdapter of the object map.
 */
public class RepositoryHelper {
    public static String getTenantRepoPath() {
        // The adapter is looked up on every call, and the cast throws ClassCastException for any
        // other type.
        return ((RepositoryAdapter) OMWrapper.getObject(RepositoryAdapter.class)).getTenantRepositoryPath();
    }
}
