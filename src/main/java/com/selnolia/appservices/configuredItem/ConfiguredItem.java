/*
 * Converts a bill of materials between the XML sketched below and a line item container, and
 * compares two containers. parse() checks the root and reads the container's attributes. It then
 * reads each line recursively with its properties, external input properties, additional prices
 * and child lines, and finally the messages. toXML() walks the same shape back, starting from the
 * lines that have no parent. Property values are escaped on the way out and unescaped on the way
 * in, and buildComparison() diffs two containers line by line on full names.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.selnolia.api.appservices.configuredItem.IBomComparator;
import com.selnolia.api.appservices.configuredItem.IBomDifference;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A bill of materials as XML:
 * <pre>
 * &lt;ConfiguredItem ModelName="" VersionNumber="" HasErrors="Y|N" IsContainerOnly="Y|N"&gt;
 *   &lt;LineItem Name="" Sku="" UOM="" Description="" Quantity="" Price="" ItemId="" ItemKey="" Value=""
 *             CommerceItemKey="" IsPriceLocked="Y|N" IsRulePicked="Y|N" IsVisible="Y|N" LeadTime=""&gt;
 *     &lt;Property Name="" Type="String|Double|List|Integer|Long|Date" Value=""/&gt;
 *     &lt;ExternalInputProperty Name="" Type="" Value=""/&gt;
 *     &lt;AdditionalLinePrice PriceTypeName="" Price="" IsPriceLocked="Y|N"/&gt;
 *     &lt;LineItem .../&gt; (the lines below it)
 *   &lt;/LineItem&gt;
 *   &lt;Message Name="" Type="" Message=""/&gt;
 * &lt;/ConfiguredItem&gt;
 * </pre>
 * A list value holds its values one per line, written with "\n" for the line breaks.
 */
public class ConfiguredItem implements IConfiguredItem {
    /**
     * Indexed by property type code: 0 String, 1 Double, 2 List, 3 Integer, 4 Long, 6 Date. These
     * are the codes parseProperty() assigns, and addProperties() writes TYPES[type] as the Type
     * attribute.
     */
    private static final String[] TYPES = {"String", "Double", "List", "Integer", "Long", "", "Date"};

    public ILineItemContainer parse(String xml) throws ConfiguredItemException {
        // A RuntimeException thrown while parsing the text or reading the tree is wrapped as a
        // ConfiguredItemException, with the cause kept.
        try {
            return parse(YFCDocument.getDocumentFor(xml).getDocumentElement());
        } catch (RuntimeException e) {
            throw new ConfiguredItemException("Cannot read the configured item", e);
        }
    }

    public ILineItemContainer parse(YFCElement root) throws ConfiguredItemException {
        // A null root, or a root with any other tag name, is rejected before anything is built.
        if (root == null || !"ConfiguredItem".equals(root.getNodeName())) {
            throw new ConfiguredItemException("Not a configured item: " + (root == null ? null : root.getNodeName()));
        }
        LineItemContainer ret = new LineItemContainer();
        ret.setModelName(root.getAttribute("ModelName"));
        ret.setVersionNumber(root.getAttribute("VersionNumber"));
        // A missing HasErrors or IsContainerOnly attribute reads as false.
        ret.setHasErrors(root.getBooleanAttribute("HasErrors", false));
        ret.setIsContainerOnly(root.getBooleanAttribute("IsContainerOnly", false));
        // Only direct LineItem children become top-level lines; deeper lines are read by
        // parseLine() under their parents.
        for (YFCElement e : root.getChildren("LineItem")) {
            ret.addLineItem(parseLine(e));
        }
        for (YFCElement e : root.getChildren("Message")) {
            // The Message constructor takes the text first, then the type, then the name, which is
            // the reverse of the attribute order in the XML.
            ret.addMessage(new Message(e.getAttribute("Message"), e.getAttribute("Type"), e.getAttribute("Name")));
        }
        return ret;
    }

    private ILineItem parseLine(YFCElement e) throws ConfiguredItemException {
        // A NumberFormatException from any number in this line, including its property values, is
        // reported as a ConfiguredItemException naming the line. A bad number in a child line is
        // caught first by that child's own call.
        try {
            // A blank or missing Quantity, Price or ItemKey becomes 0, and IsVisible defaults to
            // true. For example, Quantity=" 3 " gives 3 and Price="" gives 0.
            LineItem line = new LineItem(e.getAttribute("Sku"), e.getAttribute("Name"), e.getAttribute("Description"),
                    Integer.valueOf(attribute(e, "Quantity", "0")), new BigDecimal(attribute(e, "Price", "0")),
                    e.getAttribute("Value"), e.getAttribute("ItemId"), Long.valueOf(attribute(e, "ItemKey", "0")),
                    e.getBooleanAttribute("IsVisible", true));
            line.setUOM(e.getAttribute("UOM"));
            line.setCommerceItemKey(e.getAttribute("CommerceItemKey"));
            // IsPriceLocked is set only when the attribute is present; otherwise the line keeps
            // whatever the LineItem constructor gave it.
            if (e.getAttribute("IsPriceLocked") != null) {
                line.setIsPriceLocked(e.getBooleanAttribute("IsPriceLocked", false));
            }
            line.setIsRulePicked(e.getBooleanAttribute("IsRulePicked", false));
            // LeadTime also falls back to 0 when it is blank or missing.
            line.setLeadTime(Double.parseDouble(attribute(e, "LeadTime", "0")));
            for (YFCElement p : e.getChildren("Property")) {
                line.getProperties().add(parseProperty(p));
            }
            for (YFCElement p : e.getChildren("ExternalInputProperty")) {
                line.getExternalInputProperties().add(parseProperty(p));
            }
            for (YFCElement p : e.getChildren("AdditionalLinePrice")) {
                AdditionalLinePrice price = new AdditionalLinePrice();
                price.setPriceTypeName(p.getAttribute("PriceTypeName"));
                // A missing Price stays null rather than becoming 0.
                price.setPrice(p.getAttribute("Price") == null ? null : Double.valueOf(p.getAttribute("Price")));
                price.setPriceLocked(p.getBooleanAttribute("IsPriceLocked", false));
                line.getAdditionalLinePrices().add(price);
            }
            for (YFCElement child : e.getChildren("LineItem")) {
                line.addLineItem(parseLine(child));
            }
            return line;
        } catch (NumberFormatException ex) {
            throw new ConfiguredItemException("Bad number in line item " + e.getAttribute("Name"), ex);
        }
    }

    /**
     * Returns the trimmed value, or the default when the attribute is missing or only whitespace,
     * so the number parsers never see surrounding spaces.
     */
    private static String attribute(YFCElement e, String name, String defaultValue) {
        String ret = e.getAttribute(name);
        return (ret == null || ret.trim().length() == 0) ? defaultValue : ret.trim();
    }

    private IProperty parseProperty(YFCElement p) throws ConfiguredItemException {
        String name = p.getAttribute("Name");
        String type = p.getAttribute("Type");
        String value = p.getAttribute("Value");
        // Each type name gets its code. String and List values are unescaped; numeric values are
        // parsed, so non-numeric text throws NumberFormatException, which parseLine() reports.
        if ("String".equals(type)) {
            return new ConfigProperty(name, unescape(value), 0);
        } else if ("Double".equals(type)) {
            return new ConfigProperty(name, Double.valueOf(value), 1);
        } else if ("List".equals(type)) {
            return new ConfigProperty(name,
                    new com.selnolia.appservices.rulesEngine.ListType(name, unescape(value)), 2);
        } else if ("Integer".equals(type)) {
            return new ConfigProperty(name, Integer.valueOf(value), 3);
        } else if ("Long".equals(type) || "Date".equals(type)) {
            return new ConfigProperty(name, Long.valueOf(value), "Long".equals(type) ? 4 : 6);
        }
        // An unknown or missing Type is an error, not a skipped property.
        throw new ConfiguredItemException("Property " + name + " has no known type: " + type);
    }

    /**
     * Reverses the escaping in addProperties(): a backslash is dropped and the next character
     * kept, except that n becomes a newline. So two backslashes give one, and a backslash followed
     * by n gives a newline.
     */
    private static String unescape(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer ret = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash at the very end has nothing after it and is kept as it is.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                ret.append(next == 'n' ? '\n' : next);
            } else {
                ret.append(c);
            }
        }
        return ret.toString();
    }

    /**
     * The encoding only appears in the declaration prepended to the text; the returned string is
     * not encoded here.
     */
    public String toXML(ILineItemContainer container, String encoding) throws ConfiguredItemException {
        YFCDocument doc = YFCDocument.createDocument("ConfiguredItem");
        YFCElement root = doc.getDocumentElement();
        set(root, "ModelName", container.getModelName());
        set(root, "VersionNumber", container.getVersionNumber());
        // Flags are always written as Y or N, while set() leaves out null strings.
        root.setAttribute("HasErrors", flag(container.getHasErrors()));
        root.setAttribute("IsContainerOnly", flag(container.getIsContainerOnly()));
        for (Iterator i = container.getAllLineItems().iterator(); i.hasNext();) {
            ILineItem line = (ILineItem) i.next();
            // Only lines with no parent are written here; toElement() writes each line's children
            // beneath it.
            if (line.getParent() == null) {
                root.appendChild(toElement(doc, line));
            }
        }
        for (Iterator i = container.getMessages().iterator(); i.hasNext();) {
            IMessage msg = (IMessage) i.next();
            YFCElement e = root.appendChild(doc.createElement("Message"));
            set(e, "Name", msg.getName());
            set(e, "Type", msg.getType());
            set(e, "Message", msg.getMessage());
        }
        return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n" + doc.toString();
    }

    private YFCElement toElement(YFCDocument doc, ILineItem line) {
        YFCElement e = doc.createElement("LineItem");
        set(e, "Name", line.getName());
        set(e, "Sku", line.getSku());
        set(e, "UOM", line.getUOM());
        set(e, "Description", line.getDescription());
        // Quantity and LeadTime are always written, as their numbers.
        e.setAttribute("Quantity", String.valueOf(line.getQuantity()));
        set(e, "Price", line.getPrice() == null ? null : line.getPrice().toPlainString());
        set(e, "ItemId", line.getItemId());
        set(e, "ItemKey", line.getItemKey() == null ? null : line.getItemKey().toString());
        set(e, "Value", line.getValue());
        set(e, "CommerceItemKey", line.getCommerceItemKey());
        e.setAttribute("IsPriceLocked", flag(line.getIsPriceLocked()));
        e.setAttribute("IsRulePicked", flag(line.getIsRulePicked()));
        e.setAttribute("IsVisible", flag(line.getIsVisible()));
        e.setAttribute("LeadTime", String.valueOf(line.getLeadTime()));
        addProperties(doc, e, "Property", line.getProperties());
        addProperties(doc, e, "ExternalInputProperty", line.getExternalInputProperties());
        // A null list of additional prices writes none.
        for (int i = 0; line.getAdditionalLinePrices() != null && i < line.getAdditionalLinePrices().size(); i++) {
            IAdditionalLinePrice price = (IAdditionalLinePrice) line.getAdditionalLinePrices().get(i);
            YFCElement p = e.appendChild(doc.createElement("AdditionalLinePrice"));
            set(p, "PriceTypeName", price.getPriceTypeName());
            set(p, "Price", price.getPrice() == null ? null : price.getPrice().toString());
            p.setAttribute("IsPriceLocked", flag(price.isPriceLocked()));
        }
        for (int i = 0; i < line.getLineItems().size(); i++) {
            e.appendChild(toElement(doc, (ILineItem) line.getLineItems().get(i)));
        }
        return e;
    }

    private static void addProperties(YFCDocument doc, YFCElement e, String tag, List properties) {
        for (int i = 0; properties != null && i < properties.size(); i++) {
            IProperty prop = (IProperty) properties.get(i);
            // Properties whose value is null are left out, so they do not come back on parse.
            if (prop.getValue() != null) {
                YFCElement p = e.appendChild(doc.createElement(tag));
                set(p, "Name", prop.getName());
                p.setAttribute("Type", TYPES[prop.getType()]);
                // Backslashes are doubled before newlines become backslash-n. A literal backslash
                // followed by n is therefore written as backslash, backslash, n and read back as
                // the original two characters. The other order would bring a newline back as
                // backslash-n.
                p.setAttribute("Value", prop.getValue().toString().replace("\\", "\\\\").replace("\n", "\\n"));
            }
        }
    }

    /**
     * A null value leaves the attribute off, which parse() then reads as missing; for numbers that
     * means 0.
     */
    private static void set(YFCElement e, String name, String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }

    private static String flag(boolean value) {
        return value ? "Y" : "N";
    }

    /**
     * Compares the lines by their full names: a line only in the changed bill is added (0), one
     * only in the original removed (1), one in both with another quantity or value changed (2).
     */
    public IBomComparator buildComparison(final ILineItemContainer original, final ILineItemContainer changed) {
        // Each compare() call fetches both containers' maps afresh, so changes made to the
        // containers after buildComparison() still show.
        return new IBomComparator() {
            public List compare() {
                List ret = new ArrayList();
                Map before = original.getLineItemMap();
                Map after = changed.getLineItemMap();
                for (Iterator i = after.values().iterator(); i.hasNext();) {
                    ILineItem line = (ILineItem) i.next();
                    // The lookup is by full name, so both maps must be keyed by full name.
                    ILineItem old = (ILineItem) before.get(line.getFullName());
                    if (old == null) {
                        ret.add(new BomDifference(line.getFullName(), 0, null, describe(line)));
                    } else if (!describe(old).equals(describe(line))) {
                        ret.add(new BomDifference(line.getFullName(), 2, describe(old), describe(line)));
                    }
                }
                // Removals come after additions and changes, and each pass follows its map's
                // iteration order.
                for (Iterator i = before.values().iterator(); i.hasNext();) {
                    ILineItem line = (ILineItem) i.next();
                    if (!after.containsKey(line.getFullName())) {
                        ret.add(new BomDifference(line.getFullName(), 1, describe(line), null));
                    }
                }
                return ret;
            }
        };
    }

    /**
     * The quantity, followed by a space and the value when there is one; a line without a value is
     * just its quantity, for example "4".
     */
    private static String describe(ILineItem line) {
        return line.getQuantity() + (line.getValue() == null ? "" : " " + line.getValue());
    }

    /**
     * One line's difference: an added line has no original value and a removed line has no new
     * value.
     */
    private static class BomDifference implements IBomDifference {
        private final String m_name;
        private final int m_type;
        private final String m_original;
        private final String m_new;

        BomDifference(String name, int type, String original, String changed) {
            m_name = name;
            m_type = type;
            m_original = original;
            m_new = changed;
        }

        public String getAttributeName() {
            return m_name;
        }

        public int getDifferenceType() {
            return m_type;
        }

        public String getOriginalValue() {
            return m_original;
        }

        public String getNewValue() {
            return m_new;
        }
    }
}
