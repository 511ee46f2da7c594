package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Product rule sets.
 */
public class ProductRuleSetListBean extends DataListBean {
}
