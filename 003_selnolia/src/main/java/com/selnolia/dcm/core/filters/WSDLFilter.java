/*
 * Rewrites the endpoint address inside WSDL and JSP responses so clients are pointed at a SOAP
 * path on the host they used. For a request whose URI suffix matches, or for every request when
 * MapAllRequests is set, the downstream output is buffered in a WSDLResponseWrapper. On status 200
 * the buffered XML is run through an XSL stylesheet given a NewEndPoint parameter built from the
 * request URL, the sfName parameter and an optional debug port preference, and the result is
 * written to the client. Other status codes get the buffered output unchanged, and requests with
 * no matching suffix are passed through unbuffered.
 */
package com.selnolia.dcm.core.filters;

import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.TransformerFactory;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class WSDLFilter extends SelnoliaFilter 
{
    /**
     * Marks where the site path begins in a request URL; everything before it is kept as scheme,
     * host and port of the new endpoint.
     */
    private final String WEBSITE_URL_PREFIX = "/dXML/";
    private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(WSDLFilter.class); 
    
    /**
     * When true, every request is rewritten regardless of suffix; being static, it applies to all
     * instances.
     */
    protected static boolean 
        MapAllRequests = false;

    /**
     * Compared without case against the text from the last dot of the request URI; an empty array
     * disables rewriting unless MapAllRequests is set.
     */
    protected static String[] EndPointMapSuffixes = {
        ".wsdl", ".jsp"
    };

    protected static String 
        EndPointMappingXSL = "/WEB-INF/stylesheets/WSDLReplaceEndPoints.xsl";

    protected static final String NEW_END_POINT = "NewEndPoint";
    protected static final String DEBUG_PORT_PARAM = "WebServices.DebugPort";
    /**
     * Colon plus one to four digits: matched in full against ":" plus the debug port to validate
     * it, and searched for in the URL prefix to find the port to replace.
     */
    protected static final String REG_EXPR = ":\\d{1,4}";    
    protected static final Pattern portPattern = Pattern.compile(REG_EXPR);

	public void executeFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException 
	{
		// Set for every request, including those passed through unchanged.
		response.setContentType("text/xml");
        printRequest((HttpServletRequest)request);
        // DO NOT filter, if not mappable
        if(!isRequestMappable((HttpServletRequest)request, (HttpServletResponse)response)) 
        {
            super.doFilter(request, response, filterChain);
        }
        else
        {
            // Taken from the real response before wrapping, so downstream output collects in the
            // wrapper while the final text reaches the client through this stream.
            ServletOutputStream out = response.getOutputStream();
            WSDLResponseWrapper wrapper = new WSDLResponseWrapper((HttpServletResponse)response);
		    try 
		    {
			    // pass the response wrapper to the filter chain
			    super.doFilter(request, wrapper, filterChain);
			    // we'll do the translation only on the 200 status code
			    if(wrapper.getStaus() == HttpServletResponse.SC_OK)
			    {
				    // now the output is all accumulated in the wrapper so apply the mapping
				    
				    URL mappingXSL = (new File(getMappingStyleSheet())).toURL();

				    if(log.isDebugEnabled())
					    log.debug("********** raw input before transformation=[\n" +
						    wrapper.toString() + "\n] *********");
	                
				    // The wrapper's buffered text is the transform input, and the result is
				    // gathered in memory so its length is known before anything is written.
				    StringReader sr = new StringReader(wrapper.toString());
				    Source xmlSource = new StreamSource(sr);
				    CharArrayWriter caw = new CharArrayWriter();
				    StreamResult xmlResult = new StreamResult(caw);

				    applyMappings((HttpServletRequest)request, mappingXSL, xmlSource, xmlResult);
		      		response.setContentLength(caw.toString().length());
				    out.print(caw.toString());
			    }
			    else 
			    {
				    if(log.isDebugEnabled())
					{
						log.debug("********* No transformation, staus code=" + wrapper.getStaus());
						log.debug("********* raw input=[\n" +
							wrapper.toString() + "\n] ******");
					}
					// An empty buffer writes nothing and sets no content length.
					String s = wrapper.toString();
					if(s != null && s.length() > 0)
					{
						response.setContentLength(s.length());
						out.print(s);
					}
			    }
		    } 
		    catch(Throwable t) 
		    {
			    // On any failure the client receives the error text followed by the untransformed
			    // buffered output.
			    t.printStackTrace();
			    out.println(t.toString());
			    out.print(wrapper.toString());
		    }
        }
	}
    
    private void printRequest(HttpServletRequest request)
    {
        System.out.println("getRequestURL() = " + request.getRequestURL());
        System.out.println("getRequestURI() = " + request.getRequestURI());
        System.out.println("getServletPath() = " + request.getServletPath());
        System.out.println("getPathInfo() = " + request.getPathInfo());
        System.out.println("getParameter(sfName) = " + request.getParameter("sfName"));
    }
    
    private String formSOAPPath(StringBuffer url, String sfName, String debugPort)
    {
        // url = http://hostname(:port)/dXML/... or https://hostname(:port)/dXML/...
        // the port number is optional here.
        int fi = url.indexOf(WEBSITE_URL_PREFIX);
        // Without the prefix no endpoint can be built, and the empty string becomes the
        // stylesheet's NewEndPoint value.
        if(fi == -1)
        {
            if (log.isDebugEnabled()) 
                log.debug("Error: The URL " + url + " does not have " + WEBSITE_URL_PREFIX + " in it !!");
            return "";
        }
        
        // prefix = http://hostname(:port) or https://hostname(:port)
        String preFix = url.substring(0, fi);
        
        if(debugPort != null)
        {
            StringBuffer sb = new StringBuffer(debugPort.trim());
            if(this.isValidPortNumber(sb))
            {
            
                // sb already holds the colon inserted by isValidPortNumber, so it replaces the
                // whole ":8443" style match.
                preFix = portPattern.matcher(preFix).replaceFirst(sb.toString());
            }
        }
        // dynamic path=http://hostname(:port)/dsp/msg/<Service Flow>
        String spath = preFix + "/msg/" + sfName + "/soap";
        
        if (log.isDebugEnabled()) 
            log.debug("SOAP path " + spath);
        
        return spath;
    }
    
    /**
     * This method checks whether the portNumber is a number and if the value is
     * between 0 and 9999. Also ":" is appended 
     * @param sb -  the port number; ":" is inserted as its first character
     * @return true is a valid debug port, false otherwise
     */
    private boolean isValidPortNumber(StringBuffer sb)
    {
        try
        {
            if(sb.length() == 0)
               return false;
            Character c = new Character(':');
            // The colon stays in the caller's buffer, which formSOAPPath then uses as replacement
            // text; "9090" becomes ":9090" and matches, while "12345" becomes ":12345" and fails
            // on five digits.
            sb.insert(0, c);
            return portPattern.matcher(sb.toString()).matches();
        }
        catch(Throwable t)
        {
            log.error("Error while checking the validity of debug port", t);
        }
        return false;
    }

	protected boolean isRequestMappable(HttpServletRequest request, HttpServletResponse resp)
	{
		if(MapAllRequests) 
            return true;
            
		if(EndPointMapSuffixes.length < 1) 
            return false;
		
        String uri = request.getRequestURI();

        // The suffix starts at the last dot anywhere in the URI, so /dXML/svc/Orders.WSDL yields
        // ".WSDL", which matches ".wsdl"; a URI with no dot is never rewritten.
        int i = uri.lastIndexOf(".");
        if(i == -1) 
            return false;

		// just check on the basis of the URI suffix
        String suffix = uri.substring(i);
		if(log.isDebugEnabled()) 
            log.debug("**** Resource suffix=" + suffix);
		for(i = 0; i < EndPointMapSuffixes.length; ++i) 
		{
			if(suffix.equalsIgnoreCase(EndPointMapSuffixes[i])) 
			{
				if(log.isDebugEnabled()) 
                    log.debug("**** WSDL Filter suffix=" + suffix + " matched with Mappable suffixes!!!!!");
				return true;
			}
			else
			{
				if(log.isDebugEnabled()) 
                    log.debug("**** Resource suffix=" + suffix + " didn't match with Mappable suffixes!!!!!");
			}
		}
		return false;
	}

	protected String getMappingStyleSheet()
	{
		// Turns the context-relative stylesheet path into a file-system path through the filter
		// config held by the parent class.
		String mappingXSLPath = 
            m_filterConfig.getServletContext().getRealPath(EndPointMappingXSL);
		return mappingXSLPath;
	}
	
	protected void applyMappings(HttpServletRequest req, URL styleSource, Source in, Result out) throws TransformerException 
	{
		// The stylesheet is compiled again on every rewritten request.
		TransformerFactory factory = new TransformerFactory();
		Templates templates = factory.newTemplates(styleSource);
		Transformer transformer = templates.newTransformer();
		
        // add the new end point parameter so that it can be changed through 
        // stylesheet.
        // newEndPoint = http://hostname(:debugPort)/dsp/msg/<ServiceFlow's name>/soap
		StringBuffer url = req.getRequestURL();
        String sfName = req.getParameter("sfName");
        // The port comes from the WebServices.DebugPort preference; null, blank or invalid values
        // leave the request's own port in place.
        String debugPort = LegacyPreferences.getString(DEBUG_PORT_PARAM);
        if(log.isDebugEnabled())
            log.debug(DEBUG_PORT_PARAM + " property value is : " + debugPort);
        String newEndPoint =  formSOAPPath(url, sfName, debugPort);
            // The stylesheet reads this value as its NewEndPoint parameter.
            transformer.setParameter(NEW_END_POINT, newEndPoint);
		transformer.transform(in, out);
	}
	
}
