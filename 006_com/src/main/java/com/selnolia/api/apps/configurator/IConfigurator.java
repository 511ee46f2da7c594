package com.selnolia.api.apps.configurator;

import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The configuration engine.
 */
public interface IConfigurator
{
	/**
	 * Firing phases that select which rules run; PHASES lists every valid value of setFiringPhase.
	 */
	public final static String PHASE_ORDERING = "ordering";
	public final static String PHASE_PREORDER = "preOrderValidation";
	public final static String PHASE_POSTORDER = "postOrderValidation";
	public final static String PHASE_SC_CREATE = "serviceContractCreate";
	public final static String PHASE_SC_VALIDATE = "serviceContractValidate";
	public final static String PHASE_SHIP = "orderShipment";
	/**
	 * Keep this array in step with the phase constants above, since it is the full list of valid
	 * phases.
	 */
	public final static String[] PHASES =
	{ PHASE_ORDERING, PHASE_PREORDER, PHASE_POSTORDER, PHASE_SC_CREATE, PHASE_SC_VALIDATE, PHASE_SHIP };

	public void setFiringPhase(String pPhase);

	public String getFiringPhase();

	/**
	 * The validate overloads share one parameter order: either an old BOM or model XML, then
	 * exclude and include rule lists, then optional locale and user data, then the effective date
	 * and the pricing flag. Only the overloads that take an old BOM throw checked exceptions.
	 */
	public ILineItemContainer validate(ILineItemContainer oldBOM, ArrayList excludeRules, ArrayList includeRules,
			String modelXML, YTimestamp effectiveDate, boolean firePricingRules)
			throws InvalidModelPathException, ConfiguratorException;

	public ILineItemContainer validate(ILineItemContainer oldBOM, ArrayList excludeRules, ArrayList includeRules,
			String modelXML, String currency, String country, String localVar,
			String userId, YTimestamp effectiveDate, boolean firePricingRules)
			throws InvalidModelPathException, ConfiguratorException;

	/**
	 * This overload and the others taking a catalog declare no checked exceptions, so failures
	 * must be reported through the returned container.
	 */
	public ILineItemContainer validate(String modelXML, ArrayList excludeRules, ArrayList includeRules,
			String catalog, YTimestamp effectiveDate, boolean firePricingRules);

	public ILineItemContainer validate(String modelXML, ArrayList excludeRules, ArrayList includeRules,
			String catalog, String currency, String country, String localVar,
			String userId, YTimestamp effectiveDate,
			boolean firePricingRules);

	public void clear();

	public void clearAll();

	public void clear(String name);

	public IPropertyList getStatus();

	/**
	 * A model fetched from a named cache should be handed back through releaseModel with the same
	 * cache name.
	 */
	public IModelBean getModel(String modelXML, String cacheName)
			throws ConfiguratorException;

	public void releaseModel(IModelBean model, String cacheName);

	public void releaseModel(IModelBean model);

	public void computePrice(IModelBean model)
			throws ConfiguratorException;

	public void computePrice(IModelBean model, String priceFlag, ILineItemContainer itemCache)
			throws ConfiguratorException;

	public double getLeadTime();

	public double getTotalPrice();

	/**
	 * Fires the model's rules against the state for the given catalog, locale and effective date;
	 * pricing rules run only when firePricingRules is true.
	 */
	public IRuleFirer fireRules(IModelBean obj, IState state, String catalog, String currency, String country,
			String localVar, YTimestamp effectiveDate, boolean firePricingRules)
			throws ConfiguratorException;

	/**
	 * Applies the picks map to the model; lastItem and temp are passed through to the state
	 * update.
	 */
	public IState applyPicks(IModelBean model, Map picks, boolean firePricingRules, Integer lastItem, YTimestamp effectiveDate,
			boolean temp) throws ConfiguratorException;

	public void expandPicks(IModelBean model, YTimestamp effectiveDate)
			throws ConfiguratorException;

	public void applyEntitlementAndPrice(IModelBean model, IPricingCache pricingCache,
			String catalog, String currency, String country, String localVar,
			YTimestamp effectiveDate, boolean isTemp) throws ConfiguratorException;

	/**
	 * Returns a pricing cache that applyEntitlementAndPrice can then apply to the model.
	 */
	public IPricingCache retrievePrices(IModelBean model, String catalog, String currency, String country,
			String localVar, YTimestamp effectiveDate, boolean isTemp)
			throws ConfiguratorException;

	public IPricingCache retrievePrices(IModelBean model, String catalog, String currency, String country,
			String localVar, ILineItemContainer itemCache,
			YTimestamp effectiveDate, boolean isTemp) throws ConfiguratorException;

	public String[] getFunctionNames(String modelXML)
			throws ConfiguratorException;

	public Vector getPublicFunctionNames(String modelXML)
			throws ConfiguratorException;

	public Vector getControlHandlers(String modelXML);

	/**
	 * Builds line items from the model and state; the list overload also takes the state entries
	 * that were removed.
	 */
	public ILineItemContainer buildBom(IModelBean model, IState state, YTimestamp effectiveDate)
			throws ConfiguratorException;

	public ILineItemContainer buildBom(IModelBean model, IState state, YTimestamp effectiveDate, List<IStateEntry> removedStateEntries)
			throws ConfiguratorException;

	public ILineItemContainer buildBom(IModelBean model, IState state, String currency,
			ILineItemContainer itemCache, YTimestamp effectiveDate) throws ConfiguratorException;

	public IState createNewState();

	public ILineItemContainer validate(IState state, ILineItemContainer oldBOM, ArrayList excludeRules,
			ArrayList includeRules, String modelXML, YTimestamp effectiveDate,
			boolean firePricingRules) throws InvalidModelPathException,
			ConfiguratorException;

	public ILineItemContainer validate(IState state, ILineItemContainer oldBOM, ArrayList excludeRules,
			ArrayList includeRules, String modelXML, String currency,
			String country, String localVar, String userId, YTimestamp effectiveDate,
			boolean firePricingRules) throws InvalidModelPathException,
			ConfiguratorException;

	public ILineItemContainer validate(IState state, String modelXML,
			ArrayList excludeRules, ArrayList includeRules, String catalog,
			YTimestamp effectiveDate, boolean firePricingRules);

	public ILineItemContainer validate(IState state, String modelXML,
			ArrayList excludeRules, ArrayList includeRules, String catalog,
			String currency, String country, String localVar, String userId,
			YTimestamp effectiveDate, boolean firePricingRules);

	public ILineItemContainer buildContainer(String xml, String configResponse,
			String priceFlag, String itemCache, String catalog, String currency,
			YTimestamp effectiveDate, boolean firePricingRules);

	/**
	 * Throws ItemNotFoundException when objectName is not found in the model.
	 */
	public void addPick(Map properties, IPresModelBean model, String objectName,
			int excludedVirtualDescendants) throws ItemNotFoundException;

	public ArrayList getTotalAuxPrice();

	public ArrayList getFilteredProperties(IState state, Map filters);

	public void fillPricesClearFlags(ILineItemContainer oldBOM,
			ILineItemContainer newBOM);
}
