package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IGetLocationRules;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.i18nbase.SelnoliaI18N;

import java.util.Locale;

/**
 * Where translated models are written: the configurator's model directory (the system property
 * config.modeldir, else WEB-INF/data/config of the web application, as the configurator reads
 * it), a directory per locale (en_US) in it, and there a model's XMLFilePath with ".xml".
 */
public class FilePathConstructor implements IGetLocationRules {
    public String getModelRepository() {
        // The system property takes precedence over the web application's directory.
        String dir = System.getProperty("config.modeldir");
        if (dir != null) {
            return dir;
        }
        // Uses the current context when it is a ConfiguratorContext, else a new one.
        ConfiguratorContext context = ContextHolder.get() instanceof ConfiguratorContext ? (ConfiguratorContext) ContextHolder.get()
                : new ConfiguratorContext();
        return context.adjustFileName("WEB-INF/data/config");
    }

    /** The models' directory for the current locale. */
    public static String getBaseModelsPath() {
        Locale locale = SelnoliaI18N.getSelnoliaLocale();
        // E.g. language "en", country "US" gives repository + "/en_US". A locale without a country
        // gives "en_".
        return new FilePathConstructor().getModelRepository() + "/" + locale.getLanguage() + "_" + locale.getCountry();
    }

    /** The file of the translated model in the locale (en_US). */
    public static String getModelFilePath(IBizModel model, String locale) {
        // The locale is taken as given, not the current one. E.g. "en_US" with XMLFilePath "a/b"
        // gives repository + "/en_US/a/b.xml".
        return new FilePathConstructor().getModelRepository() + "/" + locale + "/" + model.getXMLFilePath() + ".xml";
    }
}
