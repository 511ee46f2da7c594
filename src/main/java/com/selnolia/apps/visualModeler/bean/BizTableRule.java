package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizTableRule;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.TableRuleBean;
import com.selnolia.bean.simple.TableRuleCellDataBean;
import com.selnolia.bean.simple.TableRuleColumnBean;
import com.selnolia.bean.simple.TableRuleColumnChildBean;
import com.selnolia.bean.simple.TableRuleColumnListBean;
import com.selnolia.bean.simple.TableRuleRowChildBean;

import java.util.Iterator;

/**
 * A constraint table rule (TableRule): its columns, its rows with an entry per column, and their
 * cells, each naming an item and the id path it is reached by.
 */
public class BizTableRule implements IBizTableRule {
    protected TableRuleBean m_bean;

    public BizTableRule(TableRuleBean bean) {
        m_bean = bean;
    }

    /**
     * A table saved before items were reached through references has no id paths: its columns,
     * row entries and cells get "." (an item of the model itself) and are saved.
     */
    public void upgrade() throws ICCException {
        DataContext dc = new DataContext();
        // Columns are read by TableRuleKey. Rows, their entries and cells come from the bean's own
        // iterators.
        for (Iterator i = BizCmgtElement.restore(new TableRuleColumnListBean(), "TableRuleKey", m_bean.getTableRuleKey()).iterator(); i.hasNext();) {
            TableRuleColumnBean column = (TableRuleColumnBean) i.next();
            // Only beans without a path are changed and saved, through one DataContext. A second
            // run finds every path starting with "." and saves nothing.
            if (withoutPath(column.getItemPath())) {
                column.setItemPath(".");
                column.persist(dc);
            }
        }
        for (Iterator i = m_bean.getTableRuleRowChildIterator(); i.hasNext();) {
            for (Iterator j = ((TableRuleRowChildBean) i.next()).getTableRuleColumnChildIterator(); j.hasNext();) {
                TableRuleColumnChildBean entry = (TableRuleColumnChildBean) j.next();
                if (withoutPath(entry.getItemPath())) {
                    entry.setItemPath(".");
                    entry.persist(dc);
                }
                for (Iterator k = entry.getTableRuleCellDataIterator(); k.hasNext();) {
                    TableRuleCellDataBean cell = (TableRuleCellDataBean) k.next();
                    if (withoutPath(cell.getItemPath())) {
                        cell.setItemPath(".");
                        cell.persist(dc);
                    }
                }
            }
        }
    }

    private static boolean withoutPath(String itemPath) {
        // Null, "" and any value not starting with "." count as missing and are replaced by ".",
        // not kept.
        return itemPath == null || !itemPath.startsWith(".");
    }
}
