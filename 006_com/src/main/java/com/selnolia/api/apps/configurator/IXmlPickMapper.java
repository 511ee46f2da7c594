/*
 * Declares a mapper that turns a configuration, given either as a String or as an
 * ILineItemContainer, into an IModelBean for a catalog organization code and date, with a flag to
 * ignore entitlements. Besides the parse overloads, it exposes separate getters for the picks, the
 * UEV selections, the commerce key map, the punch-in pick errors, the model name, the model, the
 * line items and the external input properties.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IXmlPickMapper {

    IModelBean parse(String catalogOrgCode, String config, YTimestamp configDate, boolean ignoreEntitlement)
        throws ConfiguratorException,InvalidModelPathException;

    IModelBean parse(String catalogOrgCode, ILineItemContainer config, YTimestamp configDate, boolean ignoreEntitlement)
        throws ConfiguratorException,InvalidModelPathException;

    Map getPicks();

    Map getUevSels();
    
    Map getCommerceKeyMap();

    ArrayList getPunchinPickErrors();
    
    String getModelName();
    IModelBean getModel();
    ILineItemContainer getItems();

    /**
     * These two overloads repeat the four-argument signatures and add the skipStateCalculation
     * flag.
     */
    IModelBean parse(String catalogOrgCode, String config, YTimestamp configDate, boolean ignoreEntitlement,
    		boolean skipStateCalculation) throws ConfiguratorException,InvalidModelPathException;

    IModelBean parse(String catalogOrgCode, ILineItemContainer config, YTimestamp configDate, boolean ignoreEntitlement,
    		boolean skipStateCalculation) throws ConfiguratorException,InvalidModelPathException;
    
    /**
     * @return the external properties of the model
     */
    public List<IStateEntry> getExternalInputProperties();
}
