package com.selnolia.dcm.core;

import com.selnolia.api.context.DomainPartnerHelper;
import com.selnolia.api.dataservices.IData;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;

import java.util.ResourceBundle;

/**
 * Run an application object in a new thread.
 * @see com.selnolia.dcm.core.RunAppObjThreadResult 
 */
public class RunAppObjThread extends java.lang.Thread 
    implements CoreErrors {

    private String appObjId = null;
    private BizObjTable bizObjTable = null;
    private RunAppObjThreadResult runAppObjThreadResult = null;
    private String bizObjType = null;
    private String threadKey = null;
    private String currentPartner = null;
    private SelnoliaRequest request = null;
    private SelnoliaResponse response = null;
    private SelnoliaContext context = null;

    /**
     * Run an application object in a new thread.
     * @param appObjId ApplicationObjectId for the application object
     * to be run
     * @param bizObjType The type of the bizObj required as result
     * @param threadKey key which needs to be used (should make sense to
     * parents threads) to identify the thread
     * @param bizObjTable list of bizObjs to be passed as input
     * @param runAppObjThreadResult is the accumulated threads results
     * @see com.selnolia.dcm.core.RunAppObjThreadResult 
     */
    public RunAppObjThread(String appObjId, 
			   String bizObjType,
			   String threadKey,
			   BizObjTable bizObjTable,
			   String currentPartner,
			   RunAppObjThreadResult runAppObjThreadResult,
			   SelnoliaRequest request,
			   SelnoliaResponse response,
			   SelnoliaContext context) {
	this.appObjId = appObjId;
	this.bizObjType = bizObjType;
	this.threadKey = threadKey;	
	this.bizObjTable = bizObjTable;
	this.runAppObjThreadResult = runAppObjThreadResult;
	this.currentPartner = currentPartner;
	this.request = request;
	this.response = response;
	this.context = context;
    }

    /**
     * Executes the thread
     * @see java.lang.Thread#run()
     */
    public void run() {

	// Any Throwable, including a failed lookup or setup, is recorded under threadKey, so the
	// waiting parent always sees this thread finish.
	try {
	    SelnoliaI18N.getSelnoliaLocale();
	    ResourceBundle rb = 
		SelnoliaI18N.getBundle("com.selnolia.dcm.core.CoreResourceBundle");
	    // set the partner context for this thread
	    DomainPartnerHelper.getDomainPartnerManager().
		setCurrentStorefrontAndFacade(currentPartner);
	    SelnoliaRequest.registerRequest(this.request);
	    SelnoliaResponse.registerResponse(this.response);
	    BizObjTable paTable =
		AppExecutionEnv.runAppObj(appObjId, bizObjTable);
	    // A null table or a missing bean of bizObjType counts as a failure with the
	    // CMGT_E_APPOBJ_FAILURE message, never as a silent success.
	    if (paTable != null){
		IData bO = paTable.getBean(bizObjType);
		if (bO != null){
		    runAppObjThreadResult.addResultBean(threadKey, bO);
		}		
		else {
		    runAppObjThreadResult.addThrowable(
			threadKey, 
			new ICCException(
			    rb.getString("CMGT_E_APPOBJ_FAILURE")));
		}
	    }
	    else {
		runAppObjThreadResult.addThrowable(
		    threadKey, 
		    new ICCException(
			rb.getString("CMGT_E_APPOBJ_FAILURE")));
	    }
	}
	catch (Throwable t) {
	    runAppObjThreadResult.addThrowable(threadKey, t);
	}

    }

}
