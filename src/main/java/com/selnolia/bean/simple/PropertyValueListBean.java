package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Property values.
 */
public class PropertyValueListBean extends DataListBean {
}
