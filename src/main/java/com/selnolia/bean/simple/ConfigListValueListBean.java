package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * The values of lists.
 */
public class ConfigListValueListBean extends DataListBean {
}
