package com.selnolia.api.caching;

/**
 * A cache of named attributes and of objects under their ids.
 */
public interface ISelnoliaCache {
    public Object getAttribute(String name);

    public void setAttribute(String name, Object value);

    public void removeAttribute(String name);

    /**
     * Objects are kept under a cache id rather than a name; see ISelnoliaCacheId.
     */
    public Object getObject(ISelnoliaCacheId id);

    public void setObject(ISelnoliaCacheId id, Object value);
}
