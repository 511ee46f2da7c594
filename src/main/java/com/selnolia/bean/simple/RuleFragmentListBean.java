package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Rule fragments.
 */
public class RuleFragmentListBean extends DataListBean {
}
