package com.selnolia.bean.simple;

import com.selnolia.api.dataservices.IDataList;

/**
 * The user list as a data list.
 */
public interface IDataLightWeightUserList extends IDataList {
}
