/*
 * Writes constraint-table data through three XML methods that walk the same cached list in the
 * same order, so index i names the same table in each section. propertiesToXML declares the
 * values, listsToXML writes the domain and row lists, and propValsToXML sets each value, pointing
 * the list-valued ones at the list names listsToXML gave. The list is built once, on first use,
 * from the root item's TableRule rows and is shared by all three methods.
 */
package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizConstraintWriter;
import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizVmConstraintTable;
import com.selnolia.api.apps.visualModeler.ICompileContext;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.TableRuleBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Writes the constraint tables of a model (the TableRule rows on its root item, each built by
 * BizVmConstraintTable) into its translated XML, as values of the model the configurator reads:
 * _constraintCount and, for table i, _constraintName&lt;i&gt;, _constraintType&lt;i&gt;,
 * _constraintMessage&lt;i&gt;, _constraintSize&lt;i&gt;, the lists _constraintDomain&lt;i&gt;,
 * _constraintInclusions&lt;i&gt; and _constraintExclusions&lt;i&gt; (those it has), and
 * _constraintStartDate&lt;i&gt; and _constraintEndDate&lt;i&gt;. A table without domain or rows is
 * left out.
 */
public class BizConstraintWriter implements IBizConstraintWriter {
    private final BizModel m_model;
    private final ICompileContext m_context;
    /**
     * This field is null until getTables first runs, and the list is never reread afterwards.
     * TableRule rows changed after the first call are not seen by this writer.
     */
    private ArrayList m_tables;

    public BizConstraintWriter(BizModel model, ICompileContext cc) {
        m_model = model;
        m_context = cc;
    }

    /**
     * Indexes are positions in this filtered list, not in the TableRule rows. For example, if the
     * first row is invalid and the second valid, the second row's table is written as
     * _constraintName0.
     */
    private ArrayList getTables() throws ICCException {
        if (m_tables == null) {
            m_tables = new ArrayList();
            for (Iterator i = ((IBizItem) m_model.getRootItem()).getConstraintTables().iterator(); i.hasNext();) {
                IBizVmConstraintTable table = new BizVmConstraintTable((TableRuleBean) i.next(), m_context);
                // Tables that fail getIsValidTable are dropped here, so none of the three sections
                // mentions them.
                if (table.getIsValidTable()) {
                    m_tables.add(table);
                }
            }
        }
        return m_tables;
    }

    public void propertiesToXML(StringBuffer outBuffer, int indent) throws ICCException {
        ArrayList tables = getTables();
        // The count is declared only when at least one valid table exists. propValsToXML applies
        // the same test, so a declaration never lacks its value.
        if (!tables.isEmpty()) {
            property(outBuffer, indent, "_constraintCount", "int");
        }
        for (int i = 0; i < tables.size(); i++) {
            IBizVmConstraintTable table = (IBizVmConstraintTable) tables.get(i);
            property(outBuffer, indent, "_constraintName" + i, "string");
            property(outBuffer, indent, "_constraintType" + i, "int");
            property(outBuffer, indent, "_constraintMessage" + i, "string");
            property(outBuffer, indent, "_constraintSize" + i, "int");
            property(outBuffer, indent, "_constraintDomain" + i, "list");
            // The inclusion and exclusion checks here are the same as in listsToXML and
            // propValsToXML. This keeps every declared list property matched by a list and a
            // value.
            if (table.getHasInclusionsTable()) {
                property(outBuffer, indent, "_constraintInclusions" + i, "list");
            }
            if (table.getHasExclusionsTable()) {
                property(outBuffer, indent, "_constraintExclusions" + i, "list");
            }
            property(outBuffer, indent, "_constraintStartDate" + i, "string");
            property(outBuffer, indent, "_constraintEndDate" + i, "string");
        }
    }

    /**
     * The name is used as both the id and the name, with an empty default value. The name and type
     * are appended as given; here they are built from fixed prefixes and an index.
     */
    private static void property(StringBuffer outBuffer, int indent, String name, String type) {
        outBuffer.append("\n").append(BizCmgtElement.getIndentation(indent));
        outBuffer.append("<property id=\"").append(name).append("\" name=\"").append(name);
        outBuffer.append("\" type=\"").append(type).append("\" defaultvalue=\"\"/>");
    }

    /** The domain of each table, and its rows of inclusions and exclusions, one per line. */
    public void listsToXML(StringBuffer outBuffer, int indent) throws ICCException {
        ArrayList tables = getTables();
        for (int i = 0; i < tables.size(); i++) {
            IBizVmConstraintTable table = (IBizVmConstraintTable) tables.get(i);
            // Each list name is the value name with "List" appended. For example, table 2's domain
            // list is "_constraintDomainList2", which propValsToXML writes as the value of
            // "_constraintDomain2".
            startList(outBuffer, indent, "_constraintDomainList" + i);
            // The table's entries are written one level deeper. startList ends with a line break
            // and endList begins with indentation, so the entries sit between the opening and
            // closing tags.
            table.domainOutput(outBuffer, indent + 1);
            endList(outBuffer, indent);
            if (table.getHasInclusionsTable()) {
                startList(outBuffer, indent, "_constraintInclusionsList" + i);
                table.inclusionsOutput(outBuffer, indent + 1);
                endList(outBuffer, indent);
            }
            if (table.getHasExclusionsTable()) {
                startList(outBuffer, indent, "_constraintExclusionsList" + i);
                table.exclusionsOutput(outBuffer, indent + 1);
                endList(outBuffer, indent);
            }
        }
    }

    private static void startList(StringBuffer outBuffer, int indent, String name) {
        outBuffer.append("\n").append(BizCmgtElement.getIndentation(indent)).append("<list name=\"").append(name).append("\">\n");
    }

    private static void endList(StringBuffer outBuffer, int indent) {
        outBuffer.append(BizCmgtElement.getIndentation(indent)).append("</list>");
    }

    public void propValsToXML(StringBuffer outBuffer, int indent) throws ICCException {
        ArrayList tables = getTables();
        if (!tables.isEmpty()) {
            // The count is the size of the filtered list. For example, three TableRule rows with
            // one invalid give "2".
            propval(outBuffer, indent, "_constraintCount", String.valueOf(tables.size()));
        }
        for (int i = 0; i < tables.size(); i++) {
            IBizVmConstraintTable table = (IBizVmConstraintTable) tables.get(i);
            propval(outBuffer, indent, "_constraintName" + i, table.getName());
            // The message type and the dimension are ints, turned into strings for the value
            // attribute.
            propval(outBuffer, indent, "_constraintType" + i, String.valueOf(table.getMessageType()));
            propval(outBuffer, indent, "_constraintMessage" + i, table.getMessage());
            propval(outBuffer, indent, "_constraintSize" + i, String.valueOf(table.getDimension()));
            propval(outBuffer, indent, "_constraintDomain" + i, "_constraintDomainList" + i);
            if (table.getHasInclusionsTable()) {
                propval(outBuffer, indent, "_constraintInclusions" + i, "_constraintInclusionsList" + i);
            }
            if (table.getHasExclusionsTable()) {
                propval(outBuffer, indent, "_constraintExclusions" + i, "_constraintExclusionsList" + i);
            }
            // The dates are written as the strings the table returns, escaped by propval like
            // every other value.
            propval(outBuffer, indent, "_constraintStartDate" + i, table.getStartDateAsString());
            propval(outBuffer, indent, "_constraintEndDate" + i, table.getEndDateAsString());
        }
    }

    /**
     * Only the value goes through escapeXML, which writes null as "". The id is appended as built.
     */
    private static void propval(StringBuffer outBuffer, int indent, String id, String value) {
        outBuffer.append("\n").append(BizCmgtElement.getIndentation(indent));
        outBuffer.append("<propval id=\"").append(id).append("\" value=\"").append(BizCmgtElement.escapeXML(value)).append("\"/>");
    }

    /** The configurator applies the tables from the values above: they need no rule. */
    public void rulesToXML(StringBuffer outBuffer, int indent) throws ICCException {
    }
}
