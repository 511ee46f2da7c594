package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Items of model versions.
 */
public class ItemsListBean extends DataListBean {
}
