package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Tabs of models.
 */
public class ModelTabListBean extends DataListBean {
}
