package com.selnolia.dataservices;

import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.api.dataservices.IData;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.InvalidBizobjException;
import com.selnolia.api.dataservices.NoDataFoundException;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.dataservices.SortDefinition;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A data bean: the values of one row of its bizobj, by column name (see BizobjMapping). A bean
 * class XBean serves the bizobj X; its getters and setters only name the columns. A single bean is
 * restored by its key or by a query, and persist() inserts, updates, or deletes it after erase().
 */
public class DataBean implements IData, Serializable {
    public static final String BEAN_PACKAGE = "com.selnolia.bean.simple.";
    private static final Map<Class, Map<String, String>> s_propertyNames = new ConcurrentHashMap<Class, Map<String, String>>();

    private final BizobjMapping m_mapping;
    /**
     * Case-insensitive, so TableRuleKey and TABLERULEKEY are one entry. Getters therefore find
     * values loaded under the driver's labels.
     */
    private final Map<String, Object> m_values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private boolean m_erased = false;

    public DataBean() {
        m_mapping = new BizobjMapping(getBizobjName(), getBizobjName(), null, null);
    }

    /** A bean stored in another bizobj's table, on the rows where filterColumn holds filterValue. */
    protected DataBean(String table, String filterColumn, Object filterValue) {
        m_mapping = new BizobjMapping(getBizobjName(), table, filterColumn, filterValue);
    }

    /** A new bean of the bizobj: an instance of com.selnolia.bean.simple.&lt;bizobj&gt;Bean. */
    public static DataBean newBean(String bizobj) throws InvalidBizobjException {
        try {
            // The class needs a public no-argument constructor. A class that is not a DataBean
            // counts as an unknown bizobj too.
            Object bean = Class.forName(BEAN_PACKAGE + bizobj + "Bean").getConstructor().newInstance();
            if (bean instanceof DataBean) {
                return (DataBean) bean;
            }
        } catch (ReflectiveOperationException e) {
            throw new InvalidBizobjException("Unknown bizobj " + bizobj, e);
        }
        throw new InvalidBizobjException("Unknown bizobj " + bizobj);
    }

    /** The bizobj name: the class name without "Bean". */
    public String getBizobjName() {
        String name = getClass().getSimpleName();
        // Example: TableRuleBean gives TableRule, and TableRuleListBean gives TableRuleList.
        return name.endsWith("Bean") ? name.substring(0, name.length() - 4) : name;
    }

    public String getType() {
        return getBizobjName();
    }

    BizobjMapping getMapping() {
        return m_mapping;
    }

    protected Long getLong(String column) {
        Object value = m_values.get(column);
        // Any Number is narrowed to long, so a BigDecimal 42 gives 42 and fractions are cut off. A
        // non-Number throws ClassCastException.
        return value == null || value instanceof Long ? (Long) value : Long.valueOf(((Number) value).longValue());
    }

    protected String getString(String column) {
        Object value = m_values.get(column);
        return value == null ? null : value.toString();
    }

    protected Boolean getBoolean(String column) {
        return (Boolean) m_values.get(column);
    }

    protected Timestamp getTimestamp(String column) {
        return (Timestamp) m_values.get(column);
    }

    protected void set(String column, Object value) {
        m_values.put(column, value);
    }

    /** Restores the row of the bean's key (query null) or the first row the query matches. */
    public void restore(DataContext dc, IDsQuery query) throws DataServicesException {
        dc = dc == null ? new DataContext() : dc;
        if (query == null) {
            for (String key : m_mapping.getKeys(dc)) {
                // Every key column must hold a value. The query tests each of them for equality.
                if (m_values.get(key) == null) {
                    throw new DataServicesException("Cannot restore " + getBizobjName() + " without its key " + key);
                }
                query = QueryHelper.joinWhereClauses(query, 0, QueryHelper.newWhereClause(key, 3, m_values.get(key)));
            }
        }
        // At most one row is read. Values the row lacks keep their old content.
        List<Map<String, Object>> rows = m_mapping.select(dc, query, Collections.<SortDefinition>emptyList(), 1);
        if (rows.isEmpty()) {
            throw new NoDataFoundException("No " + getBizobjName() + " found");
        }
        load(rows.get(0));
    }

    /** Inserts or updates the bean, or deletes it after erase(). */
    public void persist(DataContext dc) throws DataServicesException {
        dc = dc == null ? new DataContext() : dc;
        if (m_erased) {
            m_mapping.delete(dc, m_values);
            // The values are kept, so a later persist() writes the row again.
            m_erased = false;
        } else {
            // Loads back a generated key, so the bean can then be updated by it.
            load(m_mapping.save(dc, m_values));
        }
    }

    /** Marks the bean for deletion by the next persist(). */
    public void erase() {
        m_erased = true;
    }

    /** The children of this bean in another bizobj: its rows that hold this bean's key. */
    protected Iterator getChildIterator(Class childBean) throws DataServicesException {
        DataContext dc = new DataContext();
        dc.setMaxResults(-1);
        // The child rows must have a column named like this bean's first key column.
        String key = m_mapping.getKeys(dc).get(0);
        DataListBean children = new DataListBean(childBean);
        children.restore(dc, QueryHelper.newWhereClause(key, 3, m_values.get(key)));
        return children.getIterator();
    }

    void load(Map<String, Object> row) {
        Map<String, String> names = propertyNames(getClass());
        for (Map.Entry<String, Object> column : row.entrySet()) {
            String name = names.get(column.getKey().toUpperCase(Locale.ROOT));
            // TreeMap.put keeps the key it already holds. Removing first lets the property's
            // spelling replace the driver's label. A column with no property keeps its label.
            m_values.remove(column.getKey());
            m_values.put(name == null ? column.getKey() : name, column.getValue());
        }
    }

    /** The bean as an XML business object: an element named by the bizobj, one child per value. */
    public Document serializeToXml() throws DataServicesException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(getBizobjName());
            root.setAttribute("type", "BusinessObject");
            doc.appendChild(root);
            for (Map.Entry<String, Object> value : m_values.entrySet()) {
                // Null values are left out. Elements follow the map's case-insensitive name order.
                if (value.getValue() != null) {
                    // Each name becomes an element name, so it must be a valid XML name.
                    // createElement throws an unchecked DOMException otherwise.
                    Element element = doc.createElement(value.getKey());
                    element.setTextContent(value.getValue().toString());
                    root.appendChild(element);
                }
            }
            return doc;
        } catch (ParserConfigurationException e) {
            throw new DataServicesException("Cannot serialize " + getBizobjName(), e);
        }
    }

    /** The bean's property names by their upper-case form, from its getters and setters. */
    private static Map<String, String> propertyNames(Class type) {
        Map<String, String> names = s_propertyNames.get(type);
        if (names == null) {
            names = new TreeMap<String, String>();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                // Inherited public getters count as well. Only those declared on DataBean itself
                // are skipped, e.g. getClass still adds Class.
                if ((name.startsWith("get") || name.startsWith("set")) && name.length() > 3
                        && method.getDeclaringClass() != DataBean.class) {
                    names.put(name.substring(3).toUpperCase(Locale.ROOT), name.substring(3));
                }
            }
            // Two threads may build the same map, and either result is the same.
            s_propertyNames.put(type, names);
        }
        return names;
    }
}
