package com.selnolia.api.preferences;

import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.api.objmgr.OMFactory;
import com.selnolia.api.resourceLocator.GetResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Loads the web application's settings once: the preferences file (the propertiesFile
 * parameter), then the preferences store file if one is given (its values win), the object map
 * WEB-INF/properties/ObjectMap.properties and the message-type descriptor (the
 * deploymentDescriptor parameter). InitServlet calls it; as a listener of the web application it
 * runs first, from the context parameters of the same names, so that the filters see the
 * preferences when they start.
 */
public class WebAppInitHelper implements ServletContextListener {
    private static final Logger log = Logger.getLogger(WebAppInitHelper.class);

    public static final String OBJECT_MAP = "WEB-INF/properties/ObjectMap.properties";

    /**
     * Guarded by the class lock. It is set only after everything has loaded, so a failed load runs
     * again on the next call.
     */
    private static boolean s_loaded = false;

    public void contextInitialized(ServletContextEvent event) {
        final ServletContext context = event.getServletContext();
        String store = context.getInitParameter("selnolia.preferences.store");
        // Null when the application is not unpacked into a directory.
        String deployedDir = context.getRealPath("/");
        try {
            init(context.getInitParameter("deploymentDescriptor"), new GetResource() {
                    public URL getResource(String resourceName) {
                        try {
                            // ServletContext.getResource needs a path that starts with "/". A
                            // malformed path counts as missing.
                            return context.getResource(resourceName.startsWith("/") ? resourceName : "/" + resourceName);
                        } catch (MalformedURLException e) {
                            return null;
                        }
                    }
                }, deployedDir == null ? null : new File(deployedDir),
                store == null || store.length() == 0 ? null : new File(store),
                context.getInitParameter("propertiesFile"));
        } catch (Exception e) {
            // Logged, not thrown, so the application still starts. s_loaded stays false, so
            // InitServlet's call loads again.
            log.error("Cannot load the settings of the web application: " + e, e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
    }

    /**
     * Loads the settings unless they are loaded already; a missing file is an error, a missing
     * name only a warning.
     */
    public void init(String deploymentDescriptor, GetResource getResource, File deployedDir, File prefsStore,
                     String propertiesFile) throws Exception {
        // Locks the class because s_loaded is static, while the listener and InitServlet are
        // separate instances.
        synchronized (WebAppInitHelper.class) {
            if (s_loaded) {
                return;
            }
            log.info("Loading settings; deployedDir=" + deployedDir);
            if (propertiesFile != null) {
                // A missing file stops the load here, before the store, object map and descriptor
                // are read.
                LegacyPreferences.load(readProperties(open(getResource, propertiesFile)));
            } else {
                log.warn("No propertiesFile: no preferences are loaded");
            }
            // Read second so its values win. A store path that is not an existing file is skipped
            // without a message.
            if (prefsStore != null && prefsStore.isFile()) {
                LegacyPreferences.load(readProperties(new FileInputStream(prefsStore)));
            }
            // Required: open throws when the object map is missing. Each repeated load adds the
            // map again, replacing entries.
            OMFactory.getObjManager().addToMap(open(getResource, OBJECT_MAP));
            if (deploymentDescriptor != null) {
                URL descriptor = getResource.getResource(deploymentDescriptor);
                if (descriptor == null) {
                    throw new IOException("Missing deploymentDescriptor " + deploymentDescriptor);
                }
                MessageTypeObjectFactory.getMessageTypeObjectFactory().load(descriptor);
            } else {
                log.warn("No deploymentDescriptor: no message types are loaded");
            }
            // Set last, so a partial load is not marked as done.
            s_loaded = true;
        }
    }

    private static InputStream open(GetResource getResource, String name) throws IOException {
        URL url = getResource.getResource(name);
        if (url == null) {
            throw new IOException("Missing " + name + " in " + getResource);
        }
        return url.openStream();
    }

    private static Properties readProperties(InputStream in) throws IOException {
        Properties props = new Properties();
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }
}
