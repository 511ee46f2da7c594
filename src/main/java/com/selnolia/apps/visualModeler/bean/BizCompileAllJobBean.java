package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.CompileAllJobBean;
import com.selnolia.bean.simple.CompileAllJobCycleBean;
import com.selnolia.bean.simple.CompileAllJobRecordBean;
import com.selnolia.bean.simple.CompileAllJobRecordListBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A compile-all job (CompileAllJob): its status code (CompileAllController's STATUS_*), the model
 * count the translator keeps, comments, a record per model (CompileAllJobRecord, status 4 for a
 * translated one) and the cycles that kept a model from being translated (CompileAllJobCycle).
 */
public class BizCompileAllJobBean {
    protected CompileAllJobBean m_bean = new CompileAllJobBean();

    public BizCompileAllJobBean() {
    }

    /**
     * The key is set before the restore because the restore is given no query.
     */
    public BizCompileAllJobBean(Long jobId) throws ICCException {
        m_bean.setJobId(jobId);
        m_bean.restore(new DataContext(), null);
    }

    public Long getJobId() {
        return m_bean.getJobId();
    }

    public Long getJobStatusCode() {
        return m_bean.getJobStatusCode();
    }

    public void setJobStatusCode(Long status) {
        m_bean.setJobStatusCode(status);
    }

    public void setModelCount(Long count) {
        m_bean.setModelCount(count);
    }

    public String getComments() {
        return m_bean.getComments();
    }

    public void appendComments(String comment) {
        // Comments build up one per line, and the first one has no leading newline. For example,
        // "a" then "b" gives "a\nb".
        m_bean.setComments(m_bean.getComments() == null ? comment : m_bean.getComments() + "\n" + comment);
    }

    /**
     * Creating and updating both persist the bean.
     */
    public void create() throws ICCException {
        update();
    }

    public void update() throws ICCException {
        m_bean.persist(new DataContext());
    }

    /** Records a model of the job with a status code and message; returns the record's key. */
    public Long addModelRecord(String modelPath, Long status, String message) throws ICCException {
        CompileAllJobRecordBean record = new CompileAllJobRecordBean();
        record.setJobId(getJobId());
        record.setModelPath(modelPath);
        record.setStatusCode(status);
        record.setMessage(message);
        // The key is read only after persist has stored the record.
        record.persist(new DataContext());
        return record.getRecordKey();
    }

    /** The records of the job's models (CompileAllJobRecordBean), in the order they were added. */
    public ArrayList getModelRecords() throws ICCException {
        return BizCmgtElement.restore(new CompileAllJobRecordListBean(), "JobId", getJobId());
    }

    /** Records the cycles (as CycleDetection describes them) found in the record's model. */
    public void addDetectedCycles(Long recordKey, ArrayList cycles) throws ICCException {
        // One CompileAllJobCycle row per cycle. Its text comes from String.valueOf, so a null
        // cycle is stored as "null".
        for (Iterator i = cycles.iterator(); i.hasNext();) {
            CompileAllJobCycleBean cycle = new CompileAllJobCycleBean();
            cycle.setRecordKey(recordKey);
            cycle.setCycle(String.valueOf(i.next()));
            cycle.persist(new DataContext());
        }
    }
}
