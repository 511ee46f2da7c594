package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Rules.
 */
public class ConfigRuleListBean extends DataListBean {
}
