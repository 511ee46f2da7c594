/*
 * Puts, reads and removes objects by id in the session returned by
 * SelnoliaSession.getCurrentSession(), which is looked up afresh on every call.
 */
package com.selnolia.dcm.bizlet;

import com.selnolia.dcm.core.SelnoliaSession;

/**
 * Cache manager for bizlet to put data in session.
 */
abstract class BizletCacheManager
{
    static void storeInCache(String id, Object obj)
    {
        getSession().cache(id, obj);
    }

    static Object getFromCache(String id)
    {
        return getSession().retrieve(id);
    }

    static Object removeFromCache(String id)
    {
        return getSession().removeFromCache(id);
    }

    protected static SelnoliaSession getSession()
    {
        return SelnoliaSession.getCurrentSession();
    }
}
