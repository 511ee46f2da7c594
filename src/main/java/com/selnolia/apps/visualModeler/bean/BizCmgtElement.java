package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizCmgtElement;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dataservices.DataBean;
import com.selnolia.dataservices.DataListBean;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * The common part of the modeler's business objects: how they write the configurator's model XML
 * (escaped text, indentation, yyyy-MM-dd dates) and read their rows.
 */
public abstract class BizCmgtElement implements IBizCmgtElement {
    public abstract int getElementType();

    public abstract Long getId();

    public static String escapeXML(String text) {
        return escapeXML(text, true);
    }

    /** The text escaped for an attribute value (attribute true) or element content; null as "". */
    public static String escapeXML(String text, boolean attribute) {
        return text == null ? "" : XMLUtils.escapeXML(text, attribute);
    }

    /**
     * Four spaces per level. Zero or a negative indent gives an empty string; indent 2 gives eight
     * spaces.
     */
    public static String getIndentation(int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append("    ");
        }
        return sb.toString();
    }

    /** A date as the configurator reads it (yyyy-MM-dd); null as "". */
    public static String formatTS(Timestamp ts) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. The date is
        // taken in the default time zone.
        return ts == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(ts);
    }

    /** The locale of localized names and values, unless the object was given one. */
    static String currentLocale() {
        return SelnoliaI18N.getSelnoliaLocale().toString();
    }

    /** A data context that restores every row a query matches. */
    static DataContext allRows() {
        DataContext dc = new DataContext();
        // -1 removes the result limit, so callers get every matching row.
        dc.setMaxResults(-1);
        return dc;
    }

    /** The beans of the list's bizobj whose column equals the value, sorted by the given columns. */
    static ArrayList restore(DataListBean list, String column, Object value, String... sorts) throws ICCException {
        return restore(list, QueryHelper.newWhereClause(column, 3, value), sorts);
    }

    static ArrayList restore(DataListBean list, IDsQuery query, String... sorts) throws ICCException {
        // Columns are added in the given order, all ascending; the first is the primary sort.
        for (int i = 0; i < sorts.length; i++) {
            list.addSort(sorts[i], true);
        }
        list.restore(allRows(), query);
        ArrayList ret = new ArrayList();
        // Collects the restored beans into a plain list that callers can keep and index.
        for (ListIterator i = list.getIterator(); i.hasNext();) {
            ret.add(i.next());
        }
        return ret;
    }

    /** The beans whose column holds one of the values (none for no values). */
    static ArrayList restoreIn(DataListBean list, String column, ArrayList values) throws ICCException {
        // No values returns an empty list without building a query.
        return values.isEmpty() ? new ArrayList() : restore(list, QueryHelper.newWhereClause(column, 3, values));
    }

    /** Deletes the beans' rows. */
    static void eraseAll(ArrayList beans) throws ICCException {
        for (Iterator i = beans.iterator(); i.hasNext();) {
            DataBean bean = (DataBean) i.next();
            // Each bean is deleted through its own persist, in list order.
            bean.erase();
            bean.persist(new DataContext());
        }
    }
}
