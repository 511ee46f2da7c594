package com.selnolia.dcm.core;

import com.selnolia.api.dataservices.IData;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Use to hold the results of an application object running in a
 * thread.
 * This class also has methods
 * to copy the result bizObjs into Beans
 */
public class RunAppObjThreadResult {
    /**
     * Map of strings->bizObjs
     */
    private Hashtable bizObjs =
	new Hashtable();
    /**
     * Map of strings->Beans
     */
    private Hashtable bizObjBeans =
	new Hashtable();
    /**
     * Map of strings->Throwables
     */
    private Hashtable throwables = 
	new Hashtable();
    /**
     * Map of strings->messages
     */
    private Hashtable errors = 
	new Hashtable();
    /**
     * Every result or throwable added raises noAppObjsFinished; once it reaches noMaxAppObjs,
     * getFinished stops waiting.
     */
    private int noAppObjsFinished = 0;
    private int noMaxAppObjs = 0;

    private final static Logger log = Logger.getLogger(RunAppObjThreadResult.class);

    public RunAppObjThreadResult(int noMaxAppObjs) {
	this.noMaxAppObjs = noMaxAppObjs;
    }

    /**
     * Adds the passed bizObj to the hashtable.
     * Also input and waits are synchronised using
     * the <code>notify</code>
     */
    public synchronized void addResultBean(String key, IData resultBean) {
	// A repeated key overwrites the stored bean but still raises the finished count.
	bizObjs.put(key, resultBean);
	noAppObjsFinished++;
	try {
	    // Called while the method holds the monitor, so the IllegalMonitorStateException handler
	    // is not expected to run.
	    notify();
	}
        catch (IllegalMonitorStateException e) {
	    if (log.isDebugEnabled()) {
		log.debug(e.getMessage());
	    }
	}
    }

    /**
     * Adds the passed throwable to the hashtable.
     * Also input and waits are synchronised using
     * the <code>notify</code>
     */
    public synchronized void addThrowable(String key, 
					  Throwable errorOrException) {
	throwables.put(key, errorOrException);
	noAppObjsFinished++;
	try {
	    notify();
	}
        catch (IllegalMonitorStateException e) {
	    if (log.isDebugEnabled()) {
		log.debug(e.getMessage());
	    }
	}
    }

    /**
     * Examines and returns the number of bizObjs finished
     * After each bizObj is added, the waiting threads
     * are notified and re wait till more have finished
     */
    public synchronized int getFinished(){
	// Waits for at most one notify and then returns, so callers must loop until the count reaches
	// noMaxAppObjs; an interrupt also returns early.
	if (noAppObjsFinished >= noMaxAppObjs){
	    return noAppObjsFinished;
	}
	try {
	    wait();
	}
        catch (IllegalMonitorStateException e) {
	    if (log.isDebugEnabled()) {
		log.debug(e.getMessage());
	    }
	}
        catch(InterruptedException e) {
	   if (log.isDebugEnabled()) {
		log.debug(e.getMessage());
	    }
	}
	return noAppObjsFinished;
    }

	/**
	 * Copies the result bizObjs into the map of Beans,
	 * keyed the same way.
	 * @exception ControllerException On an error during
	 * conversion
	 */
    public void convBizObjsToBeans() throws ControllerException {
	// Copies references only; the bean map then holds the same objects under the same keys.
	for (Enumeration e = bizObjs.keys(); e.hasMoreElements();){
	    String key = (String) e.nextElement();
	    IData bean = (IData) bizObjs.get(key);
	    bizObjBeans.put(key, bean);
	}
    }

    /**
     * Get the throwable corresponding to the passed key
     */
    public Throwable getThrowable(String key) {
	if (key != null){
	    return (Throwable) throwables.get(key);
	}
	else {
	    return null;
	}
    }

    /**
     * Get the bizObj Bean corresponding to the 
     * passed key
     */
    public IData getBizObjBean(String key) {
	if (key != null){
	    return (IData) bizObjBeans.get(key);
	}
	else {
	    return null;
	}
    }

    public String getErrorMsg(String key) {
	if (key != null){
	    return (String) errors.get(key);
	}
	else {
	    return null;
	}
    }

    /**
     * Get all the keys for which the input bizObjs
     * were added. Returns an <code>Enumeration</code>
     * of strings
     */
    public Enumeration getBizObjs() {
	return this.bizObjs.keys();
    }
    
    private Enumeration getThrowables() {
	return this.throwables.keys();
    }

    /**
     * Get all the keys for which error messages
     * were set up. Returns an <code>Enumeration</code>
     * of strings
     */
    public Enumeration getErrors() {
	return this.errors.keys();
    }

    /**
     * Sets up the errors hash, using the following
     * logic. For each key and its corres throwable,
     * get the associated message. If there is no
     * message, use the CMGT_E_UNKNOWN_ERROR, as 
     * the error message associated with each key
     */
    public void setupErrors() {
	// Only throwables get messages; a non-ICCException, or an ICCException with a null or empty
	// message, maps to CMGT_E_UNKNOWN_ERROR.
	for(Enumeration e= getThrowables(); e.hasMoreElements(); ) {
	    String key = (String) e.nextElement();
	    Throwable errorOrException = 
		(Throwable) throwables.get(key);
	    String errorMsg;
	    if (errorOrException instanceof ICCException){
		ICCException exception = 
		    (ICCException) errorOrException;
		errorMsg = exception.getMessage();
		if (errorMsg == null || errorMsg.length() == 0){
		    ResourceBundle rb =
			SelnoliaI18N.getBundle(
			    "com.selnolia.dcm.core.CoreResourceBundle");
		    errorMsg = 
			rb.getString("CMGT_E_UNKNOWN_ERROR");
		}
	    }
	    else {
		ResourceBundle rb =
		    SelnoliaI18N.getBundle(
			"com.selnolia.dcm.core.CoreResourceBundle");
		errorMsg = 
		    rb.getString("CMGT_E_UNKNOWN_ERROR");
	    }
	    // The stack trace goes to standard error for each failure, in addition to the stored
	    // message.
	    errorOrException.printStackTrace();
	    errors.put(key, errorMsg);
	}
    }
}
