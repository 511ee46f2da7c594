package com.selnolia.dcm.core.impl.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Helps create URL prefixes when running behind an SSL-terminating
 * load balancer.
 */
public class URLHelper
{
  ////////// Logging //////////

  private static final Logger log = Logger.getLogger(URLHelper.class);

  ///////////////////////////////////////////////////////////////////
  //
  // Constants
  //
  ///////////////////////////////////////////////////////////////////

  /**
     DEFAULT_URL_PROPERTIES_KEY_NAME should still be 
     a System.property name
*/
  private static final String DEFAULT_URL_PROPERTIES_KEY_NAME =
    "stercomm.url.properties";

  /**
   * DEFAULT_BIG_IP_HEADER_NAME should still be 
   * a String HTTP header name. 
   */
  private static final String DEFAULT_BIG_IP_HEADER_NAME =
    "X-stercomm-is-ssl";
  
  ///////////////////////////////////////////////////////////////////
  //
  // Attributes and Settings
  //
  ///////////////////////////////////////////////////////////////////

  private static Properties props = new Properties();

  // Name of the HTTP header variable of interest, should always
  // begin with "X-" to declare it as an extended HTTP header.
  private static String httpHeader = DEFAULT_BIG_IP_HEADER_NAME;

  // Should the request force a relative URL value? Default is FALSE.
  // A relative URL leaves out the scheme (http or https), server name
  // and port number.
  private static boolean forceRelativeURL = false;


  // Static initializer.
  static {
    // Runs once when the class loads; properties changed after that are not picked up.
    init();
  }


  ///////////////////////////////////////////////////////////////////
  //
  // Private methods.
  //
  ///////////////////////////////////////////////////////////////////

  /**
   * Initialize known attributes from this class's properties.
   */
  private static void init() {
    props = loadProps();
    loadSettings();
  }

  /**
   * Internally load specific values for several
   * attributes from this class's properties.
   */
  private static void  loadSettings() {
    // With no properties loaded, the header name and relative flag keep their defaults.
    if(props == null) { return; }
    if(props.size() <= 0) { return; }

    //////////
    // Load our our HTTP header variable
    //////////
    httpHeader = props.getProperty("bigip.http.header.name"
      ,DEFAULT_BIG_IP_HEADER_NAME
    );
    if(log.isDebugEnabled()) {
      log.debug("loadSettings httpHeader=" + httpHeader);
    }

    //
    // Is requested to always force a relative URL?
    // 
    forceRelativeURL = Boolean.valueOf(props.getProperty(
    		"force.relative.url", "false")).booleanValue();
    if(log.isDebugEnabled()) {
      log.debug("loadSettings forceRelativeURL=" + forceRelativeURL);
    }
  }

  /**
   * Return the properties as an InputStream. 
   * The following process is used to find the
   * properties file:
   *    <ul>
   *    <li>It it a file a full or
   *    relative path name
   *    <li>It it a file in the thread's context classloader?
   *    <li>It it a file in the current classloader?
   *    <li>Just give up.
   * </ul>
   */  
  private static InputStream getInputStream(String path)
  throws IOException{
    String name = path;
    InputStream in = null;
    
    // try a file
    File file = new File(name);
    // The lookup order is a file path first, then the thread context class loader, then this
    // class's loader; the first one found is used.
    if(file.exists()) { 
      in = new FileInputStream(file);
      if(log.isDebugEnabled()) {
        log.debug("getInputStream, as file=" + name);
      }
    }
    
    // try a thread context resource
    ClassLoader cl = null;
    if(in == null) {
      cl = Thread.currentThread().getContextClassLoader();
      if(cl != null) {
        in = cl.getResourceAsStream(name);
        if(log.isDebugEnabled()) {
          log.debug("getInputStream, as thread's context resource=" + name);
        }
      }
    }
    
    // try a class resource
    if(in == null) {
      cl = URLHelper.class.getClassLoader();
      if(cl != null) {
        in = cl.getResourceAsStream(name);
        if(log.isDebugEnabled()) {
          log.debug("getInputStream, as class's context resource=" + name);
        }
      }
    }

    if(log.isDebugEnabled() && in == null) {
      log.debug("getInputStream, in=" + in);
    }

    return in;
  }
  

  /**
   * Load the URL properties named by the system property;
   * returns empty properties if none could be loaded.
   */
  private static Properties loadProps() {
    Properties props = new Properties();

    String key          = DEFAULT_URL_PROPERTIES_KEY_NAME;
    String defaultValue = null;
    String propsFile = System.getProperty(key, defaultValue);
    // If the system property is missing or empty, the properties stay empty, so getURLPrefix
    // returns null and the caller builds the URL from the request.
    if((propsFile == null) || (propsFile.length() <= 0)) {
      if(log.isDebugEnabled()) {
        log.debug("loadProps, no System.property=" + key);
      }
      return props;
    }

    // try loading from possible source
    InputStream in = null;
    try{
      in = getInputStream(propsFile);
      if(in != null) {
        props.load(in);
        if(log.isDebugEnabled()) {
          log.debug("loadProps, props.size=" + props.size());
        }
      }
    } catch(IOException e) {
      log.error(e,e);
    } finally {
      // The stream is closed in every case, and a failure to close is only logged.
      if(in != null) {
        try{
          in.close(); in = null;
        } catch(IOException e) {
          log.warn(e); in = null;
        } finally {
          in = null;
        }
      }
    }

    return props;
  }


  ///////////////////////////////////////////////////////////////////
  //
  // Public methods.
  //
  ///////////////////////////////////////////////////////////////////


  /**
   * Builds the scheme, server and optional port to prefix a URL with.
   * The scheme is https when the configured HTTP header holds "true".
   *
   * @return Returns the scheme, server, and optional port
   * to prefix a relative URL with, or "/" when relative URLs are forced.
   * If null is returned no properties were loaded.
   * 
   */
  public static String getURLPrefix(HttpServletRequest request, String cmd) {
    if(props == null)       { 
      if(log.isDebugEnabled()) {
        log.debug("getURLPrefix props=" + props);
      }
      return null; 
    }
    // An empty property set disables the prefix entirely, not just the header check.
    if(props.size() <= 0)   { 
      if(log.isDebugEnabled()) {
        log.debug("getURLPrefix props.size=" + props.size());
      }
      return null; 
    }

    //
    // Do we want to always return a relative URL value?
    //
    if(forceRelativeURL) {
      if(log.isDebugEnabled()) {
        log.debug("getURLPrefix forceRelativeURL=" + forceRelativeURL);
      }
      // Forcing a relative URL skips reading the header.
      return "/";
    }

    //
    // Continue construct a full URL value
    //    
    StringBuffer baseURL = new StringBuffer(100);

    //
    // Get base URL values
    //

    String headerValue = null;
    boolean isSSL = false;
    headerValue   = request.getHeader(httpHeader);

    if(log.isDebugEnabled()) {
        log.debug("getURLPrefix HTTP header " + httpHeader + "=" 
          + headerValue
        );
    }

    if((headerValue != null) && (headerValue.length() > 0)) {
      try{
        // Boolean.valueOf never throws and yields true only for "true" ignoring case, so "yes" or
        // "1" counts as not SSL.
        Boolean parsed = Boolean.valueOf(headerValue);
        if(parsed != null) {
          isSSL = parsed.booleanValue();
        }
      } catch(NumberFormatException e) {
        log.warn(e);
      }    
    }

    if(log.isDebugEnabled()) {
      log.debug("getURLPrefix isSSL " + isSSL);
    }

    //
    // Construct baseURL
    //
    String scheme = "http";
    if(isSSL) {
      scheme = "https";
    }
    else {
        // Without the header, the scheme depends on the message type or on the request.
        scheme = HttpServletHelper.getScheme(request, cmd);
    }
    if(log.isDebugEnabled()) {
      log.debug("getURLPrefix scheme " + scheme);
    }

    baseURL.append(scheme);
    baseURL.append("://");

    String serverName = HttpServletHelper.getServerName(request);
    if(log.isDebugEnabled()) {
      log.debug("getURLPrefix serverName " + serverName);
    }
    baseURL.append(serverName);

    //
    // Only append a port number if needed
    //
    String serverPortString = HttpServletHelper.getServerPortString(request, scheme);
    // An empty port string, with port appending off, adds nothing.
    if((serverPortString != null) && (serverPortString.length() > 0)) {

      //
      // If this is normal http or https port than ignore it...
      //
      if(
        ((serverPortString.equals(":80")) && (scheme.equals("http")))
        ||
        ((serverPortString.equals(":443")) && (scheme.equals("https")))
      ){
        if(log.isDebugEnabled()) {
          log.debug("getURLPrefix drop  serverPortString=" + serverPortString
            + ", scheme=" + scheme
          );
        }
      }
      else {
        if(log.isDebugEnabled()) {
          log.debug("getURLPrefix append serverPortString=" + serverPortString);
        }
        baseURL.append(serverPortString);
      }
    }

    String url = baseURL.toString();

    if(log.isDebugEnabled()) {
      log.debug("getURLPrefix=" + url);
    }
    return url;
  } 
}
