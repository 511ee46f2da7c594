package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Rule actions.
 */
public class RuleActionListBean extends DataListBean {
}
