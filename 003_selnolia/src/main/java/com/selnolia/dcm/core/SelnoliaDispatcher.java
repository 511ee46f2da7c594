package com.selnolia.dcm.core;

import com.selnolia.dcm.caf.RequestDispatcherWrapper;
import com.selnolia.monitormemory.BytesFormatUtil;
import com.selnolia.monitormemory.MemoryUsageBean;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Wrapper class for javax.servlet.RequestDispatcher
 */
public class SelnoliaDispatcher extends RequestDispatcherWrapper {

    /**
     * logger
     */
    private static final Logger log = Logger.getLogger(SelnoliaDispatcher.class);

    /**
     * Current Path
     */
    String m_path;

    /**
     * Creates a new SelnoliaDispatcher
     *
     * @param requestDispatcher Wrapped RequestDispatcher
     * @param path              path
     */
    public SelnoliaDispatcher(RequestDispatcher requestDispatcher, String path) {
        super(requestDispatcher);
        m_path = path;
    }

    /**
     * This method forwards the request from a JSP or servlet to any of web resources (e.g. html, jsp, servlet). When
     * this method returns, the response will be committed
     *
     * @param request  SelnoliaRequest
     * @param response SelnoliaResponse
     * @exception IOException         if an IO error occurs
     * @exception ControllerException if an controller error occurs
     */
    public void forward(SelnoliaRequest request, SelnoliaResponse response)
            throws IOException, ControllerException {
        // The memory mark is taken before forwarding; the finally block logs bytes allocated
        // across the whole forward, even on failure.
        MemoryUsageBean memBean = new MemoryUsageBean();
        memBean.mark();
        // The Selnolia session is stored as a request attribute so the target resource can reach
        // it.
        request.setAttribute(SelnoliaRequest.SELNOLIA_SESSION_ATTR, request
                .getSelnoliaSession());
        log.info("> JSP.forward " + m_path);
        try {
            request.setAttribute("dcm.core.request.ServletPath", m_path);
            // The request is told the forward path before dispatch and restored by
            // backFromRedirect afterwards, but only when the dispatch returns normally.
            request.httpForward(m_path);
            requestDispatcher.forward(request, response);
            //return from redirection
            request.backFromRedirect();
            return;
        } catch (IllegalStateException ills) {
            ills.printStackTrace();
            return;
        } catch (ServletException e) {
            // The root cause is logged when present because it carries the page's real error; the
            // ServletException is then wrapped in a ControllerException.
            if (e.getRootCause() != null) {
                log.error(e.getRootCause(), e.getRootCause());
            } else {
                log.error(e, e);
            }
            throw new ControllerException(e);
        } finally {
            log.info("< JSP.forward " + m_path + " alloc=" + BytesFormatUtil.format(memBean.unmark()));
        }
    }

    /**
     * This method includes the response of a web resource (e.g. html, jsp, servlet) in the response of a JSP or servlet
     *
     * @param request  SelnoliaRequest
     * @param response SelnoliaResponse
     * @exception IOException         if an IO error occurs
     * @exception ControllerException if an controller error occurs
     */
    public void include(SelnoliaRequest request, SelnoliaResponse response)
            throws IOException, ControllerException {
        MemoryUsageBean memBean = new MemoryUsageBean();
        memBean.mark();
        request.setAttribute(SelnoliaRequest.SELNOLIA_SESSION_ATTR, request
                .getSelnoliaSession());
        if (log.isDebugEnabled()) {
            log.debug("> JSP.include " + m_path);
        }
        try {
            request.setAttribute("dcm.core.request.ServletPath", m_path);
            request.httpInclude(m_path);
            requestDispatcher.include(request, response);
            //return from redirection
            request.backFromRedirect();
        } catch (ServletException e) {
            if (e.getRootCause() != null) {
                log.error(e.getRootCause(), e.getRootCause());
            } else {
                log.error(e, e);
            }
            throw new ControllerException(e);
        } finally {
            // Unlike forward, the include entry and exit lines are written only when debug is
            // enabled.
            if (log.isDebugEnabled()) {
                log.debug("< JSP.include " + m_path + " alloc="
                        + BytesFormatUtil.format(memBean.unmark()));
            }
        }
    }

    /**
     * Gets the current path
     *
     * @return String current path
     */
    public String getPath() {
        return m_path;
    }

    /**
     * This method forwards the request from a JSP or servlet to any of web resources (e.g. html, jsp, servlet). When
     * this method returns, the response will be committed
     *
     * @param request  ServletRequest
     * @param response ServletResponse
     * @exception ServletException if an servlet error occurs
     * @exception IOException      if an IO error occurs
     */
    public void forward(ServletRequest request, ServletResponse response)
            throws ServletException, IOException {
        SelnoliaRequest req = null;
        SelnoliaResponse resp = null;
        // Plain servlet objects are wrapped so the Selnolia forward logic can run; this assumes
        // both are HTTP, and a SelnoliaRequest paired with another response type has the
        // response wrapped.
        if (!(request instanceof SelnoliaRequest)) {
            req = new SelnoliaRequest((HttpServletRequest) request);
            resp = new SelnoliaResponse((HttpServletResponse) response);
        } else {
            req = (SelnoliaRequest) request;
            resp = (response instanceof SelnoliaResponse) ? (SelnoliaResponse) response
                    : new SelnoliaResponse((HttpServletResponse) response);
        }
        try {
            forward(req, resp);
        } catch (ControllerException e) {
            throw new ServletException(e);
        }

    }

    /**
     * This method includes the response of a web resource (e.g. html, jsp, servlet) in the response of a JSP or servlet
     *
     * @param request  ServletRequest
     * @param response ServletResponse
     * @exception ServletException if an servlet error occurs
     * @exception IOException      if an IO error occurs
     */
    public void include(ServletRequest request, ServletResponse response)
            throws ServletException, IOException {
        try {
            // A SelnoliaResponse is assumed to come with a SelnoliaRequest. If only the request
            // is Selnolia, the response is wrapped. Plain pairs bypass the Selnolia bookkeeping
            // and are included directly.
            if (response instanceof SelnoliaResponse) {
                include((SelnoliaRequest) request, (SelnoliaResponse) response);
            } else if (request instanceof SelnoliaRequest) {
                include(
                        (SelnoliaRequest) request,
                        new SelnoliaResponse(
                                (HttpServletResponse) response));
            } else {
                requestDispatcher.include(request, response);
            }
        } catch (ControllerException e) {
            throw new ServletException(e);
        }
    }
}
