package com.selnolia.api.converter;

/**
 * Finds the Converter between two message categories. No message converters are configured in
 * this program: a message in the program's own category needs none, and one of another category
 * (cXML, Sync, ...) has none, which its reader reports.
 */
public class ConverterFactory {
    private static final ConverterFactory s_factory = new ConverterFactory();

    public static ConverterFactory getConverterFactory() {
        return s_factory;
    }

    /** The converter for incoming messages of the type from one category to another, or null. */
    public Converter getIncomingConverter(String messageType, String fromCategory, String toCategory)
        throws ConverterException {
        return null;
    }

    /** The converter for outgoing messages of the type from one category to another, or null. */
    public Converter getOutgoingConverter(String messageType, String fromCategory, String toCategory)
        throws ConverterException {
        return null;
    }
}
