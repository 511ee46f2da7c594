package com.selnolia.api.i18nweb;

import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.SelnoliaSession;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;

/**
 * The helper class for retrieving and substituting strings with internationalized text.
 */
public abstract class ResourceBundleHelper {

    private static final Logger log = Logger.getLogger(ResourceBundleHelper.class);

    public static final String resourceBundlePrefix = "com.selnolia.reference.jsp.";
    protected static boolean enableTag = true;
    protected static boolean debugBundles = false;
    protected static boolean enableBundleCaching = true;
    protected static String jspDir = null;

    /**
     * Reads the settings into static fields shared by every caller. Until this runs, the field
     * initializers apply and jspDir stays null.
     */
    public static final void init() {
        enableTag = LegacyPreferences.getBoolean("I18N.Presentation.enableJSPResouceBundle", true);
        jspDir = LegacyPreferences.getString("C3_Commerce_Manager.General.JSPDirectory", "/WEB-INF/web/");
        debugBundles = LegacyPreferences.getBoolean("I18N.Presentation.debugJSPResouceBundle", false);
        enableBundleCaching = LegacyPreferences.getBoolean("I18N.Presentation.enableJSPResouceBundleCaching", true);
    }

    public static final String substituteText(PageContext context, SelnoliaSession session, String id, String text) {
        return substituteText(context, session, id, text, null, null);
    }

    public static final String substituteText(PageContext context, SelnoliaSession session, String id, String text,
                                              Object[] values) {
        return substituteText(context, session, id, text, values, null);
    }

    public static final String substituteText(PageContext context, SelnoliaSession session, String id, String text, String bundle) {
        return substituteText(context, session, id, text, null, bundle);
    }

    public static final String substituteText(PageContext context, SelnoliaSession session, String id, String text,
                                              Object[] values, String bundle) {
        // "!" means literal text: no lookup and no formatting, even when values are given.
        if (id.equals("!")) return text;
        Locale locale = session.getPresentationLocale();
        String localizableText = text;

        ResourceBundle messages = null;
        // "*" marks text with no assigned id. It is never looked up and only gets flagged when
        // bundle debugging is on.
        if (enableTag && !id.equals("*")) {
            try {
                messages = getBundle(context, locale, bundle);

                // determine the localizable text string
                localizableText = messages.getString(id);
            } catch (MissingResourceException ex) {
                // With debugging off, a missing id silently leaves the supplied text in place.
                if (debugBundles) {
                    localizableText = "## '"
                        + localizableText + "' error: missing text for id: '" + id + "'##";
                    log.error("ID ( " + id + " ) missing from bundle" + String.valueOf(messages));
                }
            }

            // if the text is unassigned then indicate to the screen
        } else if (id.equals("*") && debugBundles) {
            localizableText = "## '" + localizableText + "' error: unassigned id ##";
            if (messages == null) {
                // messages is always null at this point, so the bundle is loaded only to name it
                // in the error log.
                messages = getBundle(context, locale, bundle);
            }
            log.error("ID ( * ) missing from bundle" + messages.toString());
        }

        // if there are any parameters to format then apply them to text
        if (values != null) {
            // The text is used as a MessageFormat pattern, so single quotes and braces in it must
            // be escaped. For example, "{0} items" with values {3} gives "3 items".
            MessageFormat formatter = new MessageFormat("");
            formatter.setLocale(locale);
            formatter.applyPattern(localizableText);
            localizableText = formatter.format(values);
        }
        return localizableText;
    }

    protected static final ResourceBundle getBundle(PageContext context, Locale locale, String bundle) {

        // if there isn't a bundle name then we need to create it based on
        // the jsp name, otherwise use the name suplied
        String resourceBundleName = null;
        // An explicit bundle name is appended to the prefix. For example, "cart" becomes
        // com.selnolia.reference.jsp.cart.
        if (bundle != null && !bundle.equals("")) {
            resourceBundleName = resourceBundlePrefix + bundle;
        } else {

            // get the name of the resource based on the JSP invoking this

            HttpServletRequest request = (HttpServletRequest) context.getRequest();

            // get the path being used to include dynamic data from another servlet.
            // this path could be to the error handler caused an exception or to
            // process the main JSP.

            String spath = (String) request.getAttribute("javax.servlet.include.servlet_path");
            if (spath == null) {
                spath = request.getServletPath();
            }
            if (spath == null) spath = (String) request.getAttribute("dcm.core.request.ServletPath");

            if (log.isDebugEnabled()) log.debug("getBundle path : " + spath);

            // if the path to the current JSP has the JSP directory structure then we
            // first need to remove the first directory since by convestion the
            // second level contains the top level contains the site name

            int idx = spath.indexOf(jspDir);
            if (idx >= 0) {
                idx = spath.indexOf("/", idx + jspDir.length());
                idx = spath.indexOf("/", idx + 1);

                // produce the root path of the JSP without the suffix and in a form
                // conducive to path or the path with Java style dots
                String purePath = spath.substring(idx + 1);
                idx = purePath.lastIndexOf(".");
                // Assumes the path has a file extension; with no dot, lastIndexOf returns -1 and
                // substring throws.
                purePath = purePath.substring(0, idx);
                purePath = purePath.replace('/', '.');
                resourceBundleName = resourceBundlePrefix + purePath + "Resources";
            } else {
                // Paths outside the JSP directory share one default bundle.
                resourceBundleName = resourceBundlePrefix + "default";
            }
        }

        // based on the whether we are caching bundles in the request, obtain the reference
        ResourceBundle messages = null;
        if (enableBundleCaching) {
            // The cache key combines bundle name and locale, so each locale gets its own entry in
            // the page context.
            String bundleIdx = resourceBundleName + locale.toString();
            messages = (ResourceBundle) context.getAttribute(bundleIdx);
            if (messages == null) {
                messages = ResourceBundle.getBundle(resourceBundleName, locale);
                context.setAttribute(bundleIdx, messages);
            }
        } else {
            messages = ResourceBundle.getBundle(resourceBundleName, locale);
        }
        return messages;
    }
}
