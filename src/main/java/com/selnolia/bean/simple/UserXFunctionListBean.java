package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Functions granted to users.
 */
public class UserXFunctionListBean extends DataListBean implements IAccUserXFunctionList {
}
