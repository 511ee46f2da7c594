/*
 * Reads, creates and removes one model version, and lists its items. The bean is restored by key
 * in the constructor, handed in through setVersionBean(), or filled by the setters and saved by
 * create(). getId() feeds every item query, so it must hold a key before getRootItem(), getItems()
 * or remove() run.
 */
package com.selnolia.apps.visualModeler.bean;

import static com.selnolia.apps.visualModeler.bean.BizCmgtElement.*;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizVersion;
import com.selnolia.api.apps.visualModeler.IPresItem;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ConfigVersionBean;
import com.selnolia.bean.simple.ItemsBean;
import com.selnolia.bean.simple.ItemsListBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A version of a model (ConfigVersion): the items with the same VersionKey, under one root item.
 */
public class BizVersion implements IBizVersion {
    /**
     * Starts empty so that the no-argument constructor and the setters have a bean to fill before
     * create().
     */
    protected ConfigVersionBean m_bean = new ConfigVersionBean();

    public BizVersion() {
    }

    /**
     * Only the key is set; restore() reads the rest of the row into the same bean.
     */
    public BizVersion(Long id) throws ICCException {
        m_bean.setVersionKey(id);
        m_bean.restore(new DataContext(), null);
    }

    /**
     * Replaces the bean outright, so every later getter and query reads the new one.
     */
    public void setVersionBean(ConfigVersionBean versionBean) {
        m_bean = versionBean;
    }

    public Long getId() {
        return m_bean.getVersionKey();
    }

    public Long getModelID() {
        return m_bean.getModelKey();
    }

    public void setModelID(Long modelId) {
        m_bean.setModelKey(modelId);
    }

    public void setVersionNo(Long versionNo) {
        m_bean.setVersionNo(versionNo);
    }

    /**
     * Always returns 0; a failure surfaces as an ICCException from persist().
     */
    public int create() throws ICCException {
        m_bean.persist(new DataContext());
        return 0;
    }

    /** The item with no parent (-1); null in a version without items. */
    public IPresItem getRootItem() throws ICCException {
        // Matches the rows of this version whose ParentKey is -1 and takes the first if several
        // match.
        ArrayList roots = restore(new ItemsListBean(),
                QueryHelper.addWhereClause(QueryHelper.newWhereClause("VersionKey", 3, getId()), 0, "ParentKey", 3, Long.valueOf(-1)));
        return roots.isEmpty() ? null : new BizItem((ItemsBean) roots.get(0));
    }

    /** Every item of the version, grouped by parent, in sequence. */
    public ArrayList getItems() throws ICCException {
        ArrayList ret = new ArrayList();
        Iterator i = restore(new ItemsListBean(), "VersionKey", getId(), "ParentKey", "SequenceNumber").iterator();
        while (i.hasNext()) {
            ret.add(new BizItem((ItemsBean) i.next()));
        }
        return ret;
    }

    /** Removes the version with its items, their values and rules. */
    public int remove() throws ICCException {
        // The items are removed through the root before the version's own bean is erased and
        // persisted.
        IBizItem root = (IBizItem) getRootItem();
        if (root != null) {
            root.remove();
        }
        m_bean.erase();
        m_bean.persist(new DataContext());
        return 0;
    }
}
