package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Locale rows of property values.
 */
public class PropertyValueAllListBean extends DataListBean {
}
