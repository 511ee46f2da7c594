package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A cycle of sub-assemblies found in a model a compile-all job skipped.
 */
public class CompileAllJobCycleBean extends DataBean {
    /**
     * RecordKey is the same field name CompileAllJobRecordBean reads as its record key.
     */
    public void setRecordKey(Long value) {
        set("RecordKey", value);
    }

    public void setCycle(String value) {
        set("Cycle", value);
    }
}
