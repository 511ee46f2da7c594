/*
 * Holds a bill of materials as a tree of line items, plus a model name, a version, error and
 * container-only flags, and a list of messages. Each read-side query (full-name map, SKU search,
 * total price, lead time, debug dump) first flattens the tree with getAllLineItems, so they all
 * see the items in the same parent-before-children order. compress prunes the tree in place, so
 * queries made after it no longer see the removed lines.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bill of materials.
 */
public class LineItemContainer implements ILineItemContainer, Serializable {
    /**
     * Used only by dumpBom, at debug level.
     */
    private static final YFCLogCategory log = YFCLogCategory.instance(LineItemContainer.class);

    private String m_modelName = null;
    private String m_versionNumber = null;
    private boolean m_hasErrors = false;
    private boolean m_containerOnly = false;
    /**
     * Top-level items only; each item's own getLineItems list holds its children.
     */
    private ArrayList m_lineItems = new ArrayList();
    private ArrayList m_messages = new ArrayList();

    public String getModelName() {
        return m_modelName;
    }

    public void setModelName(String name) {
        m_modelName = name;
    }

    public String getVersionNumber() {
        return m_versionNumber;
    }

    public void setVersionNumber(String version) {
        m_versionNumber = version;
    }

    public boolean getHasErrors() {
        return m_hasErrors;
    }

    public void setHasErrors(boolean hasErrors) {
        m_hasErrors = hasErrors;
    }

    public boolean getIsContainerOnly() {
        return m_containerOnly;
    }

    public void setIsContainerOnly(boolean containerOnly) {
        m_containerOnly = containerOnly;
    }

    public void addLineItem(ILineItem item) {
        // Items added here have a null parent, which marks them as top-level.
        item.setParent(null);
        m_lineItems.add(item);
    }

    public ILineItem getMajorLineItem() {
        // The major item is the first top-level item added, or null when there is none.
        return m_lineItems.isEmpty() ? null : (ILineItem) m_lineItems.get(0);
    }

    public ArrayList getAllLineItems() {
        ArrayList ret = new ArrayList();
        addAll(m_lineItems, ret);
        return ret;
    }

    /**
     * Depth-first, parent before children: top-level A with children B and C, then top-level D,
     * gives A, B, C, D.
     */
    private static void addAll(ArrayList items, ArrayList into) {
        for (int i = 0; i < items.size(); i++) {
            ILineItem item = (ILineItem) items.get(i);
            into.add(item);
            addAll(item.getLineItems(), into);
        }
    }

    public Map getLineItemMap() {
        Map ret = new LinkedHashMap();
        ArrayList all = getAllLineItems();
        for (int i = 0; i < all.size(); i++) {
            // When two items share a full name, the later one replaces the value, but the key
            // keeps its first position in the LinkedHashMap.
            ret.put(((ILineItem) all.get(i)).getFullName(), all.get(i));
        }
        return ret;
    }

    public ArrayList findLineItems(String sku) {
        ArrayList ret = new ArrayList();
        ArrayList all = getAllLineItems();
        for (int i = 0; i < all.size(); i++) {
            // Calling equals on the argument means a null sku throws NullPointerException, and
            // items whose SKU is null never match.
            if (sku.equals(((ILineItem) all.get(i)).getSku())) {
                ret.add(all.get(i));
            }
        }
        return ret;
    }

    public void addMessage(IMessage message) {
        m_messages.add(message);
    }

    public ArrayList getMessages() {
        // Returns the field itself, so changes made through it change this container's messages.
        return m_messages;
    }

    /** The sum of price times quantity of every line, each rounded to cents. */
    public double getTotalPrice() {
        BigDecimal total = new BigDecimal("0.00");
        ArrayList all = getAllLineItems();
        for (int i = 0; i < all.size(); i++) {
            ILineItem item = (ILineItem) all.get(i);
            // Lines with no price add nothing to the total.
            if (item.getPrice() != null) {
                // Rounding is applied per line before summing: a price of 1.005 with quantity 3
                // gives 3.015, which HALF_UP makes 3.02.
                total = total.add(item.getPrice().multiply(new BigDecimal(item.getQuantity())).setScale(2, RoundingMode.HALF_UP));
            }
        }
        return total.doubleValue();
    }

    /** The longest lead time of the lines. */
    public double getLeadTime() {
        // Starting at 0 means an empty tree gives 0 and negative lead times never lower the
        // result.
        double ret = 0;
        ArrayList all = getAllLineItems();
        for (int i = 0; i < all.size(); i++) {
            ret = Math.max(ret, ((ILineItem) all.get(i)).getLeadTime());
        }
        return ret;
    }

    public void compress() {
        compress(m_lineItems);
    }

    private static void compress(ArrayList items) {
        // Walking backwards lets items.remove(i) run without shifting the items still to visit.
        for (int i = items.size() - 1; i >= 0; i--) {
            ILineItem item = (ILineItem) items.get(i);
            // Children are pruned first, so a zero-quantity parent whose children were all removed
            // is itself removed: a parent with quantity 0 and one child with quantity 0 both go.
            compress(item.getLineItems());
            if (item.getQuantity() <= 0 && item.getLineItems().isEmpty()) {
                items.remove(i);
            }
        }
    }

    public void dumpBom() {
        ArrayList all = getAllLineItems();
        for (int i = 0; i < all.size(); i++) {
            ILineItem item = (ILineItem) all.get(i);
            log.debug(item.getFullName() + " sku=" + item.getSku() + " qty=" + item.getQuantity() + " price="
                    + item.getPrice() + " value=" + item.getValue());
        }
    }
}
