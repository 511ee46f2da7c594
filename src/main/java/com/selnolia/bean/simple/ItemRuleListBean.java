package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Item rules.
 */
public class ItemRuleListBean extends DataListBean {
}
