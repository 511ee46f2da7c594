/*
 * Reads and writes the job's id, status code, model count and comments. Each getter reads the
 * entry stored under the same name that its matching setter writes.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A compile-all job: its status, the models translated so far and comments.
 */
public class CompileAllJobBean extends DataBean {
    public Long getJobId() {
        return getLong("JobId");
    }

    public void setJobId(Long value) {
        set("JobId", value);
    }

    public Long getJobStatusCode() {
        return getLong("JobStatusCode");
    }

    public void setJobStatusCode(Long value) {
        set("JobStatusCode", value);
    }

    /**
     * ModelCount holds the number of models the job has translated so far.
     */
    public Long getModelCount() {
        return getLong("ModelCount");
    }

    public void setModelCount(Long value) {
        set("ModelCount", value);
    }

    public String getComments() {
        return getString("Comments");
    }

    public void setComments(String value) {
        set("Comments", value);
    }
}
