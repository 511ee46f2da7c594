/*
 * Measures how many bytes each HTTP response body carries and records the count through
 * ResponseSizeStat. doFilter resets the stat and skips requests whose URI suffix is listed in
 * ignoreSuffixes or that already passed through this filter. Otherwise it hands the chain a
 * wrapper response whose output stream counts every byte written. After the chain returns it
 * flushes the wrapper so buffered writer output reaches the counter, then stores the final count;
 * the counting stream also stores its running count on each flush or close.
 */
package com.selnolia.dcm.core.filters;

import com.selnolia.dcm.core.ResponseSizeStat;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ResponseSizeFilter implements Filter
{
	protected FilterConfig filterConfig;
	protected String filterName;
	protected String reentranceKey;
	protected ServletContext servletContext;
	/**
	 * Entries need the leading dot, since acceptRequest compares them with everything from the
	 * URI's last dot, e.g. ".png"; the empty default accepts every request.
	 */
	protected String[] ignoreSuffixes = {};
	
	protected class ResponseSizeOutputStream extends ServletOutputStream
	{
		protected OutputStream wrappedOutputStream;
		/**
		 * Counts bytes passed to the wrapped stream; array writes inherited from OutputStream go
		 * through write(int) one byte at a time, so they are counted too.
		 */
		protected int counter;
		
		protected ResponseSizeOutputStream(OutputStream wrappedOutputStream)
		{
			this.wrappedOutputStream = wrappedOutputStream;
		
			counter = 0;
		}
		
		public void write(int b) throws IOException
		{
			wrappedOutputStream.write(b);
			
			counter++;
		}
		
		public void flush() throws IOException
		{
			ResponseSizeStat.set(0, counter);
			
			wrappedOutputStream.flush();
		}
		
		public void close() throws IOException
		{
			ResponseSizeStat.set(0, counter);
			
			wrappedOutputStream.close();
		}
		
		public int getCounter()
		{
			return counter;
		}
	}
	
	protected class ResponseSizeResponse extends HttpServletResponseWrapper
	{
		protected HttpServletResponse wrappedResponse;
		protected ResponseSizeOutputStream stream;
		protected PrintWriter writer;
		
		protected ResponseSizeResponse(HttpServletResponse wrappedResponse)
		{
			super(wrappedResponse);
			
			this.wrappedResponse = wrappedResponse;
		}
		
		public ServletOutputStream getOutputStream() throws IOException
		{
			// Mirrors the servlet rule that a response offers either a stream or a writer, never
			// both; here the writer also sits on the one counting stream.
			if (writer != null)
			{
				throw new IllegalStateException("getWriter() has already been called for this response");
			}
			
			if (stream == null)
			{
				OutputStream wrappedOutputStream = wrappedResponse.getOutputStream();
				stream = new ResponseSizeOutputStream(wrappedOutputStream);
			}
		    
			return stream;
		}
		
		public PrintWriter getWriter() throws IOException
		{
			if (writer != null)
			{
				return writer;
			}
			
			if (stream != null)
			{
				throw new IllegalStateException("getOutputStream() has already been called for this response");
			}
			
			OutputStream wrappedOutputStream = wrappedResponse.getOutputStream();
			stream = new ResponseSizeOutputStream(wrappedOutputStream);
			
			// The writer encodes with the response charset and buffers up to the response buffer
			// size before reaching the counter. Counted bytes are therefore encoded bytes, e.g.
			// "é!" in UTF-8 counts 3, and they are counted only once flushed.
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(stream, wrappedResponse.getCharacterEncoding()), wrappedResponse.getBufferSize()));
			
			return writer;
		}
		
		public void flushBuffer() throws IOException
		{
			if (writer != null)
			{
				writer.flush();
			}
			else if (stream != null)
			{
				stream.flush();
			}
			
			// The writer or stream is flushed first so pending bytes are counted before the
			// underlying response commits.
			super.flushBuffer();
		}

	    public int size()
	    {
	    	// Returns 0 when the servlet never asked for a stream or writer, e.g. a redirect with
	    	// no body.
	    	if (stream != null)
	    	{
	    		return stream.getCounter();
	    	}
	    	else
	    	{
	    		return 0;
	    	}
	    }
	}

	public void init(FilterConfig filterConfig) throws ServletException
	{
		this.filterConfig = filterConfig;
		this.filterName = filterConfig.getFilterName();
		// The attribute key is per filter name, so two instances of this class under different
		// names track re-entry separately.
		this.reentranceKey = "filter." + this.filterName;
		this.servletContext = this.filterConfig.getServletContext();
		
		log(this.filterName + " init()");
	}
	
	public void destroy()
	{
		log(this.filterName + " destroy()");
		
		this.filterConfig = null;
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		if (! isHttp(request, response))
		{
			chain.doFilter(request, response);
			return;
		}
		
		// Reset runs before the suffix and re-entry checks, so it happens for every HTTP request,
		// measured or not.
		ResponseSizeStat.reset();
		
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		
		if (! acceptRequest(req, resp))
		{
			chain.doFilter(req, resp);
			return;
		}
		
		if (isReentrance(req, resp))
		{
			chain.doFilter(req, resp);
			return;
		}
		
		ResponseSizeResponse newResponse = new ResponseSizeResponse(resp);
		chain.doFilter(req, newResponse);
		
		// Needed because the BufferedWriter may still hold output the counter has not seen.
		newResponse.flushBuffer();
		
		int size = newResponse.size();
		
		ResponseSizeStat.set(0, size);
	}
	
	protected void logStat(HttpServletRequest request, ResponseSizeResponse response)
	{
		// Builds e.g. "sizeFilter 2048 /page?id=3": filter name, byte count, URI, and the query
		// string when present.
		StringBuffer buffer = new StringBuffer();
		
		// filter name
		buffer.append(this.filterName);
		
		// size
		buffer.append(" ").append(response.size());
		
		// url
		buffer.append(" ").append(request.getRequestURI());
		
		// args
		String queryString = request.getQueryString();
		if (queryString != null)
		{
			buffer.append("?"+ queryString);
		}
		
		log(buffer.toString());
	}
	
	protected void log(String message)
	{
		// Requires init to have run, as servletContext is set only there.
		servletContext.log(message);
	}
	
	protected boolean acceptRequest(HttpServletRequest req, HttpServletResponse resp)
	{
		// ignore empty list
		if (this.ignoreSuffixes.length < 1)
		{
			return true;
		}
		
		// ignore request without a suffix
		String uri = req.getRequestURI();
		// Searches the whole URI, so a dot in a directory counts: "/v1.2/page" gives the suffix
		// ".2/page".
		int i = uri.lastIndexOf(".");
		if (i == -1)
		{
			return true;
		}
			
		String suffix = uri.substring(i);
		for (i=0; i < this.ignoreSuffixes.length; i++)
		{
			if (suffix.equals(this.ignoreSuffixes[i]))
			{
				// bad suffix
				return false;
			}
		}
		
		// no bad suffixes found
		return true;
	}
	
	protected boolean isReentrance(ServletRequest request, ServletResponse response)
	{
		Object obj = request.getAttribute(this.reentranceKey);
		
		if (obj != null)
		{
			return true;
		}
		
		// The attribute stays for the rest of this request, so a forward or include that reaches
		// the filter again finds it and is not wrapped a second time.
		request.setAttribute(this.reentranceKey, this.reentranceKey);
		
		return false;
	}
	
	protected boolean isHttp(ServletRequest request, ServletResponse response)
	{
		if (! (request instanceof HttpServletRequest))
		{
			return false;
		}
		
		if (! (response instanceof HttpServletResponse))
		{
			return false;
		}
	
		return true;
	}
}
