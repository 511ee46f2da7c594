package com.selnolia.api.apps.appUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Conversions of request values.
 */
public class FormattingUtilities {
    /** The numbers of a comma-separated list ("3,7,12"), blanks skipped; none for null. */
    public static ArrayList cvtToLongArrayList(String list) {
        ArrayList ret = new ArrayList();
        for (StringTokenizer st = new StringTokenizer(list == null ? "" : list, ", "); st.hasMoreTokens();) {
            ret.add(Long.valueOf(st.nextToken()));
        }
        return ret;
    }
}
