package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IItemBean;

/**
 * Node in the model.
 */
public interface ItemBean extends IItemBean {

}
