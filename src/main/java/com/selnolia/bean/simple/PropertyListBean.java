package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Property definitions.
 */
public class PropertyListBean extends DataListBean {
}
