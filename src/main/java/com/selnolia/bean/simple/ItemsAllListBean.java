package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Locale rows of items.
 */
public class ItemsAllListBean extends DataListBean {
}
