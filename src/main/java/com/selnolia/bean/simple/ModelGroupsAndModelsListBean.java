package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Model groups, models and subassemblies, whatever their type.
 */
public class ModelGroupsAndModelsListBean extends DataListBean {
}
