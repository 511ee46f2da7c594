package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * The models of compile-all jobs.
 */
public class CompileAllJobRecordListBean extends DataListBean {
}
