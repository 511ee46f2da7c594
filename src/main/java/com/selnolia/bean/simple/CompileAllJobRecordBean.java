package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A model a compile-all job translated, or failed to.
 */
public class CompileAllJobRecordBean extends DataBean {
    public Long getRecordKey() {
        return getLong("RecordKey");
    }

    public void setJobId(Long value) {
        set("JobId", value);
    }

    public void setModelPath(String value) {
        set("ModelPath", value);
    }

    public void setStatusCode(Long value) {
        set("StatusCode", value);
    }

    public void setMessage(String value) {
        set("Message", value);
    }
}
