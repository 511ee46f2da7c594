package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A fragment of a rule's condition; fragments nest by parent key.
 */
public class RuleFragmentBean extends DataBean {
    public Long getFragmentKey() {
        return getLong("FragmentKey");
    }

    public Long getParentKey() {
        return getLong("ParentKey");
    }
}
