package com.selnolia.api.converter;

/**
 * Finds the Converter between two message categories. No converters are configured in this
 * program, so every message stays in the category it came in.
 */
public class ConverterFactory {
    private static final ConverterFactory s_factory = new ConverterFactory();

    public static ConverterFactory getConverterFactory() {
        return s_factory;
    }

    /** The converter for incoming messages of the type from one category to another, or null. */
    public Converter getIncomingConverter(String messageType, String fromCategory, String toCategory) {
        return null;
    }
}
