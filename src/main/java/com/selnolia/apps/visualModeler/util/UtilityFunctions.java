package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;

import java.util.StringTokenizer;

/**
 * Small helpers of the visual modeler.
 */
public class UtilityFunctions {
    public static final String VM_RESOURCE_BUNDLE = "com.selnolia.reference.apps.visualModeler.VMResourceBundle";

    /** A text of the modeler's resource bundle, in the current locale. */
    public static String lookupVMResString(String key) {
        // The bundle is looked up again on every call, in the locale current at that time.
        return SelnoliaI18N.getBundle(VM_RESOURCE_BUNDLE).getString(key);
    }

    /** Whether the property only serves the configuration page's display ("UI: ..."). */
    public static boolean isUIProperty(String propertyName) {
        // The prefix includes the space and its case, so "UI:CONTROL" and "ui: control" do not
        // count.
        return propertyName != null && propertyName.startsWith("UI: ");
    }

    /** The value of key in parameters of the form "key=value&amp;key=value"; null when absent. */
    public static String getValue(String params, String key) {
        // Null parameters are treated as empty and give null.
        for (StringTokenizer st = new StringTokenizer(params == null ? "" : params, "&"); st.hasMoreTokens();) {
            String param = st.nextToken();
            int eq = param.indexOf('=');
            // Tokens without "=", or with an empty key, are skipped, and the first match wins. The
            // value is taken as it stands: "a=&b=2" gives "" for a, and "x=1=2" gives "1=2" for x.
            if (eq > 0 && param.substring(0, eq).equals(key)) {
                return param.substring(eq + 1);
            }
        }
        return null;
    }

    public static void constructAndThrowException(String message) throws ICCException {
        // Always throws; it never returns.
        throw new ICCException(message);
    }
}
