package com.selnolia.dcm.bizlet;

/**
 * A bizlet interface from which other bizlets implement.
 * This interface doesn't imply any business logic methods.
 * It only guarantees that a bizlet has an init() method which
 * allows BizletFactory to pass in the bizlet session.
 */
public interface Bizlet
{
    /**
     * Called by BizletFactory before any operation is invoked.
     */
    public void init(BizletSession session);
}
