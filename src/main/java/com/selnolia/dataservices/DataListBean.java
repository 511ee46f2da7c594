/*
 * Holds the beans of one bean class that a query matches, creating each bean by reflection from a
 * class name fixed at construction. restore asks a throwaway element bean for its mapping and
 * selects rows through it, ordered by the sorts added so far and capped by the data context's row
 * limit. It then loads each row into a new element bean and replaces the previous list, so addSort
 * calls must come before restore to take effect.
 */
package com.selnolia.dataservices;

import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.api.dataservices.IDataList;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.InvalidBizobjException;
import com.selnolia.api.dataservices.SortDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * A list bean: the beans of one bizobj that a query matches. The class XListBean lists XBean
 * beans, in the order of its sorts, then by key; the data context limits how many.
 */
public class DataListBean extends DataBean implements IDataList {
    private final String m_elementClass;
    private final List<SortDefinition> m_sorts = new ArrayList<SortDefinition>();
    private final List<DataBean> m_beans = new ArrayList<DataBean>();

    public DataListBean() {
        String name = getClass().getName();
        // Swaps the trailing "ListBean" for "Bean", e.g. com.selnolia.bean.simple.OrderListBean
        // gives com.selnolia.bean.simple.OrderBean.
        m_elementClass = name.substring(0, name.length() - "ListBean".length()) + "Bean";
    }

    DataListBean(Class elementClass) {
        m_elementClass = elementClass.getName();
    }

    public void addSort(String column, boolean ascending) {
        m_sorts.add(new SortDefinition(column, ascending));
    }

    public void restore(DataContext dc, IDsQuery query) throws DataServicesException {
        dc = dc == null ? new DataContext() : dc;
        List<Map<String, Object>> rows = newElement().getMapping().select(dc, query, m_sorts, dc.getRowLimit());
        // The list is cleared only after select returns, so a failed select leaves the previous
        // beans in place.
        m_beans.clear();
        for (Map<String, Object> row : rows) {
            DataBean bean = newElement();
            bean.load(row);
            m_beans.add(bean);
        }
    }

    public ListIterator getIterator() {
        // The iterator runs over the live list, so its remove and set calls change this bean's
        // contents.
        return m_beans.listIterator();
    }

    public int getCount() {
        return m_beans.size();
    }

    private DataBean newElement() throws InvalidBizobjException {
        try {
            return (DataBean) Class.forName(m_elementClass).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new InvalidBizobjException("No bean class " + m_elementClass + " for " + getBizobjName(), e);
        }
    }
}
