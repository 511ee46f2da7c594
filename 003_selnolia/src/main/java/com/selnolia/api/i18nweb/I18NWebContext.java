package com.selnolia.api.i18nweb;

import com.selnolia.api.i18nbase.I18NContext;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaSession;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Web centric extension of I18NContext. The selnolia and
 * selnolia-presentation locales are kept in the request scope and in the
 * customer session; the currency code is kept in the customer session.
 */
public class I18NWebContext extends I18NContext {
    /**
     * Debug output here only reports locale values that could not be read or written.
     */
    private static final Logger log = Logger.getLogger(I18NWebContext.class);

    public static final String CURRENCY_CODE = "CurrencyCode";

    public I18NWebContext() {
    }

    /**
     * Returns the current selnolia locale as determined by the request object
     * or the session object. If there is no selnolia locale set in the request
     * scope, or in the session, then the default selnolia locale will be
     * returned. If no default locale has been set the default land of the
     * current VM will be returned.
     *
     * @return the selnolia locale for the current request or based on
     *         customer session
     */
    public Locale getSelnoliaLocale() {
        return getSelnoliaLocale(false);
    }

    /**
     * Sets the current user locale in the request and session objects
     *
     * @param locale locale
     */
    @Override
    public void setSelnoliaLocale(Locale locale) {
        setSelnoliaLocale(locale, false);
    }

    /**
     * Returns the current selnolia-presentation locale as determined by
     * the request object or the session object. If there is no
     * selnolia-presentation locale set in the request scope, or in the
     * session, then the default-perseptation locale will be returned. If no
     * default locale has been set the default land of the current VM will
     * be returned.
     *
     * @return the selnolia-presentation locale for the current request, if not
     *         set in request scope will default to session setting
     */
    public Locale getSelnoliaPresentationLocale() {
        return getSelnoliaLocale(true);
    }

    /**
     * Sets the current selnolia-presentation locale in the request and session
     * objects
     *
     * @param locale locale
     */
    public void setSelnoliaPresentationLocale(Locale locale) {
        setSelnoliaLocale(locale, true);
    }


    /**
     * Lookup order is request attribute, then customer session, then configured default, then the
     * VM default. The result is cached in the request so later lookups on the same page skip the
     * session.
     */
    private Locale getSelnoliaLocale(boolean bPresentation) {

        // get a reference to the current request
        SelnoliaRequest req = SelnoliaRequest.getCurrentRequest();

        // get a reference to the locale in the request scope if it
        // has been set
        Locale l = null;
        if (req != null) {
            try {
                // Each flag value uses its own request attribute key, so the plain and
                // presentation locales are cached separately.
                if (!bPresentation)
                    l = (Locale) req.getAttribute(
                            "com.selnolia.dcm.util.SelnoliaI18N.getSelnoliaLocale(false)");
                else
                    l = (Locale) req.getAttribute(
                            "com.selnolia.dcm.util.SelnoliaI18N.getSelnoliaLocale(true)");
            } catch (NullPointerException npe) {
                if (log.isDebugEnabled()) log.debug("1. null value of locale");
            }
        }

        // if there is no locale set in the request scope, get it off the
        // customer session and cache it in the request scope for future
        // use on the same page.
        if (l == null) {
            // With no current session this step is skipped and the default applies.
            SelnoliaSession cs = SelnoliaSession.getCurrentSession();
            if (cs != null) {
                if (bPresentation)
                    l = cs.getPresentationLocale();
                else
                    l = cs.getLocale();
            }

            if (l == null)
                l = this.getDefaultLocale();

            if (l == null) {
                //If ones cannot access session nor default, then using System's last defense
                l = Locale.getDefault();
            }

            // Compared by reference, so this branch only runs when getDisplayCountry returns that
            // same empty instance. A language-only locale such as "fr" would then become fr_US.
            if (l.getDisplayCountry() == "") {
                String lang = l.getLanguage();
                //set default only when the Locale has only language without country
                l = new Locale(lang, "US"); //default country -USA
            }

            // Also a reference comparison; when it holds, the locale falls back to en_US.
            if (l.getDisplayLanguage() == "") {
                l = java.util.Locale.US;
            }

            // once we've obtained a locale, cache it in the request scope
            // for future use on the same page

            if (req != null) {
                try {
                    // Each lookup writes only its own key, so the plain and presentation
                    // locales stay cached separately.
                    if (!bPresentation)
                        req.setAttribute(
                                "com.selnolia.dcm.util.SelnoliaI18N.getSelnoliaLocale(false)", l);
                    else
                        req.setAttribute(
                                "com.selnolia.dcm.util.SelnoliaI18N.getSelnoliaLocale(true)", l);
                } catch (NullPointerException npe) {
                    if (log.isDebugEnabled()) log.debug("2. null value of locale");
                }
            }
        }
        return l;
    }


    /**
     * Writes the request cache first and then the session, so later reads in this request and in
     * later requests both see the new value. Null pointer errors in either step are logged at
     * debug level and ignored.
     */
    private void setSelnoliaLocale(Locale locale, boolean bPresentation) {

        // get a reference to the current request
        SelnoliaRequest req = SelnoliaRequest.getCurrentRequest();
        if (req != null) {
            try {
                if (!bPresentation)
                    req.setAttribute("com.selnolia.dcm.util.SelnoliaI18N.getSelnoliaLocale(false)", locale);
                else
                    req.setAttribute("com.selnolia.dcm.util.SelnoliaI18N.getSelnoliaLocale(true)", locale);
            } catch (NullPointerException npe) {
                // in this case we swallow the exception but provide debugging
                // when debug level is enabled
                if (log.isDebugEnabled()) {
                    String msg = npe.getMessage() + " is swallowed exception";
                    log.debug(msg);
                }
            }
        }

        // assign the locale to the customer session
        SelnoliaSession cs = SelnoliaSession.getCurrentSession();
        if (cs != null) {
            try {
                if (bPresentation)
                    cs.setPresentationLocale(locale);
                else
                    cs.setLocale(locale);
            } catch (NullPointerException npe) {
                // in this case we swallow the exception but provide debugging
                // when debug level is enabled
                if (log.isDebugEnabled()) {
                    String msg = npe.getMessage() + " is swallowed exception";
                    log.debug(msg);
                }
            }
        }
    }

    /**
     * Retrieves the currencyCode which is part of the session
     */
    public Long getCurrencyCode() {
        // Throws NullPointerException when there is no current session. Returns null when no code
        // has been cached.
        SelnoliaSession session = SelnoliaSession.getCurrentSession();
        return (Long) session.retrieve(CURRENCY_CODE);
    }

    public void setCurrencyCode(Long currencyCode) {
        SelnoliaSession session = SelnoliaSession.getCurrentSession();
        // Stored in the session, so the value lasts beyond the current request.
        session.cache(CURRENCY_CODE, currencyCode);
    }
}
