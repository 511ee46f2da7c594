/*
 * Serves one visual modeler item per request. It reads the item id from "entityId", runs the
 * action named by the "OP" parameter (XML translation, expanding or clearing category bindings, or
 * otherwise a conditional save), reloads the item and fills the request for the view before
 * forwarding to it. Display properties are read and written against an id taken from "parentId",
 * then "entityId", then the root model group. The root model group is looked up once and cached in
 * a field. Product details come from matching the item's SKU entries against a requested or stored
 * unit of measure.
 */
package com.selnolia.reference.apps.visualModeler;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IProductInfoContainer;
import com.selnolia.api.apps.visualModeler.IProductInformation;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.visualModeler.translate.Translator;
import com.selnolia.apps.visualModeler.util.FilePathConstructor;
import com.selnolia.apps.visualModeler.util.ModelGroupTree;
import com.selnolia.apps.visualModeler.util.ModelRepository;
import com.selnolia.apps.visualModeler.util.ProductCategoryBindingHelper;
import com.selnolia.apps.visualModeler.util.ProductIDValidator;
import com.selnolia.apps.visualModeler.util.UtilityFunctions;
import com.selnolia.dcm.caf.controller.ForwardController;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.reference.apps.visualModeler.beans.DisplayPropsBean;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class ModRootGIController extends ForwardController
{
	public static final String TRANSLATE_STATUS = "status";
	public static final String UI_DISPLAYNAME = "displayname";
	public static final String CONTAINER_ONLY = "containerOnly";
	/**
	 * Placeholder that stands in for a blank unit of measure on both sides of a comparison, so a
	 * blank request matches an entry with a blank unit.
	 */
	private static final String NO_UOM = "BLANK";
	/**
	 * Set to "multiple" by establishSKU when several product entries exist but none matches the
	 * unit of measure.
	 */
	private String errorReason = null;
	
	private final static Logger log = Logger.getLogger(ModRootGIController.class);
	
	/**
	 * Lazily filled by getRootModelGroup and reused for the life of this controller instance.
	 */
	private IBizModelGroup m_rootModelGroup;	

	
  	/**
  	 * Retrieves the data needed by the Controller and
	 * calls view JSP
	 */
	public void execute() throws ControllerException, ICCException, IOException
	{
		Long modelId = getModelId();	
		// Loaded before the action runs, so its model's parent id still reflects the state before
		// any save.
		IBizItem i = (IBizItem)OMWrapper.getObject(IBizItem.class, modelId);

		String OP = request.getParameter("OP");
		if (OP != null && OP.equals("translate")) {
			translateModel(i.getModel().getId());
		}else if (OP != null && OP.equals("processBind")){
			processCategoryBindings(modelId);
		}else if (OP != null && OP.equals("clearBind")){
			clearCategoryBindings(modelId);
		}else{
			doSave(modelId);
		}
		
		// Reloaded so the view sees any changes made by the save or binding actions above.
		IBizItem item = (IBizItem)OMWrapper.getObject(IBizItem.class, modelId);
		request.setAttribute("Model", item);
		request.setAttribute("ModelGroupSiblings", ModelGroupTree.getLatestVersionsOfModelGroupsChildren(i.getModel().getParentId()));
		
		getDisplayNameProperty();
		// Runs after the action, so product properties reflect a SKU or unit of measure that was
		// just saved.
		getAndSetProductInformation(item);
		getContainerOnlyProperty();
        callJSP();
	}
	
	private void getAndSetProductInformation(IBizItem item) throws ICCException {
		log.info("getAndSetPriductInformation");
		// Null means the SKU had no entries or no entry matched the unit of measure, and then
		// every product field, including the SKU, is cleared.
		IProductInfoContainer container = establishSKU(item);
		if (container != null) { //at defaults or have uom request params 
			log.info("getAndSetPriductInformation - product info found");
			//Setting description, UOM and Product name directly to our bizItem
			setPropertyValue("UI: PRODUCT DESCRIPTION", false, 1,container.getProductDescription());
			setPropertyValue("UI: PRODUCT UOM", false, 1,container.getProductUOM());
			setPropertyValue("UI: PRODUCT NAME", false, 1,container.getProductName());
			setPropertyValue("UI: PRODUCT ID", false, 1,item.getSKU());
			item.setProductDescription(container.getProductDescription());
			item.setProductName(container.getProductName());
			item.setProductUOM(container.getProductUOM());
			
		}else{
			log.info("clearing product info");
			setPropertyValue("UI: PRODUCT DESCRIPTION", false, 1,"");
			setPropertyValue("UI: PRODUCT UOM", false, 1,"");
			setPropertyValue("UI: PRODUCT NAME", false, 1,"");
			setPropertyValue("UI: PRODUCT ID", false, 1,"");
			item.setProductDescription("");
			item.setProductName("");
			item.setProductUOM("");
			item.setSKU("");
			
		}
	}
	
	/**
	 * One entry plus a blank unit is taken as is. Otherwise the unit decides. For example, entries
	 * "EA" and "BOX" with a requested "box" give the BOX entry. A requested "CASE" gives null and
	 * sets errorReason. A single entry "EA" with a requested "BOX" gives null without setting
	 * errorReason.
	 */
	private IProductInfoContainer establishSKU(IBizItem item)  throws ICCException{
		IProductInfoContainer ret = null;
		IProductInformation prodInfo = (IProductInformation) OMWrapper.getObject(IProductInformation.class);
		List<IProductInfoContainer> productInfoList = prodInfo.getMultiUOMProductInformation(item.getSKU());
		//a single product entry is used directly when no UOM is requested; otherwise match by UOM
		String uomToMatch = request.getParameterMap().containsKey("ProductUOM") ? request.getParameter("ProductUOM") : item.getProductUOM();
		if ((null != productInfoList) && (isVoid(uomToMatch)) &&(productInfoList.size() == 1)){
			ret = productInfoList.get(0);
		}else if (null != productInfoList){
			ret = getMatchingItemForUOM(uomToMatch,productInfoList);
			if ((ret == null) &&(productInfoList.size() > 1) ){
					errorReason = "multiple";
			}
		}
		return ret;
	}

	private IProductInfoContainer getMatchingItemForUOM(String uomToMatch,List<IProductInfoContainer> productInfoList) {
		
		IProductInfoContainer container =null;
		if (isVoid(uomToMatch)) uomToMatch = NO_UOM;
		
		// The first entry whose unit matches case-insensitively wins, and later duplicates are
		// ignored.
		for (IProductInfoContainer iProductInfoContainer : productInfoList) {
			String matchingUOM = iProductInfoContainer.getProductUOM();
			if (isVoid(matchingUOM)) 	matchingUOM = NO_UOM;
			
			if (uomToMatch.equalsIgnoreCase(matchingUOM))
			{
				container = iProductInfoContainer;
				break;
			}
		}
		return container;
	}

	private boolean isVoid(String value){
		return (value == null || value.trim().isEmpty());
	}
	
	
	public void processCategoryBindings(Long modelId){
		//Get ProductCategoryBinding Flag
		ProductCategoryBindingHelper pcb = new ProductCategoryBindingHelper();
		// When the helper reports binding disabled, the request proceeds with no change.
		if (pcb.isBindingEnabled()){
			pcb.expandProductCategoryBindings(modelId);
		}
	}

	public void clearCategoryBindings(Long modelId){
		//Get ProductCategoryBinding Flag
		ProductCategoryBindingHelper pcb = new ProductCategoryBindingHelper();
		if (pcb.isBindingEnabled()){
			pcb.clearProductCategoryBindings(modelId);
		}
	}
	
	
	public void getContainerOnlyProperty() throws ICCException
	{
		String strValue = getPropertyValue("CONFIG: CONTAINER ONLY", false, 1);
		if (strValue != null)
			request.setAttribute(CONTAINER_ONLY, strValue);
	}
	
	public void getDisplayNameProperty() throws ICCException
	{
		//get the actual string and put in attribute of the request - UI_DISPLAYNAME
		String strValue = getPropertyValue("UI: DISPLAY NAME", false, 1);
		if (strValue != null)
			request.setAttribute(UI_DISPLAYNAME, strValue);
	}
	
	/**
	 * Either "parentId" or "entityId" must be present, because the id is read with length() before
	 * any null check. An empty id means the root model group. A non-numeric id becomes an
	 * ICCException.
	 */
	public String getPropertyValue(String propName, boolean localized, int type) throws ICCException
	{
		String parentId = request.getParameter("parentId");
		DisplayPropsBean propsbean = new DisplayPropsBean();
		
		if (parentId == null)
		{
			parentId = request.getParameter("entityId");
		}
		if (parentId.length() == 0)
		{
			IBizModelGroup root = getRootModelGroup();
			parentId = root.getId().toString();
		}
		Long itemId;
		try
		{
			itemId = new Long(parentId);
		}
		catch (NumberFormatException e)
		{
			throw new ICCException("parentId NumberFormatException");
		}
		
		String strValue = null;
		try{
			// Lookup failures are logged and yield null, so the callers above simply leave the
			// request attribute unset.
			strValue = propsbean.getUIPropValue(propsbean.getUIPropertyId(propName, localized, type), itemId);
		}catch (Exception e){
			log.error("Error occured while getting property value for "+propName);
			e.printStackTrace();
		}
		return strValue;

	}
	
	public void setContainerOnlyProperty() throws ICCException
	{
		// A missing parameter gives null, which setPropertyValue turns into a removal.
		String strValue = request.getParameter(CONTAINER_ONLY);
		//pass in a null string and it is take out, if there
		setPropertyValue("CONFIG: CONTAINER ONLY", false, 1, strValue);
	}
	
	public void setDisplayNameProperty() throws ICCException
	{
		String strValue = request.getParameter(UI_DISPLAYNAME);
		//pass in a null string and it is take out, if there
		setPropertyValue("UI: DISPLAY NAME", false, 1, strValue);
	}
	
	/**
	 * Resolves its target id exactly as getPropertyValue does. A null or empty value removes the
	 * property instead of storing an empty string. Storage errors are logged, not thrown.
	 */
	public void setPropertyValue(String propName, boolean localized, int type, String strValue) throws ICCException
	{
		String parentId = request.getParameter("parentId");
		DisplayPropsBean propsbean = new DisplayPropsBean();
		
		if (parentId == null)
		{
			parentId = request.getParameter("entityId");
		}
		if (parentId.length() == 0)
		{
			IBizModelGroup root = getRootModelGroup();
			parentId = root.getId().toString();
		}
		Long itemId;
		try
		{
			itemId = new Long(parentId);
		}
		catch (NumberFormatException e)
		{
			throw new ICCException("parentId NumberFormatException");
		}
		
		try{
			if ((strValue == null) || (strValue.length() == 0))
				propsbean.removeUIPropValue(propsbean.getUIPropertyId(propName, localized, type), itemId, strValue);
			else
				propsbean.setUIPropValue(propsbean.getUIPropertyId(propName, localized, type), itemId, strValue);
		}catch (Exception e){
			log.error("Error occured while setting property value for "+propName);
			e.printStackTrace();
		}
	}	
	
	/**
	 * A missing "entityId" also fails in the Long constructor and is reported as an ICCException.
	 */
	private Long getModelId() throws ICCException
	{
		String entityId = request.getParameter("entityId");
		Long nEntityId = null;
		try
		{
			nEntityId = new Long(entityId);
		}
		catch (NumberFormatException e)
		{
			throw new ICCException("NumberFormatException");
		}
		return nEntityId;
	}
	
	private void doSave(Long modelId) throws ICCException
	{
		String saveFlag = request.getParameter("saveFlag");
		//only save if saveFlag is set
		if ((saveFlag == null) || (saveFlag.equals("0"))) return;
		
		//update properties
		setDisplayNameProperty();

		String skuFlag = request.getParameter("skuFlag");
		boolean bSku = true;
		// The SKU is checked only when skuFlag is "1" and a non-empty SKU is sent. It must be a
		// valid product id and must not be an aggregated product.
		if ((skuFlag != null) && (skuFlag.equals("1")))
		{
			//validate the SKU
			String sku = request.getParameter("SKU");
			if ((sku != null) && (sku.length() > 0))
			{
				bSku = ProductIDValidator.isProductIDValid(sku);
				if (bSku)
					bSku = ProductIDValidator.isNotAnAggregatedProduct(sku);
			}
		}
		// A rejected SKU skips the whole model update and sets the "error" attribute for the view.
		if (bSku)
		{
			ModelRepository mr = ModelRepository.getInstance();
			mr.updateModel(request, modelId);			
		}
		else
			request.setAttribute("error", "true");

		String containerOnlyFlag = request.getParameter("containerFlag");
		// The container-only property is written only when containerFlag is "1", regardless of the
		// SKU outcome.
		if ((containerOnlyFlag != null) && (containerOnlyFlag.equals("1")))
		{
			setContainerOnlyProperty();			
		}
	}

	/**
	 * Writes the model as XML under the base models path with a UTF-8 header. The "status"
	 * attribute holds the localized OK text, or the fail text with the IOException appended. Other
	 * exceptions propagate.
	 */
	private void translateModel(Long aModelID) throws ICCException
	{
		IBizModel m = (IBizModel)OMWrapper.getObject(IBizModel.class, aModelID);
		
		String path = null;
		try
		{
			//Object asXML Translation 
			Translator t = new Translator();
			t.setBasePath(FilePathConstructor.getBaseModelsPath());
			t.setHeader("<?xml version=\"1.0\" encoding='UTF-8' ?>");
			t.translate(m);
			path = t.getXMLFilePath();
		}
		catch(IOException e)
		{
			String status = UtilityFunctions.lookupVMResString("TEST_STATUS_FAIL");
			request.setAttribute("status", status + " \n(" + e.toString() + ")");
			return;
		}
		
		String status = UtilityFunctions.lookupVMResString("TEST_STATUS_OK");
		request.setAttribute("status", status);
	}

	/**
	 * Asks a model group object from the object manager for the root group and caches the result,
	 * so later calls within this instance make no lookup.
	 */
	private IBizModelGroup getRootModelGroup() throws ICCException
	{
		if (m_rootModelGroup == null)
		{
			m_rootModelGroup = (IBizModelGroup)OMWrapper.getObject(IBizModelGroup.class);
			m_rootModelGroup = m_rootModelGroup.getRootModelGroup();
		}
		return m_rootModelGroup;
	}	
}
