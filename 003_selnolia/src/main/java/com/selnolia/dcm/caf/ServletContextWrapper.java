/*
 * Hands every ServletContext call to the context given at construction and returns its result
 * unchanged. Almost all methods are final, so a subclass can alter only getResource,
 * getResourceAsStream, getResourcePaths and getContextPath; attributes, logging, init parameters
 * and dispatchers always come from the wrapped context.
 */
package com.selnolia.dcm.caf;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class ServletContextWrapper
    implements ServletContext
{
    protected ServletContext servletContext;
    public ServletContextWrapper(ServletContext servletContext)
    {
        // Not checked for null; with a null context each delegated call throws
        // NullPointerException.
        this.servletContext = servletContext;
    }

    public final ServletContext getContext(String uripath)
    {
        return servletContext.getContext(uripath);
    }

    public final int getMajorVersion()
    {
        return servletContext.getMajorVersion();
    }

    public final int getMinorVersion()
    {
        return servletContext.getMinorVersion();
    }

    public final String getMimeType(String file)
    {
        return servletContext.getMimeType(file);
    }

    /**
     * Not final: an override changes the URL returned here but not getResourceAsStream, which
     * calls the wrapped context directly rather than this method.
     */
    public URL getResource(String path) throws MalformedURLException
    {
        return servletContext.getResource(path);
    }

    public InputStream getResourceAsStream(String path)
    {
        return servletContext.getResourceAsStream(path);
    }

    /**
     * Returns the wrapped context's dispatcher as is; it is not wrapped in
     * RequestDispatcherWrapper, and being final this cannot be changed by a subclass.
     */
    public final RequestDispatcher getRequestDispatcher(String path)
    {
        return servletContext.getRequestDispatcher(path);
    }

    public final RequestDispatcher getNamedDispatcher(String name)
    {
        return servletContext.getNamedDispatcher(name);
    }

    /**
     * Deprecated in the Servlet API, as are getServlets, getServletNames and log(Exception,
     * String); ServletContext still declares them, so the wrapper must implement them.
     */
    public final Servlet getServlet(String name) throws ServletException
    {
        return servletContext.getServlet(name);
    }

    public final Enumeration getServlets()
    {
        return servletContext.getServlets();
    }

    public final Enumeration getServletNames()
    {
        return servletContext.getServletNames();
    }

    public final void log(String msg)
    {
        servletContext.log(msg);
    }

    public final void log(Exception exception, String msg)
    {
    	servletContext.log(exception, msg);
    }

    public final void log(String message, Throwable throwable)
    {
        servletContext.log(message, throwable);
    }

    public final String getRealPath(String path)
    {
        return servletContext.getRealPath(path);
    }

    public final String getServerInfo()
    {
        return servletContext.getServerInfo();
    }

    public final String getInitParameter(String name)
    {
        return servletContext.getInitParameter(name);
    }

    public final Enumeration getInitParameterNames()
    {
        return servletContext.getInitParameterNames();
    }

    public final Object getAttribute(String name)
    {
        return servletContext.getAttribute(name);
    }

    public final Enumeration getAttributeNames()
    {
        return servletContext.getAttributeNames();
    }

    /**
     * Writes straight into the wrapped context, so the attribute is shared with every component
     * using that context and is not held by this wrapper.
     */
    public final void setAttribute(String name, Object object)
    {
    	servletContext.setAttribute(name, object);
    }

    public final void removeAttribute(String name)
    {
        servletContext.removeAttribute(name);
    }

	public Set getResourcePaths(String path)
	{
		return servletContext.getResourcePaths(path);
	}

	public final String getServletContextName()
	{
		return servletContext.getServletContextName();
	}

	public String getContextPath()
	{
		return servletContext.getContextPath();
	}
}
