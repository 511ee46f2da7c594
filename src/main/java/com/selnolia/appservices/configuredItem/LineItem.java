/*
 * Holds the fields of one bill-of-materials line and a tree of child lines. Each child keeps a
 * link to its parent, and `addLineItem` sets that link. `getFullName` walks those links up to
 * build a dotted path. `set` updates a named property or appends a new typed one. `clone` rebuilds
 * the whole subtree as a detached copy. The list getters hand out the live lists, so a caller that
 * changes them changes this line.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.apps.configurator.model.ConfigProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of a bill of materials.
 */
public class LineItem implements ILineItem, Serializable {
    private String m_name = null;
    private String m_sku = null;
    private String m_uom = null;
    private String m_description = null;
    private int m_quantity = 0;
    private BigDecimal m_price = new BigDecimal(0);
    private String m_itemId = null;
    private Long m_itemKey = new Long(0);
    private String m_value = null;
    private String m_commerceItemKey = null;
    /**
     * Three states: null means never set, and `getIsPriceLocked` reads it as false.
     * `setPriceLockedFlag` can put null back, while `setIsPriceLocked` always stores a value.
     */
    private Boolean m_priceLocked = null;
    private boolean m_rulePicked = false;
    private boolean m_visible = true;
    private double m_leadTime = 0;
    private List m_properties = new ArrayList();
    private List<IProperty> m_externalInputProperties = new ArrayList<IProperty>();
    /**
     * Null until set, unlike the other lists, which start empty.
     */
    private List m_auxilaryPrices = null;
    private List m_additionalLinePrices = new ArrayList();
    private ArrayList m_lineItems = new ArrayList();
    private ILineItem m_parent = null;

    public LineItem() {
    }

    public LineItem(String sku, String name, String description, Integer quantity, BigDecimal price, String value,
            String itemId, Long itemKey, boolean visible) {
        m_sku = sku;
        m_name = name;
        m_description = description;
        // `quantity` must not be null, since unboxing a null `Integer` throws
        // `NullPointerException`.
        m_quantity = quantity.intValue();
        m_price = price;
        m_value = value;
        m_itemId = itemId;
        m_itemKey = itemKey;
        m_visible = visible;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getFullName() {
        // Recurses through each parent. For example, `M16` under `Memory` under the root `Desktop`
        // gives "Desktop.Memory.M16".
        return (m_parent == null) ? m_name : m_parent.getFullName() + "." + m_name;
    }

    public String getSku() {
        return m_sku;
    }

    public void setSku(String sku) {
        m_sku = sku;
    }

    public String getUOM() {
        return m_uom;
    }

    public void setUOM(String uom) {
        m_uom = uom;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public int getQuantity() {
        return m_quantity;
    }

    public void setQuantity(int quantity) {
        m_quantity = quantity;
    }

    public BigDecimal getPrice() {
        return m_price;
    }

    public void setPrice(BigDecimal price) {
        m_price = price;
    }

    public String getItemId() {
        return m_itemId;
    }

    public void setItemId(String itemId) {
        m_itemId = itemId;
    }

    public Long getItemKey() {
        return m_itemKey;
    }

    public void setItemKey(Long itemKey) {
        m_itemKey = itemKey;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    public String getCommerceItemKey() {
        return m_commerceItemKey;
    }

    public void setCommerceItemKey(String key) {
        m_commerceItemKey = key;
    }

    public boolean getIsPriceLocked() {
        return m_priceLocked != null && m_priceLocked.booleanValue();
    }

    public void setIsPriceLocked(boolean locked) {
        m_priceLocked = Boolean.valueOf(locked);
    }

    public void setPriceLockedFlag(Boolean locked) {
        m_priceLocked = locked;
    }

    public boolean getIsRulePicked() {
        return m_rulePicked;
    }

    public void setIsRulePicked(boolean rulePicked) {
        m_rulePicked = rulePicked;
    }

    public boolean getIsVisible() {
        return m_visible;
    }

    public void setIsVisible(boolean visible) {
        m_visible = visible;
    }

    public double getLeadTime() {
        return m_leadTime;
    }

    public void setLeadTime(double leadTime) {
        m_leadTime = leadTime;
    }

    public List getProperties() {
        return m_properties;
    }

    public void setProperties(List properties) {
        m_properties = properties;
    }

    public void set(String name, Object value) {
        // Linear search by name. The first match takes the new value and keeps its existing type.
        for (int i = 0; i < m_properties.size(); i++) {
            IProperty prop = (IProperty) m_properties.get(i);
            if (prop.getName().equals(name)) {
                prop.setValue(value);
                return;
            }
        }
        // The type code comes from the value's runtime class: `Double` 1, `IListType` 2, `Integer`
        // 3, `Long` 4, anything else 0. So `set("memory", 16)` boxes to `Integer` and adds a
        // property of type 3.
        int type = (value instanceof Double) ? 1 : (value instanceof IListType) ? 2 : (value instanceof Integer) ? 3
                : (value instanceof Long) ? 4 : 0;
        m_properties.add(new ConfigProperty(name, value, type));
    }

    public List<IProperty> getExternalInputProperties() {
        return m_externalInputProperties;
    }

    public void setExternalInputProperties(List<IProperty> properties) {
        m_externalInputProperties = properties;
    }

    public List getAuxilaryPrices() {
        return m_auxilaryPrices;
    }

    public void setAuxilaryPrices(List prices) {
        m_auxilaryPrices = prices;
    }

    public List getAdditionalLinePrices() {
        return m_additionalLinePrices;
    }

    public void setAdditionalLinePrices(List prices) {
        m_additionalLinePrices = prices;
    }

    public void addLineItem(ILineItem item) {
        // The parent is set before the child is stored, so the child's full name includes this
        // line's path at once. The same item added twice is stored twice.
        item.setParent(this);
        m_lineItems.add(item);
    }

    public ArrayList getLineItems() {
        // Returns the live list, so clearing it drops these children from the tree.
        return m_lineItems;
    }

    public ILineItem getParent() {
        return m_parent;
    }

    public void setParent(ILineItem parent) {
        m_parent = parent;
    }

    /** A copy of this line and of the lines below it, with no parent. */
    public Object clone() {
        LineItem ret = new LineItem(m_sku, m_name, m_description, new Integer(m_quantity), m_price, m_value, m_itemId,
                m_itemKey, m_visible);
        ret.m_uom = m_uom;
        ret.m_commerceItemKey = m_commerceItemKey;
        ret.m_priceLocked = m_priceLocked;
        ret.m_rulePicked = m_rulePicked;
        ret.m_leadTime = m_leadTime;
        // Properties are rebuilt as new `ConfigProperty` objects, so setting a value on the clone
        // leaves the original unchanged.
        ret.m_properties = new ArrayList();
        for (int i = 0; i < m_properties.size(); i++) {
            IProperty prop = (IProperty) m_properties.get(i);
            ret.m_properties.add(new ConfigProperty(prop.getName(), prop.getValue(), prop.getType()));
        }
        // New lists holding the same elements, so adding to or removing from the clone's lists
        // does not affect this line.
        ret.m_externalInputProperties = new ArrayList<IProperty>(m_externalInputProperties);
        // This list is the same reference in both lines.
        ret.m_auxilaryPrices = m_auxilaryPrices;
        ret.m_additionalLinePrices = new ArrayList(m_additionalLinePrices);
        // Children are cloned recursively and attached through `addLineItem`, so each copy points
        // to the new parent. The returned root keeps the null parent the constructor leaves.
        for (int i = 0; i < m_lineItems.size(); i++) {
            ret.addLineItem((ILineItem) ((ILineItem) m_lineItems.get(i)).clone());
        }
        return ret;
    }
}
