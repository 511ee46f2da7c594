package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Rule action items.
 */
public class RuleActionItemListBean extends DataListBean {
}
