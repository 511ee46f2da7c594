package com.selnolia.dcm.core;

import com.selnolia.dcm.caf.ServletContextWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Subclass of javax.servlet.ServletContext This class is the main entry to the
 * servlet hosting environment. It extends ServletContextWrapper and adjusts
 * resource lookups depending on the servlet container in use.
 */
public class SelnoliaContext extends ServletContextWrapper {

    /**
     * logger
     */
    private static final Logger log = Logger.getLogger(SelnoliaContext.class);

    /**
     * Hashtable of resources copied locally to the working directory, keyed by file name
     */
    static final Hashtable resourcesCache = new Hashtable();

    /**
     * Single process-wide context; it stays null until registerServletContext runs, and every
     * static getContext caller depends on that having happened.
     */
    private static SelnoliaContext theContext = null;

    /**
     * Constructor
     *
     * @param context ServletContext
     */
    private SelnoliaContext(ServletContext context) {
        super(context);
    }

    /**
     * Returns the context to the web server
     *
     * @return the context
     */
    public static final SelnoliaContext getContext() {
        return theContext;
    }

    /**
     * Registers a servlet context to this container
     */
    final static void registerServletContext(ServletContext context) {
        if (theContext != null) {
            log.warn("Overwriting the existing SelnoliaContext!");
        }
        // A second registration replaces the context for all later callers; only a warning is
        // logged.
        theContext = new SelnoliaContext(context);
    }

    /**
     * This method returns the path of the specified file on the web server
     * directory This method accepts a relative file name. The relative path is
     * to application web root.
     */
    public String adjustFileName(String fileName) {
        //"fix" the file name if any
        if (fileName.charAt(0) != '/') {
            // charAt(0) throws on an empty name, and a null name throws NullPointerException;
            // callers must pass a non-empty name.
            fileName = "/" + fileName;
        }
        String filePath = null;

        // JRun
        if (isJRun()) {
            // On JRun the path is always built from the web root, without a null check of
            // getRealPath.
            filePath = servletContext.getRealPath("/") + fileName;
            return filePath;
        }

        filePath = servletContext.getRealPath(fileName);
        //first, try getRealPath directly
        if (filePath != null) {
            return filePath;
        }

        // The file may be inside a JAR; we always want the actual file on
        // disk, so getRealPath is called with "/".
        if (!isWebLogic()) {
            // getRealPath("/") may itself return null, in which case the returned path starts with
            // "null".
            String root = servletContext.getRealPath("/");
            filePath = root + fileName;
            return filePath;
        } else {
            //try to get the temp file name from the resources cache
            String cachedValue = (String) resourcesCache.get(fileName);
            // WebLogic may serve resources without a real path, so the resource is copied once
            // into the working directory and the copy's path is remembered per file name.
            if (cachedValue != null) {
                return cachedValue;
            }
            String workingDir = LegacyFileUtils.getWorkingDir();
            if (workingDir == null) {
                return null;
            }

            // copy the resource out to the working directory
            filePath = workingDir + fileName;
            try {
                // A missing resource gives a null stream, which fails on the first read rather
                // than here.
                BufferedInputStream in =
                        new BufferedInputStream(SelnoliaAppEnv
                                .getResourceAsStream(fileName));

                int lastSlash = filePath.lastIndexOf("/");
                // Parent directories are created so the FileOutputStream can open a nested path.
                if (lastSlash > 0) {
                    String parentDir = filePath.substring(0, lastSlash);
                    File dir = new File(parentDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }
                BufferedOutputStream out =
                        new BufferedOutputStream(new FileOutputStream(filePath));
                int size = 1024;
                byte[] buffer = new byte[size];
                int n;
                try {
                    // A read or write error partway through closes both streams and is passed on,
                    // so the partial file is neither cached nor returned.
                    while ((n = in.read(buffer, 0, size)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    if (log.isDebugEnabled()) {
                        log.debug(e.getStackTrace());
                    }
                    in.close();
                    out.close();
                    throw e;
                }
                // The streams are closed only on the normal path; an IOException from the
                // constructors or close skips them and returns null.
                in.close();
                in = null;
                out.close();
                out = null;
                // now that we have copied the file save it in the resources cache
                // under fileName
                resourcesCache.put(fileName, filePath);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            return filePath;
        }

    }

    /**
     * This method returns a SelnoliaDispatcher to forward or include a HTTP
     * request to a Servlet, a JSP or an HTML page.
     *
     * @param path path of JSP to include
     * @return SelnoliaDispatcher
     */
    public SelnoliaDispatcher getSelnoliaDispatcher(String path) {
        RequestDispatcher rd = servletContext.getRequestDispatcher(path);
        return new SelnoliaDispatcher(rd, path);
    }

    /**
     * Checks is the server on which Selnolia is running is the JRun one
     *
     * @return <code>true</code> if the server is a JRun server
     */
    public boolean isJRun() {
        // The server checks match prefixes of the container's server info string; an unrecognized
        // container matches none of them and gets the generic behaviour.
        return getServerInfo().startsWith("JRun");
    }

    /**
     * Checks is the server on which Selnolia is running is the Tomcat server
     *
     * @return <code>true</code> if the server is a Tomcat server
     */
    public boolean isTomcat() {
        return getServerInfo().startsWith("Tomcat");
    }

    /**
     * Checks is the server on which Selnolia is running is the iPlanet server
     *
     * @return <code>true</code> if the server is a iPlanet server
     */
    public boolean isIPlanet() {
        String serverInfo = getServerInfo();
        return serverInfo.startsWith("iAS");
    }

    /**
     * Checks is the server on which Selnolia is running is the WebLogic server
     *
     * @return <code>true</code> if the server is a WebLogic server
     */
    public boolean isWebLogic() {
        String serverInfo = getServerInfo();
        // The trailing space in "WebLogic " is part of the match.
        return serverInfo.startsWith("WebLogic ");
    }

    /**
     * Checks is the server on which Selnolia is running is a WebSphere server.
     *
     * @return is the server a WebSphere server
     */
    public boolean isWebSphere() {
        String serverInfo = getServerInfo();
        return serverInfo.startsWith("IBM WebSphere");
    }

    /**
     * Checks if the server version reported by the server info is 4.0 or greater.
     *
     * @return whether the server version is at least 4.0
     */
    public boolean isWebSphereGT4() {
        String serverInfo = getServerInfo();
        // The version is read from the text after the last "/". For "IBM WebSphere/4.0.3" the
        // tokens "4" and "0" give 4.0, which is not less than 4, so true. Fewer than two
        // dot-separated parts throws NoSuchElementException.
        serverInfo = serverInfo.substring(serverInfo.lastIndexOf("/") + 1);
        StringTokenizer versionTokenizer = new StringTokenizer(serverInfo, ".");
        String majorVersion = versionTokenizer.nextToken();
        String minorVersion = versionTokenizer.nextToken();
        String wsVersion = majorVersion + "." + minorVersion;
        if (new Double(wsVersion) < 4) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gets a resource as specified by the path parameter
     *
     * @param path path of resource to get
     * @exception MalformedURLException if the path is malformed
     * @return URL of resource
     * @see javax.servlet.ServletContext#getResource(java.lang.String)
     */
    public URL getResource(String path) throws MalformedURLException {
        URL resourceURL = super.getResource(path);
        if (log.isDebugEnabled()) {
            log.debug("resouce for path :(" + path + ") is :" + resourceURL);
        }
        // On these containers a resource counts as present only when it maps to an existing
        // regular file on disk; directories and unmapped paths return null.
        if (isTomcat() || isIPlanet() || isWebSphere()) {
            String absPath = getRealPath(path);
            if (log.isDebugEnabled()) {
                log.debug("real path is  :" + absPath);
            }
            if (absPath == null) {
                return null;
            } else {
                File file = new File(absPath);
                if (!file.exists() || !file.isFile()) {
                    return null;
                }
            }

            if (isWebSphere()) {
                // WebSphere gets a file: URL built from the real path instead of the container's
                // own URL.
                resourceURL = new URL("file", "", absPath);
            } else {
                //for Tomcat we return super.getResource(path) which should be enough.
            }
        }
        return resourceURL;
    }

    public InputStream getResourceAsStream(String path) {
        // A missing leading "/" is added, with a warning, before the lookup.
        if(path != null && path.length() > 0 && path.charAt(0) != '/'){
            log.warn("WARNING - #getResourceAsStream(String path), missing leading '/'. path=" + path);
            path = '/' + path;
        }
        // These containers go through getResource so that the on-disk existence check above
        // applies; any open failure becomes null.
        if (isTomcat() || isIPlanet() || isWebSphere()) {
            try {
                URL resourceURL = getResource(path);
                if (log.isDebugEnabled()) {
                    log.debug("resouce for path :(" + path + ") is :" + resourceURL);
                }
                if (resourceURL == null) {
                    return null;
                }
                return resourceURL.openStream();
            } catch (IOException ioex) {
                return null;
            }

        } else {
            return super.getResourceAsStream(path);
        }

    }

}
