package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Lists.
 */
public class ConfigListListBean extends DataListBean {
}
