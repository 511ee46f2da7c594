/*
 * Holds one model of a compile-all job: its record key, job id, model path, status code and
 * message, each stored under its own name.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A model a compile-all job translated, or failed to.
 */
public class CompileAllJobRecordBean extends DataBean {
    /**
     * RecordKey is only read in this bean, and JobId is only written.
     */
    public Long getRecordKey() {
        return getLong("RecordKey");
    }

    public void setJobId(Long value) {
        set("JobId", value);
    }

    public String getModelPath() {
        return getString("ModelPath");
    }

    public void setModelPath(String value) {
        set("ModelPath", value);
    }

    public Long getStatusCode() {
        return getLong("StatusCode");
    }

    public void setStatusCode(Long value) {
        set("StatusCode", value);
    }

    /**
     * Message holds the text recorded for the model's outcome.
     */
    public String getMessage() {
        return getString("Message");
    }

    public void setMessage(String value) {
        set("Message", value);
    }
}
