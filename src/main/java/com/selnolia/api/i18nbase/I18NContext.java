package com.selnolia.api.i18nbase;

import java.util.Locale;

/**
 * Where the current user's locale is kept: the web context keeps it in the request and session,
 * the default one for the running program.
 */
public abstract class I18NContext {
    public abstract Locale getSelnoliaLocale();

    public abstract void setSelnoliaLocale(Locale locale);

    /**
     * Always en_US, whatever locale the context holds.
     */
    public Locale getDefaultLocale() {
        return SelnoliaI18N.getDefaultLocale();
    }
}
