package com.selnolia.api.context;

import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.dcm.core.SelnoliaContext;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configurator's context. Context attributes belong to the whole program (the model manager,
 * the function handlers, loaded lookup tables) and, in the web application, include those of its
 * servlet context; session attributes belong to one user. File names are
 * relative to the web application's root: the setting selnolia.webapp.dir, else the root of the
 * running web application, else src/main/webapp. Setting one up starts the configurator (object
 * map, caches, function handlers), once for the program.
 */
public class ConfiguratorContext implements IApplicationContext {
    private static final Map s_contextAttributes = new ConcurrentHashMap();

    private final Map m_sessionAttributes = new HashMap();

    /**
     * Each new context runs the init manager and stores its function handler getter as a context
     * attribute, which every context shares.
     */
    public ConfiguratorContext() {
        try {
            ConfiguratorInitManager initManager = ConfiguratorInitManager.getInstance();
            initManager.init(null, null, null, null);
            setContextAttribute("com.selnolia.apps.configurator.main.Configurator.functionHandlers",
                    initManager.getFunctionHandlerGetter());
        } catch (Exception e) {
            // Any failure of the start-up escapes unchecked, so no context exists without a
            // started configurator.
            throw new YFCException(e);
        }
    }

    /** A configurator setting: the preference (or system property) of that name. */
    public static String getProperty(String name) {
        return LegacyPreferences.getProperty(name);
    }

    public String adjustFileName(String fileName) {
        // Example: with selnolia.webapp.dir unset and no running web application, "x.xml" becomes
        // src/main/webapp/x.xml. With the setting "/srv/app" it becomes /srv/app/x.xml, even when
        // a web application runs.
        String root = LegacyPreferences.getProperty("selnolia.webapp.dir");
        SelnoliaContext web = SelnoliaContext.getContext();
        return (root == null && web != null) ? web.adjustFileName(fileName)
                : new File(root == null ? "src/main/webapp" : root, fileName).getPath();
    }

    public Locale getCurrentLocale() {
        return SelnoliaI18N.getSelnoliaLocale();
    }

    public Object getContextAttribute(String name) {
        // Own context attributes win over the servlet context's. A null name throws
        // NullPointerException, since ConcurrentHashMap takes no null keys.
        Object ret = s_contextAttributes.get(name);
        SelnoliaContext web = SelnoliaContext.getContext();
        return (ret == null && web != null) ? web.getAttribute(name) : ret;
    }

    public void setContextAttribute(String name, Object value) {
        // Static map, so the value is visible to every context on every thread. A null name or
        // value throws NullPointerException.
        s_contextAttributes.put(name, value);
    }

    public Object getSessionAttribute(String name) {
        // Per context instance, not shared between contexts.
        return m_sessionAttributes.get(name);
    }

    public void setSessionAttribute(String name, Object value) {
        m_sessionAttributes.put(name, value);
    }

    /** No call attributes are set here (a host would hand in IPricingAdapter, ...). */
    public Object getAttribute(String name) {
        return null;
    }
}
