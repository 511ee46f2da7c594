package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizConstraintWriter;
import com.selnolia.api.apps.visualModeler.ICompileContext;

/**
 * Writes a model's constraint tables into its translated XML. The tables (TableRule with its
 * columns, rows and cells, built by BizVmConstraintTable) are tied to no model or item in the
 * schema, so a model has none to write, and the configurator loads it without constraint tables.
 */
public class BizConstraintWriter implements IBizConstraintWriter {
    public BizConstraintWriter(BizModel model, ICompileContext cc) {
    }

    public void propertiesToXML(StringBuffer outBuffer, int indent) {
    }

    public void listsToXML(StringBuffer outBuffer, int indent) {
    }

    public void propValsToXML(StringBuffer outBuffer, int indent) {
    }

    public void rulesToXML(StringBuffer outBuffer, int indent) {
    }
}
