/*
 * Handles a request that may compile a visual model: when OP is "compile", the model of the item
 * named by entityId is checked for cycles and is translated only if none are found, with the
 * outcome stored in the "status" request attribute. Cycle errors are stored under CYCLECONFLICTS
 * and set error_flg, which execute then reads to forward to the "cycleerror" view instead of the
 * default one. Any other OP, or none, only forwards.
 */
package com.selnolia.reference.apps.visualModeler;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.appservices.productService.IBizProduct;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.visualModeler.util.CycleDetection;
import com.selnolia.apps.visualModeler.util.UtilityFunctions;
import com.selnolia.dcm.caf.controller.ForwardController;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;
import java.util.ArrayList;

public class BlankWhiteController extends ForwardController {
  /**
   * Set only by translate and read by execute after it, so the flag carries a cycle result from
   * translation to the choice of view.
   */
  boolean error_flg = false;
  public static String CYCLECONFLICTS = "cycleErrors";

	public void execute() throws ControllerException, ICCException, IOException {
		String OP = request.getParameter("OP");
    String updateCategory = request.getParameter("updateCategory");
    // new Boolean(String) is true only for "true" in any case; a missing parameter gives false.
    Boolean uCategory = new Boolean(updateCategory);
    Boolean btranslateRelated = new Boolean(request.getParameter("translateRelated"));
    
      if (OP == null || !OP.equals("getProductInfo")){
      if (OP != null && OP.equals("compile")){
        translate(uCategory,btranslateRelated.booleanValue());
      }
      }		
     
    
    if (error_flg){
      callJSP("cycleerror");
     }
    else {
      callJSP();
    }
  }
	
  /**
   * Loads the product whose ID is the SKU parameter and exposes it to the view as the "product"
   * attribute.
   */
  private void setProductInfo() throws ICCException{
  	String SKU = request.getParameter("SKU");
    
	  try {
  		IBizProduct ibp = (IBizProduct)OMWrapper.getObject(IBizProduct.class);
  		ibp.setProductID(SKU);
  		ibp.restoreAndReturnBoolean();
		  request.setAttribute("product", ibp); 
    }
    catch (NumberFormatException e) {
		  throw new ICCException(e);
    }
  	
  }

  /**
   * Same as the two-argument form with translateRelated true.
   */
  private void translate(Boolean updateCategory) throws ICCException{
  	translate(updateCategory, true);
  }
  
	private void translate(Boolean updateCategory,boolean translateRelated) throws ICCException {
		IBizModel m = getModel();	
		CycleDetection cycledetection = new CycleDetection();
		// detectCycle returns null when the model has no cycle; a non-null list skips translation
		// entirely.
		ArrayList errors = cycledetection.detectCycle(m);
    if ( errors == null) {
      // The model is fetched again through getModel before its flag is set and it is translated.
      m = getModel();
		  m.setUpdateProductCategories(updateCategory);
		  if (m.translateModel(translateRelated)) {
        request.setAttribute("status",UtilityFunctions.lookupVMResString("TEST_STATUS_OK"));
      } else {
        request.setAttribute("status",UtilityFunctions.lookupVMResString("TEST_STATUS_FAIL"));
      }	
    }
    else {
      request.setAttribute(CYCLECONFLICTS,errors);
      error_flg = true;
        
    }
  }

	/**
	 * Resolves the entityId parameter to an item and returns that item's model; a missing or
	 * non-numeric id such as "abc" makes new Long throw, and that is rethrown as ICCException.
	 */
	private IBizModel getModel() throws ICCException {
		String entityId = request.getParameter("entityId");
		Long nEntityId = null;
		try {
			nEntityId = new Long(entityId);    
		} catch (NumberFormatException e) {
			throw new ICCException("NumberFormatException");  
		}
		IBizItem i;
		i = (IBizItem)OMWrapper.getObject(IBizItem.class, nEntityId);
 		return (IBizModel)i.getModel();
	}
}
