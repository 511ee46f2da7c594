package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Models and subassemblies.
 */
public class ModelsAndSubassembliesListBean extends DataListBean {
}
