package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Locale rows of property definitions.
 */
public class PropertyAllListBean extends DataListBean {
}
