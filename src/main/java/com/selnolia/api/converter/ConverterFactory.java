package com.selnolia.api.converter;

import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.LegacyFileUtils;

import java.io.File;
import java.util.HashMap;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * Finds the Converter between two message categories: the XSL stylesheet that the preference
 * XMLMessages.Converter.&lt;from category&gt;.&lt;to category&gt; names (a file of the web
 * application), e.g. XMLMessages.Converter.dXML_5.1.Selnolia_4.0. A message in the program's own
 * category needs none; for a pair of categories without that preference there is none, which the
 * message's reader reports.
 */
public class ConverterFactory {
    /**
     * Followed by the from and the to category joined by a dot, e.g.
     * XMLMessages.Converter.dXML_5.1.Selnolia_4.0.
     */
    public static final String CONVERTER_PREFIX = "XMLMessages.Converter.";

    private static final ConverterFactory s_factory = new ConverterFactory();

    /** The compiled stylesheets by file name. */
    private final HashMap m_templates = new HashMap();

    public static ConverterFactory getConverterFactory() {
        return s_factory;
    }

    /** The converter for incoming messages of the type from one category to another, or null. */
    public Converter getIncomingConverter(String messageType, String fromCategory, String toCategory)
        throws ConverterException {
        // Same lookup as for outgoing messages; the direction does not change the converter.
        return getConverter(messageType, fromCategory, toCategory);
    }

    /** The converter for outgoing messages of the type from one category to another, or null. */
    public Converter getOutgoingConverter(String messageType, String fromCategory, String toCategory)
        throws ConverterException {
        return getConverter(messageType, fromCategory, toCategory);
    }

    private Converter getConverter(String messageType, String fromCategory, String toCategory)
        throws ConverterException {
        String styleSheet = LegacyPreferences.getString(CONVERTER_PREFIX + fromCategory + "." + toCategory);
        // An unset or empty preference means no converter for this pair, so the caller gets null.
        if (styleSheet == null || styleSheet.length() == 0) {
            return null;
        }
        // A new converter per call, since a converter holds its own source and target; the
        // compiled stylesheet is shared.
        return new XSLConverter(getTemplates(styleSheet), messageType);
    }

    /**
     * Synchronized because the HashMap cache is shared by all callers. A stylesheet compiles once
     * per name; a failure is not cached, so a broken file is read again next call.
     */
    private synchronized Templates getTemplates(String styleSheet) throws ConverterException {
        Templates templates = (Templates) m_templates.get(styleSheet);
        if (templates == null) {
            // The preference value is a file name of the web application, resolved before
            // compiling.
            File file = new File(LegacyFileUtils.adjustFileName(styleSheet, false, false, false));
            try {
                templates = TransformerFactory.newInstance().newTemplates(new StreamSource(file));
            } catch (TransformerConfigurationException e) {
                throw new ConverterException("Cannot read the converter " + file, e);
            }
            m_templates.put(styleSheet, templates);
        }
        return templates;
    }
}
