package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A named list of values, defined on a model or model group.
 */
public class ConfigListBean extends DataBean {
}
