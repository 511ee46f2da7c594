package com.selnolia.api.xml;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DTD of a message type. Its business objects are the elements whose attribute list gives the
 * attribute type the value BusinessObject, as a message writes them, e.g.
 * <pre>
 * &lt;!ELEMENT Item (Name, Price?)&gt;
 * &lt;!ATTLIST Item type CDATA #FIXED "BusinessObject"&gt;
 * </pre>
 */
public class SelnoliaDTD {
    /**
     * Non-greedy and spanning lines: each comment is cut up to its own end, so a commented-out
     * ATTLIST is not counted.
     */
    private static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);

    /**
     * Group 1 is the element name. Group 2 is the rest of the declaration up to the first '>'.
     */
    private static final Pattern ATTLIST = Pattern.compile("<!ATTLIST\\s+([^\\s>]+)([^>]*)>");

    /**
     * \b keeps e.g. subtype from matching. #FIXED is optional, so a plain default of
     * BusinessObject counts too. Either quote style is accepted.
     */
    private static final Pattern BUSINESS_OBJECT =
        Pattern.compile("\\btype\\s+CDATA\\s+(#FIXED\\s+)?(\"BusinessObject\"|'BusinessObject')");

    private final Vector m_businessObjects = new Vector();

    public SelnoliaDTD(File file) throws SelnoliaParserException {
        String text;
        try {
            // Always read as UTF-8.
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SelnoliaParserException(e);
        }
        Matcher attlist = ATTLIST.matcher(COMMENT.matcher(text).replaceAll(""));
        while (attlist.find()) {
            // An element named in several ATTLISTs is listed once, at its first place.
            if (BUSINESS_OBJECT.matcher(attlist.group(2)).find() && !m_businessObjects.contains(attlist.group(1))) {
                m_businessObjects.add(attlist.group(1));
            }
        }
    }

    /** The names of the business objects, in the order the DTD declares them. */
    public Enumeration getDeclaredBusinessObjects() {
        return m_businessObjects.elements();
    }
}
