package com.selnolia.dcm.core;

import com.selnolia.dcm.core.impl.http.HttpServletHelper;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 *	This servlet will redirect a URL to the localized page .
**/
public class RedirectServlet extends HttpServlet {
private final static Logger log;

static{
   log = Logger.getLogger(RedirectServlet.class);
}


    public void init(ServletConfig config) throws ServletException {
	super.init(config);
    }

    /**
     *	@param	request		The servlet request object
     *	@param	response	The servlet response object
    **/
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	dispatch(request, response);
    }

    /**
     *	@param	request		The servlet request object
     *	@param	response	The servlet response object
    **/
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	dispatch(request, response);
    }

    /**
     *	@param	request		The servlet request object
     *	@param	response	The servlet response object
    **/
    protected void dispatch(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	// The cast requires the container to pass SelnoliaRequest and SelnoliaResponse objects, as a
	// wrapping filter supplies; a plain servlet request fails here with ClassCastException.
	SelnoliaRequest selnoliaRequest = (SelnoliaRequest) request;
	SelnoliaResponse selnoliaResponse = (SelnoliaResponse) response;

	//Get the session
        com.selnolia.dcm.core.SelnoliaSession selnoliaSession = selnoliaRequest.getSelnoliaSession();

	//Get the locale from the session
	Locale locale = selnoliaSession.getPresentationLocale();

        if (log.isDebugEnabled())
                log.debug("default Locale :" + locale);

    //build absolute path for redirecting to the properly localized page
    StringBuffer sbuf = new StringBuffer(300);
       sbuf.append(request.getScheme());
       sbuf.append("://");
       sbuf.append(HttpServletHelper.getServerName(request));
       sbuf.append(HttpServletHelper.getServerPortString(request));

       // The target path is context path, then language, then country, then the original servlet
       // path and path info, e.g. "/ctx/en/US/page".
       sbuf.append(selnoliaRequest.getContextPath());
       sbuf.append("/");
       sbuf.append(locale.getLanguage());
       sbuf.append("/");
       // An empty country still leaves the separator, giving "/en/" followed by the servlet path.
       sbuf.append(locale.getCountry());

    sbuf.append(selnoliaRequest.getServletPath());
    String servletPathInfo = selnoliaRequest.getPathInfo();
    if (servletPathInfo != null){	
	sbuf.append(servletPathInfo);
    }
    // The query string for GET request
    String queryString = selnoliaRequest.getQueryString();
    // The query string is appended after a literal "?", so the parameters of a GET survive the
    // redirect; a POST body does not.
    if (queryString != null) {
	sbuf.append("?");
	sbuf.append(queryString);
    }

    if (log.isDebugEnabled())
        log.debug("Will Redirect to :" + sbuf.toString());

    // The redirect is absolute, built from the request's scheme, server name and port, so the
    // client returns through the same host.
    selnoliaResponse.sendRedirect(sbuf.toString());
    }
}
