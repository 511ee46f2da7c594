package com.selnolia.dcm.core;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SimpleWrappingFilter extends WrappingFilter {
    public void executeFilter(ServletRequest request,
                            ServletResponse response,
                            FilterChain filterChain) throws  IOException, ServletException {
        // Wraps the raw request and response before continuing the chain, so servlets such as
        // RedirectServlet can cast to SelnoliaRequest and SelnoliaResponse.
        SelnoliaRequest selnoliaRequest = createRequest(request);
        SelnoliaResponse selnoliaResponse = createResponse(selnoliaRequest, response);
        super.doFilter(selnoliaRequest, selnoliaResponse, filterChain); // executeFilter
    }

}
