package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Columns of constraint tables.
 */
public class TableRuleColumnListBean extends DataListBean {
}
