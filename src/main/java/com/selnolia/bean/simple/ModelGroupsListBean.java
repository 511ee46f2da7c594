package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * The model groups, ordered by parent key, so that the children of a group come together.
 */
public class ModelGroupsListBean extends DataListBean {
    /**
     * Sorting by ParentKey is what keeps each group's children next to each other in the list.
     */
    public ModelGroupsListBean() {
        addSort("ParentKey", true);
    }
}
