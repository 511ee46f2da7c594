/*
 * Declares a writable model version over IPresVersion. It sets the version's bean, model id and
 * version number, then creates or removes it.
 */
package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ConfigVersionBean;

/**
 * A version of a model (ConfigVersion).
 */
public interface IBizVersion extends IPresVersion {
    public void setVersionBean(ConfigVersionBean versionBean);

    public void setModelID(Long modelId);

    public void setVersionNo(Long versionNo);

    public int create() throws ICCException;

    public int remove() throws ICCException;
}
