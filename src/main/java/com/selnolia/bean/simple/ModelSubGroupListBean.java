package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Rows of the model sub group view.
 */
public class ModelSubGroupListBean extends DataListBean {
}
