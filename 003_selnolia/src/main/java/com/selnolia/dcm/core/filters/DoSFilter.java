package com.selnolia.dcm.core.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A generic filter for Denial of Service mapped to
 * any number of web application resources.
 * This implementation makes some simple checks to reduce undesired
 * filter execution:
 * 1. The object is not re-entrant on the same request.
 * 2. The standard css, gif, jpg, and js web application  resources are not
 * supported. (See the {@link #acceptRequest(HttpServletRequest, HttpServletResponse)} method)
 *
 * The acceptRequest method may be overridden, to perform instance specific checks,
 * for example decide based on user name or user agent of the requested
 * filter
 *
 * The doDoSFilter method may be overridden, to perform instance specific
 * DoS filtering, for example to reduce the frequency and volume of requests
 * to a specified resource, based on ip, client id, etc.
 *
 *
 * The filter is re-entrant based on the filter instance.
 * The DoSFilter instance is identified by the filter's definition name, and is
 * propagated by the current Servlet request object, and matched against an
 * internal key 'filter.<definition name>'.
 *
 *
 */
public class DoSFilter implements Filter {

   /**
    * Base DoS filter; the default isRequestDenied always returns false, so out of the box it only
    * passes requests through.
    */
   private static final Logger log = Logger.getLogger(DoSFilter.class);

   /**
    * The filter configuration object we are associated with.
    */
   private FilterConfig filterConfig = null;

   /**
    * The filter name, set on init(FilterConfig filterConfig)
    */
   private String filterName;

   /**
    * The re-entrance key is used to propagate that the filter was activated
    * in the Servlet request object
    *
    */
   private String reentranceKey;


   public void init(FilterConfig filterConfig) throws ServletException {
      log.info("> DoSFilter init");
      this.filterConfig = filterConfig;
      filterName = filterConfig.getFilterName();
      // Keyed by the configured filter name rather than the class, so two differently named
      // mappings of this class each run once per request.
      reentranceKey = "filter." + filterName;
   }

   public void destroy() {
      log.info("> DoSFilter destroy");
      filterConfig = null;
      filterName = null;
      reentranceKey = null;
   }

   /**
    * Non-HTTP requests, unaccepted URIs and re-entrant calls all pass straight through unfiltered.
    */
   public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
      // filter only http requests
      if (!isHttpRequest(request, response)) {
         if (log.isDebugEnabled()) {
            log.debug("Skip: not an HTTP request");
         }
         chain.doFilter(request, response);
         return;
      }

      // check if we should handle this request
      if (!acceptRequest((HttpServletRequest) request, (HttpServletResponse) response)) {
         if (log.isDebugEnabled()) {
            log.debug("Skip: request is not accepted");
         }
         chain.doFilter(request, response);
         return;
      }

      /*
      Check if this is a re-entrance. This means that this same type of filter instance
      was already activated by a previous filter/servlet.
      NB: Its very implementation dependant how the Container treats multi-mapped filters.
      So do not assume:
      <filterMapping>
        <filter-name>FilterName</filter-name>
        <servlet-name>a</servlet-name>
        <servlet-name>b</servlet-name>
        </filterMapping>
        correctly activates two separate instances of this filter for the two servlets, allowing
      DoS 'per' monitoring. We cannot assume that the doFilter is invoked more then once (for each servlet).
      */
      if (isReentrance((HttpServletRequest) request, (HttpServletResponse) response)) {
         if (log.isDebugEnabled()) {
            log.debug("Skip: re-entrance");
         }
         chain.doFilter(request, response);
         return;
      }

      // we are now ready to Check for denial of service
      doDoSFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
      return;
   }

   /**
    * Determine if request is within data bandwith threshold and elapsed time
    * for this kind of request.
    * If the value is to be returned on the response, use
    * the following:
    * (HttpServletResponse)response).setIntHeader(...)
    */
   protected void doDoSFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
      if (log.isDebugEnabled()) {
         log.debug("> doDoSFilter");
      }

      boolean denied = isRequestDenied(request, response, chain);

      // check if denied due to DoS
      if (denied) {
         requestDenied(request, response, chain);
         return;
      }

      // proceed
      try {
         chain.doFilter(request, response);
         return;
      } catch (Throwable e) {
         throw e;
      }
   }

   protected void requestDenied(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException {
      // 503 signals a temporary refusal, and the chain is not invoked for denied requests.
      response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "HTTP server is temporarily unable to handle the request");
   }

   public boolean isRequestDenied(HttpServletRequest request, HttpServletResponse response, FilterChain chain) {
      // By default, the request is not denied. To support DoS, override this method.
      return false;
   }

   private boolean isHttpRequest(ServletRequest request, ServletResponse response) {
      return request instanceof HttpServletRequest && response instanceof HttpServletResponse;
   }

   /**
    * Determine if the filter definition should handle the request
    * Extend or override this method, in order to create filer instance that
    * handles a more specific set of web application resources.
    *
    */
   protected boolean acceptRequest(HttpServletRequest request, HttpServletResponse response) {
      // Only the suffix is checked, so a query string or path parameter after a static file name
      // makes the request accepted.
      String uri = request.getRequestURI();

      // ignore static resources

      if (uri.endsWith(".gif")) {
         return false;
      } else if (uri.endsWith(".jpg")) {
         return false;
      } else if (uri.endsWith(".js")) {
         return false;
      } else if (uri.endsWith(".css")) {
         return false;
      }

      // by default, the filter accepts the request
      return true;
   }

   /**
    * Ensures that the filter is not activated twice on the same request
    *
    */
   protected boolean isReentrance(HttpServletRequest request, HttpServletResponse response) {
      Object obj = request.getAttribute(reentranceKey);

      if (obj != null) {
         return true;
      }
      // The check and the mark happen together, so only the first pass through the filter returns
      // false.
      request.setAttribute(reentranceKey, reentranceKey);
      return false;
   }

   public FilterConfig getFilterConfig() {
      return filterConfig;
   }

   public String getFilterName() {
      return filterName;
   }

}
