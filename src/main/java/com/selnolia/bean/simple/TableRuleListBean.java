package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Constraint tables.
 */
public class TableRuleListBean extends DataListBean {
}
