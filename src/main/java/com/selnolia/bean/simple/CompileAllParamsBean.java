package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * The parameters of a compile-all message: the model group, the job, and the locale ("all" for every locale).
 */
public class CompileAllParamsBean extends DataBean {
    public Long getModelGroupID() {
        return getLong("ModelGroupID");
    }

    public void setModelGroupID(Long value) {
        set("ModelGroupID", value);
    }

    public Long getJobId() {
        return getLong("JobId");
    }

    public void setJobId(Long value) {
        set("JobId", value);
    }

    /**
     * This holds either one locale name or "all", meaning every locale. Check for "all" before
     * treating it as a single locale.
     */
    public String getLocaleName() {
        return getString("LocaleName");
    }

    public void setLocaleName(String value) {
        set("LocaleName", value);
    }
}
