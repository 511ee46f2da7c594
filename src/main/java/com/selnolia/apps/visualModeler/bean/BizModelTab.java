/*
 * Wraps a loaded ModelTabBean handed over by code in this package, such as BizModelTabList. It
 * turns the tab's ModelTabItem rows into BizItem objects in SequenceNumber order.
 */
package com.selnolia.apps.visualModeler.bean;

import static com.selnolia.apps.visualModeler.bean.BizCmgtElement.*;

import com.selnolia.api.apps.visualModeler.IBizModelTab;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ModelTabBean;
import com.selnolia.bean.simple.ModelTabItemBean;
import com.selnolia.bean.simple.ModelTabItemListBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A tab of a model's configuration page (ModelTab) and the items it shows (ModelTabItem).
 */
public class BizModelTab implements IBizModelTab {
    protected ModelTabBean m_bean;

    BizModelTab(ModelTabBean bean) {
        m_bean = bean;
    }

    public String getTabName() {
        return m_bean.getTabName();
    }

    public String getTabGuidingText() {
        return m_bean.getTabGuidingText();
    }

    /** The items on the tab, in sequence. */
    public ArrayList getModelTabsAssignedItems() throws ICCException {
        ArrayList ret = new ArrayList();
        // The query runs again on each call. Each row contributes only an item key, and one
        // BizItem is constructed from it, so a tab with n items yields n objects.
        Iterator i = restore(new ModelTabItemListBean(), "ModelTabKey", m_bean.getModelTabKey(), "SequenceNumber").iterator();
        while (i.hasNext()) {
            ret.add(new BizItem(((ModelTabItemBean) i.next()).getItemKey()));
        }
        return ret;
    }
}
