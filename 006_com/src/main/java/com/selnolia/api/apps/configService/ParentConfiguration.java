/*
 * Holds one parent configuration tagged with its model depth. The configuration is kept either as
 * a line-item container or as XML, and the missing form is converted on first request and then
 * cached. Input properties work the same way, as a map or as XML. compareTo orders instances by
 * depth alone.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.apps.configurator.main.ConfiguratorXMLValidator;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.Map;

public class ParentConfiguration implements Comparable<ParentConfiguration>{
	
	/**
	 * The only value compareTo reads.
	 */
	private int modelDepth;
	/**
	 * Each constructor sets just one of these two fields; the getters derive the other on demand.
	 */
	private ILineItemContainer configuration;
	private YFCElement configurationXML;
	private String punchInItem;
	private Boolean subModelReturn;
	private Boolean subModelValidate;
	private YFCElement inputPropertiesXML ;
	private Map<String,List> inputPropertiesMap;
	/**
	 * @return the punchInItem
	 */
	public String getPunchInItem() {
		return punchInItem;
	}
	/**
	 * @param punchInItem the punchInItem to set
	 */
	public void setPunchInItem(String punchInItem) {
		this.punchInItem = punchInItem;
	}
	
	/**
	 * @return the inputPropertiesXML, built from the input properties map if not yet set
	 */
	public YFCElement getInputPropertiesXML() {
		// Builds the XML once from the map and caches it; if the builder returns null the field
		// stays null, so the next call tries again.
		if( (null!=inputPropertiesMap) && (null==inputPropertiesXML) ){
		YFCDocument doc = ConfiguratorUtils.buildInputPropertiesXML(inputPropertiesMap);
		inputPropertiesXML = (null!=doc)?doc.getDocumentElement():null;
		}
		return inputPropertiesXML;
	}
	
	/**
	 * @param parentPropertyPoolXML the parentPropertyPoolXML to set
	 */
	public void setInputPropertiesXML(YFCElement parentPropertyPoolXML) {
		// Does not clear an existing map, so getInputProperties still returns the old map
		// afterwards.
		this.inputPropertiesXML = parentPropertyPoolXML;
	}

	/**
	 * @return the input properties map, built from the input properties XML if not yet set
	 */
	public Map<String,List> getInputProperties() {
		// Converts the XML into a map once and caches it; a map set earlier takes precedence over
		// the XML.
		if( (null!=inputPropertiesXML) && (null==inputPropertiesMap) ){
			inputPropertiesMap = ConfiguratorUtils.getPropertyList(inputPropertiesXML, new ConfiguratorXMLValidator());
		}
		return inputPropertiesMap;
	}
	public void setInputProperties(Map<String,List> inputPropertiesMap) {
		this.inputPropertiesMap = inputPropertiesMap;
	}
	

	
	public ParentConfiguration(int aModelDepth,YFCElement aConfigurationXML) {
		this.modelDepth = aModelDepth;
		this.configurationXML = aConfigurationXML;	
	}
	public ParentConfiguration(int aModelDepth, ILineItemContainer aConfiguration) {
		this.modelDepth = aModelDepth;
		this.configuration = aConfiguration;	
	}
	
	public int getModelDepth() {
		return modelDepth;
	}
	public void setModelDepth(int modelDepth) {
		this.modelDepth = modelDepth;
	}
	public ILineItemContainer getConfiguration() {
		// Converts only when the container is missing, so later calls return the cached container.
		if( (null!=configurationXML) && (null==configuration) ){
			configuration = ConfiguratorUtils.convertXMLToLineItemContainer(configurationXML);
		}
		return configuration;
	}
	public YFCElement getConfigurationXML() {
		if (configuration!=null && configurationXML==null) {
			configurationXML = ConfiguratorUtils.convertLineItemContainerToXML(configuration).getDocumentElement();
		}
		return configurationXML;
	}
	
	/**
	 * @return the subModelReturn
	 */
	public Boolean getSubModelReturn() {
		return subModelReturn;
	}
	/**
	 * @param subModelReturn the subModelReturn to set
	 */
	public void setSubModelReturn(Boolean subModelReturn) {
		this.subModelReturn = subModelReturn;
	}
	/**
	 * @return the subModelValidate
	 */
	public Boolean getSubModelValidate() {
		return subModelValidate;
	}
	/**
	 * @param subModelValidate the subModelValidate to set
	 */
	public void setSubModelValidate(Boolean subModelValidate) {
		this.subModelValidate = subModelValidate;
	}


	/**
	 * Sorts ascending by depth: depth 1 against depth 3 gives -1, so shallower parents come first.
	 * Equal depths give 0 even when the other fields differ.
	 */
	public int compareTo(ParentConfiguration o) {
		if(this.getModelDepth()>o.getModelDepth())
			return 1;
		else if(this.getModelDepth()<o.getModelDepth())
			return -1;
		else
			return 0;
	}

}
