package com.selnolia.api.xml;

/**
 * XML text helpers.
 */
public class XMLUtils {
    /**
     * The text with &amp;, &lt; and &gt; escaped, and with the quotes too when it goes into an
     * attribute value.
     */
    public static String escapeXML(String text, boolean attribute) {
        StringBuilder ret = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '&') {
                ret.append("&amp;");
            } else if (ch == '<') {
                ret.append("&lt;");
            } else if (ch == '>') {
                ret.append("&gt;");
            } else if (attribute && ch == '"') {
                ret.append("&quot;");
            } else if (attribute && ch == '\'') {
                ret.append("&apos;");
            } else {
                ret.append(ch);
            }
        }
        return ret.toString();
    }
}
