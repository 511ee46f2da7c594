package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * Users as the user list shows them.
 */
public class LightWeightUserListBean extends DataListBean implements IAccLightWeightUserList, IDataLightWeightUserList, IRdLightWeightUserList {
}
