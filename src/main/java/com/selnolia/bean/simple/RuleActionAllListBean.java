package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Locale rows of rule actions.
 */
public class RuleActionAllListBean extends DataListBean {
}
