package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * The items of model tabs.
 */
public class ModelTabItemListBean extends DataListBean {
}
