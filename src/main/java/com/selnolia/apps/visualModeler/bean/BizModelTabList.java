/*
 * Loads, once at construction, every ModelTab row whose ModelId is the given root item key,
 * ordered by SequenceNumber, and wraps each row in a BizModelTab; the list is never reloaded
 * afterwards.
 */
package com.selnolia.apps.visualModeler.bean;

import static com.selnolia.apps.visualModeler.bean.BizCmgtElement.*;

import com.selnolia.api.apps.visualModeler.IBizModelTabList;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ModelTabBean;
import com.selnolia.bean.simple.ModelTabListBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The tabs of a model's configuration page (ModelTab), looked up by the model's root item.
 */
public class BizModelTabList implements IBizModelTabList {
    protected ArrayList m_tabs = new ArrayList();

    public BizModelTabList(Long rootItemId) throws ICCException {
        for (Iterator i = restore(new ModelTabListBean(), "ModelId", rootItemId, "SequenceNumber").iterator(); i.hasNext();) {
            m_tabs.add(new BizModelTab((ModelTabBean) i.next()));
        }
    }

    public int getModelTabCount() {
        return m_tabs.size();
    }

    public ArrayList getModelTabList() {
        // Returns the internal list itself, so changes made by a caller alter this object's tabs.
        return m_tabs;
    }
}
