package com.selnolia.dcm.caf.blc;

import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.core.BizObjTable;

import java.io.OutputStream;

/**
 * The interface that an application object can choose to implement.
 *
 */

public interface ApplicationObject {

 	/**
 	 * Lifecycle hooks for an application object; prolog receives the input table and output stream
 	 * before service returns the result table.
 	 */
 	void init();

 	void reset();

 	void prolog(BizObjTable serviceInput, OutputStream out) throws ICCException;

 	BizObjTable service() throws ICCException;

 	void destroy();
}
