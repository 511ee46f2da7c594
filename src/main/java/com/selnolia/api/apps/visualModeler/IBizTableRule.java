package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

/**
 * A constraint table rule (TableRule, with its columns, rows and cells), built from its bean.
 */
public interface IBizTableRule {
    /** Brings a table saved without id paths to the form ".&lt;key&gt;." that translation reads. */
    public void upgrade() throws ICCException;
}
