package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A product rule set.
 */
public class ProductRuleSetBean extends DataBean {
}
