package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Versions of models.
 */
public class ConfigVersionListBean extends DataListBean {
}
