/*
 * Passes forward and include unchanged to the dispatcher given at construction, so a subclass can
 * override either call and still reach the wrapped one through the protected field.
 */
package com.selnolia.dcm.caf;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class RequestDispatcherWrapper 
	implements RequestDispatcher
{
    protected RequestDispatcher requestDispatcher;
    public RequestDispatcherWrapper(RequestDispatcher requestDispatcher)
    {
        // No null check here; a null dispatcher fails only when forward or include runs.
        this.requestDispatcher = requestDispatcher;
    }
    public void forward(ServletRequest request, ServletResponse response)
        throws ServletException, IOException {
        requestDispatcher.forward(request, response);
    }
    public void include(ServletRequest request, ServletResponse response)
        throws ServletException, IOException {
        requestDispatcher.include(request, response);
    }
}
