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
	 * The validate overloads share one parameter order: the configuration as a line-item container
	 * or as XML, then the lists that receive the rule log and the output properties, then optional
	 * currency, customer, enterprise and organization, then the catalog organization code, the
	 * configuration date and the flag to ignore customer entitlements. Only the overloads that take
	 * a container throw checked exceptions.
	 */
	public ILineItemContainer validate(ILineItemContainer config, ArrayList log, ArrayList properties,
			String catalogOrgCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements)
			throws InvalidModelPathException, ConfiguratorException;

	public ILineItemContainer validate(ILineItemContainer config, ArrayList log, ArrayList properties,
			String currency, String customerId, String enterpriseCode,
			String organizationCode, String catalogOrgCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements)
			throws InvalidModelPathException, ConfiguratorException;

	/**
	 * This overload and the others taking XML declare no checked exceptions, so failures
	 * must be reported through the returned container.
	 */
	public ILineItemContainer validate(String xml, ArrayList log, ArrayList properties,
			String catalogOrgCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements);

	public ILineItemContainer validate(String xml, ArrayList log, ArrayList properties,
			String currency, String customerId, String enterpriseCode, String organizationCode,
			String catalogOrgCode, YTimestamp configurationDate,
			boolean ignoreCustomerEntitlements);

	public void clear();

	public void clearAll();

	public void clear(String name);

	public IPropertyList getStatus();

	/**
	 * Returns the model named modelName from the catalog of catalogOrgCode. Hand it back through
	 * releaseModel, which ignores any name given and uses the model's own cache key.
	 */
	public IModelBean getModel(String catalogOrgCode, String modelName)
			throws ConfiguratorException;

	public void releaseModel(IModelBean model, String name);

	public void releaseModel(IModelBean model);

	public void computePrice(IModelBean model)
			throws ConfiguratorException;

	public void computePrice(IModelBean model, String configurationID, ILineItemContainer origBom)
			throws ConfiguratorException;

	public double getLeadTime();

	public double getTotalPrice();

	/**
	 * Fires the model's rules for the current firing phase against the state, for the given
	 * currency, customer, enterprise, organization and configuration date.
	 */
	public IRuleFirer fireRules(IModelBean model, IState state, String currency, String customerId, String enterpriseCode,
			String organizationCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements)
			throws ConfiguratorException;

	/**
	 * Applies the picks map to the model; usingXmlPicks marks the picks as read from XML, and a
	 * non-null subConfigId is added to the state as the sub-configuration id.
	 */
	public IState applyPicks(IModelBean model, Map picks, boolean usingXmlPicks, Integer subConfigId, YTimestamp configurationDate,
			boolean ignoreCustomerEntitlements) throws ConfiguratorException;

	public void expandPicks(IModelBean model, YTimestamp configurationDate)
			throws ConfiguratorException;

	public void applyEntitlementAndPrice(IModelBean model, IPricingCache prices,
			String currency, String customerId, String enterpriseCode, String organizationCode,
			YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException;

	/**
	 * Returns a pricing cache that applyEntitlementAndPrice can then apply to the model.
	 */
	public IPricingCache retrievePrices(IModelBean model, String currency, String customerId, String enterpriseCode,
			String organizationCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlements)
			throws ConfiguratorException;

	public IPricingCache retrievePrices(IModelBean model, String currency, String customerId, String enterpriseCode,
			String organizationCode, ILineItemContainer items,
			YTimestamp configurationDate, boolean ignoreCustomerEntitlements) throws ConfiguratorException;

	public String[] getFunctionNames(String catalogOrgCode)
			throws ConfiguratorException;

	public Vector getPublicFunctionNames(String catalogOrgCode)
			throws ConfiguratorException;

	public Vector getControlHandlers(String catalogOrgCode);

	/**
	 * Builds line items from the model and state; the list overload also hands the external input
	 * properties to the bom builder.
	 */
	public ILineItemContainer buildBom(IModelBean model, IState state, YTimestamp configurationDate)
			throws ConfiguratorException;

	public ILineItemContainer buildBom(IModelBean model, IState state, YTimestamp configurationDate, List<IStateEntry> externalInputProperties)
			throws ConfiguratorException;

	public ILineItemContainer buildBom(IModelBean model, IState state, String originalId,
			ILineItemContainer origBom, YTimestamp configurationDate) throws ConfiguratorException;

	public IState createNewState();

	public ILineItemContainer validate(IState state, ILineItemContainer config, ArrayList log,
			ArrayList retProps, String catalogOrgCode, YTimestamp configurationDate,
			boolean ignoreCustomerEntitlements) throws InvalidModelPathException,
			ConfiguratorException;

	public ILineItemContainer validate(IState state, ILineItemContainer config, ArrayList log,
			ArrayList retProps, String currency, String customerId,
			String enterpriseCode, String organizationCode, String catalogOrgCode, YTimestamp configurationDate,
			boolean ignoreCustomerEntitlements) throws InvalidModelPathException,
			ConfiguratorException;

	public ILineItemContainer validate(IState state, String configXml,
			ArrayList log, ArrayList retProps, String catalogOrgCode,
			YTimestamp configurationDate, boolean ignoreCustomerEntitlements);

	public ILineItemContainer validate(IState state, String configXml,
			ArrayList log, ArrayList retProps, String currency,
			String customerId, String enterpriseCode, String organizationCode, String catalogOrgCode,
			YTimestamp configurationDate, boolean ignoreCustomerEntitlements);

	public ILineItemContainer buildContainer(String modelName, String currency,
			String customerId, String enterpriseCode, String organizationCode, String catalogOrgCode,
			YTimestamp configurationDate, boolean ignoreCustomerEntitlements);

	/**
	 * Adds a pick of qty for the item named itemName. An unknown itemName adds nothing; a failing
	 * lookup throws ItemNotFoundException.
	 */
	public void addPick(Map picks, IPresModelBean model, String itemName,
			int qty) throws ItemNotFoundException;

	public ArrayList getTotalAuxPrice();

	public ArrayList getFilteredProperties(IState state, Map propertyNames);

	public void fillPricesClearFlags(ILineItemContainer oldBOM,
			ILineItemContainer newBOM);
}
