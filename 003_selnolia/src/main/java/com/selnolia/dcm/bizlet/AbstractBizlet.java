/*
 * Base Bizlet that keeps the BizletSession passed to init in a protected field for subclasses.
 */
package com.selnolia.dcm.bizlet;

public abstract class AbstractBizlet implements Bizlet {

    protected BizletSession m_session = null;

    public void init(BizletSession session) {

        m_session = session;
    }
}
