package com.selnolia.apps.visualModeler.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which sources the copy page may copy into which destinations: groups and models into a group;
 * option classes and subassembly references under a model's or option item subassembly's root;
 * option items and their subassemblies into an option class or an option class subassembly.
 */
public class CopyUtility {
    /**
     * Built eagerly; the map is never changed after the constructor.
     */
    private static final CopyUtility s_instance = new CopyUtility();

    private final Map m_sources = new HashMap();

    private CopyUtility() {
        // Both lists hold ModelSubassemblyReference, so it may go under either kind of
        // destination.
        List classes = Arrays.asList("OC", "OCSARoot", "OCSAReference", "ModelSubassemblyReference");
        List items = Arrays.asList("OI", "OISARoot", "OISAReference", "ModelSubassemblyReference");
        // Keyed by destination type; each value lists the source types allowed there.
        m_sources.put("MG", Arrays.asList("MG", "Mod", "OCSA", "OISA"));
        m_sources.put("ModRoot", classes);
        m_sources.put("OISARoot", classes);
        m_sources.put("OCSARoot", items);
        m_sources.put("OC", items);
    }

    public static CopyUtility getInstance() {
        return s_instance;
    }

    public boolean isCompatible(String sourceType, String destinationType) {
        List sources = (List) m_sources.get(destinationType);
        // An unknown destination type is never compatible. Types match exactly, with case.
        return sources != null && sources.contains(sourceType);
    }
}
