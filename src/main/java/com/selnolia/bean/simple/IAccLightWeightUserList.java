package com.selnolia.bean.simple;

/**
 * Access to the user list.
 */
public interface IAccLightWeightUserList extends IRdLightWeightUserList {
}
