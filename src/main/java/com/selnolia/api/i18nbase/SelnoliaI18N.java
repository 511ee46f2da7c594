package com.selnolia.api.i18nbase;

import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.SelnoliaContext;

import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The program's locale and encoding: the default locale (en_US), the current user's locale through
 * the installed I18NContext, resource and resource bundles for that locale. The
 * program's encoding is UTF-8.
 */
public class SelnoliaI18N {
    private static final String ENCODING = "UTF-8";

    private static final Locale DEFAULT_LOCALE = Locale.US;

    /**
     * The default context holds one locale for the whole program, not one per user; null means
     * en_US.
     */
    private static I18NContext s_context = new I18NContext() {
        private Locale m_locale = null;

        public Locale getSelnoliaLocale() {
            return m_locale == null ? getDefaultLocale() : m_locale;
        }

        public void setSelnoliaLocale(Locale locale) {
            m_locale = locale;
        }
    };

    /**
     * getSelnoliaLocale and getBundle use whichever context was installed last.
     */
    public static void setI18NContext(I18NContext context) {
        s_context = context;
    }

    public static I18NContext getI18NContext() {
        return s_context;
    }

    public static void initPresentationLocale() {
        // Only the FORMAT category changes; Locale.getDefault() and DISPLAY keep the JVM's value.
        Locale.setDefault(Locale.Category.FORMAT, DEFAULT_LOCALE);
    }

    public static Locale getDefaultLocale() {
        return DEFAULT_LOCALE;
    }

    public static String getDefaultLocaleString() {
        return DEFAULT_LOCALE.toString();
    }

    public static Locale getSelnoliaLocale() {
        return s_context.getSelnoliaLocale();
    }

    /** The presentation locale that serves the given one: the locale itself, or the default. */
    public static Locale findPresentationLocale(Locale locale) {
        return locale == null ? DEFAULT_LOCALE : locale;
    }

    /** A locale from its name, "en_US" or "en-US" or "en". */
    public static Locale makeLocale(String name) {
        if (name == null || name.trim().length() == 0) {
            return DEFAULT_LOCALE;
        }
        // At most three parts, so "en_US_POSIX_x" keeps "POSIX_x" as the variant; "en-US" gives en
        // and US.
        String[] parts = name.trim().split("[_-]", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        return parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }

    public static String getSelnoliaEncoding() {
        return ENCODING;
    }

    public static String getHTMLEncoding() {
        return ENCODING;
    }

    public static ResourceBundle getBundle(String name) {
        return ResourceBundle.getBundle(name, getSelnoliaLocale());
    }

    /**
     * The variant of a web resource for the current locale. For a path under the JSP directory
     * (preference C3_Commerce_Manager.General.JSPDirectory), that is the same path with the
     * locale's directory after the site's, e.g. /WEB-INF/web/reference/en_US/error/Error.jsp for
     * /WEB-INF/web/reference/error/Error.jsp, else with the language's (en); the path itself when
     * the web application has neither.
     */
    public static String getLocaleBasedResource(String resource) {
        String jspDir = LegacyPreferences.getString("C3_Commerce_Manager.General.JSPDirectory", "/WEB-INF/web/");
        SelnoliaContext context = SelnoliaContext.getContext();
        // Index of the slash that ends the site directory. With "/WEB-INF/web/" (13 chars) and
        // /WEB-INF/web/reference/error/Error.jsp it is 22. A path outside jspDir, or one with no
        // further slash, gives -1.
        int siteEnd = resource == null || !resource.startsWith(jspDir) ? -1 : resource.indexOf('/', jspDir.length());
        if (context == null || siteEnd < 0) {
            return resource;
        }
        Locale locale = getSelnoliaLocale();
        // The full locale comes first, then the language alone: en_US, then en.
        String[] dirs = {locale.toString(), locale.getLanguage()};
        for (int i = 0; i < dirs.length; i++) {
            String candidate = resource.substring(0, siteEnd + 1) + dirs[i] + resource.substring(siteEnd);
            try {
                // An empty directory name is skipped, so no path with "//" is tried.
                if (dirs[i].length() > 0 && context.getResource(candidate) != null) {
                    return candidate;
                }
            } catch (MalformedURLException e) {
                // A malformed candidate ends the search with the path unchanged, without trying
                // the language directory.
                return resource;
            }
        }
        return resource;
    }

    /** The short date pattern of the current locale, with the year in four digits. */
    public static String getFourDigitYearLocaleDatePattern() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, getSelnoliaLocale());
        // A DateFormat that is not a SimpleDateFormat gets this fixed pattern.
        String pattern = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "MM/dd/yyyy";
        // Each run of y becomes yyyy, e.g. "M/d/yy" gives "M/d/yyyy".
        return pattern.replaceAll("y+", "yyyy");
    }
}
