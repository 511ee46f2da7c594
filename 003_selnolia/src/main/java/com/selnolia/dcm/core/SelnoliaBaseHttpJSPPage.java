package com.selnolia.dcm.core;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

import org.apache.log4j.Logger;

/**
 * Superclass for generated HTTP JSP pages.
 */
public abstract class SelnoliaBaseHttpJSPPage implements HttpJspPage {

    /**
     * logger
     */
    private static final Logger log = Logger.getLogger(SelnoliaBaseHttpJSPPage.class);

    /**
     * Servlet Configuration
     */
    private ServletConfig config;

    /**
     * init of the JSP HttpJspPage method, invoked by the servlet engine The page implementation is supposed
     * to override the <tt>jspInit</tt> method and all its initialization code in order to initialize its own resources.
     *
     * @param config the servlet configuration
     * @exception javax.servlet.ServletException if the page initialization parameters are incorrect
     * @see javax.servlet.jsp.HttpJspPage#init(javax.servlet.ServletConfig)
     */
    public final void init(ServletConfig config) throws ServletException {
        // The config is stored before jspInit runs so that page initialization code can already
        // use getServletConfig. init is final so subclasses hook in through jspInit instead.
        this.config = config;
        jspInit();
    }

    /**
     * This method returns the servlet configuration
     *
     * @return the servlet configuration
     * @see javax.servlet.jsp.HttpJspPage#getServletConfig()
     */
    public final ServletConfig getServletConfig() {
        return config;
    }

    /**
     * return the servlet info
     *
     * @return the servlet info
     * @see javax.servlet.jsp.HttpJspPage#getServletInfo()
     */
    public String getServletInfo() {
        return "A Superclass for HTTP JSP";
    }

    /**
     * This method cleans up the JSP. It invokes the <tt>jspDestroy</tt> method in order to clean up the resources
     * used by the JSP. <P> The JSP code could not override this method, its internal cleaning up algorithm relies on
     * this.
     *
     * @see javax.servlet.jsp.HttpJspPage#destroy()
     */
    public final void destroy() {
        // destroy is final; pages release their resources by overriding jspDestroy, which this
        // always calls.
        jspDestroy();
    }

    /**
     * This method could be overriden by subclass to perform initialization tasks. Tis method is called just before the
     * JSP is put into service. The default implementation inherit is empty
     *
     * @see javax.servlet.jsp.HttpJspPage#jspInit()
     * @see #init
     */
    public void jspInit() {
    }

    /**
     * This method could be overriden by subclass to perform cleaning up tasks. This method is called just before the
     * JSP is destroyed. The default implementation inherited is empty.
     *
     * @see javax.servlet.jsp.HttpJspPage#jspDestroy()
     * @see #destroy
     */
    public void jspDestroy() {
    }

    /**
     * This method services a request. This code calls the jsp method <tt> _jspService </tt>
     *
     * @param req request writter by user
     * @param res response writter by user
     * @exception IOException if an IO error occurs
     * @exception ServletException if a HTTP servlet error occurs
     * @see #_jspService
     * @see javax.servlet.jsp.HttpJspPage#service(javax.servlet.http.HttpServletRequest
     *      javax.servlet.http.HttpServletResponse)
     */
    public final void service(ServletRequest req, ServletResponse res)
            throws ServletException, IOException {
        // The casts assume an HTTP container; a non-HTTP request or response throws
        // ClassCastException before any logging.
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        long start = 0;

        String path = request.getServletPath();
        if (log.isDebugEnabled()) {
            log.debug("> JSP.service " + path);
        }
        // start is recorded but not read afterwards in this method.
        start = System.currentTimeMillis();
        // The closing debug line is skipped if _jspService throws, so an entry line without an
        // exit line marks a failed page.
        _jspService(request, response);
        if (log.isDebugEnabled()) {
            log.debug("< JSP.service " + path);
        }
    }
}
