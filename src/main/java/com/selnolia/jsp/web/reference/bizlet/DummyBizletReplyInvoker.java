package com.selnolia.jsp.web.reference.bizlet;

import com.selnolia.dcm.bizlet.BizletException;
import com.selnolia.dcm.bizlet.BizletResponse;
import com.selnolia.dcm.bizlet.DummyBean;
import com.selnolia.dcm.bizlet.JSPInvoker;
import com.selnolia.dcm.bizlet.ParameterAccessor;
import com.selnolia.dcm.bizlet.ParameterAccessorBizletResponse;
import com.selnolia.dcm.bizlet.ResultCode;

/**
 * The invoker of the page /WEB-INF/web/reference/bizlet/DummyBizletReply.jsp. JSPInvokerFactory
 * asks the object map for com.selnolia.jsp + the page's path + Invoker, which names this class
 * (a path under WEB-INF is no package name). Its signature is the result of DummyBizlet.dummy1;
 * the page reads it from the invoker, the request attribute jsp.invoker.
 */
public class DummyBizletReplyInvoker extends JSPInvoker {
    private String m_stringParam;

    private Long m_longParam;

    private DummyBean m_dummyBean;

    public DummyBizletReplyInvoker() {
        super("/WEB-INF/web/reference/bizlet/DummyBizletReply.jsp");
    }

    /**
     * The fields go back to null, as before any signature is picked up, so no value of an earlier
     * call remains.
     */
    protected void initializeVariables() {
        m_stringParam = null;
        m_longParam = null;
        m_dummyBean = null;
    }

    /**
     * Each parameter is read on its own, whether or not the others are present. The response is
     * always SUCCESS and carries the accessor itself, so the caller reads the same parameters
     * through it.
     */
    protected BizletResponse pickupSignature(ParameterAccessor accessor) throws BizletException {
        m_stringParam = (String) accessor.getObject(String.class, "stringParam");
        m_longParam = (Long) accessor.getObject(Long.class, "longParam");
        m_dummyBean = (DummyBean) accessor.getObject(DummyBean.class, "dummyBean");
        return new ParameterAccessorBizletResponse(ResultCode.SUCCESS, accessor);
    }

    public String getStringParam() {
        return m_stringParam;
    }

    public Long getLongParam() {
        return m_longParam;
    }

    public DummyBean getDummyBean() {
        return m_dummyBean;
    }
}
