/*
 * Adapts the configurator's catalog operations to a remote XML API. Each public method reads the
 * tenant's catalog provider org code, URL, user name and password from tenant properties, builds
 * an XML input document, calls XAPIHelper.invokeAPI, and turns the returned DOM into maps, key
 * lists or CatalogItem objects. The remote call is made only when URL, user name and password are
 * all non-blank. Otherwise each method returns its empty, null or false default without contacting
 * the server. Browsing takes two round trips in a fixed order: getProductCategoryAndProduct first
 * fetches the category domain keys, then sends a multiApi request that combines getCategoryList
 * and getItemList filtered by those domains. No state is kept between calls, and every request
 * builds its own documents.
 */
package com.ibm.configurator.sterling.catalog.adapter.impl;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.catalog.adapter.CatalogAdapter;
import com.ibm.configurator.catalog.adapter.CatalogItem;
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.sterling.adapter.utils.XAPIHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDateUtils;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * @see com.ibm.configurator.catalog.adapter.CatalogAdapter
 * 
 */
public class XAPICatalogAdapter implements CatalogAdapter {

	/**
	 * Returns a map from "ItemID:UnitOfMeasure" to an entitlement flag for the requested SKUs.
	 * Property keys are built by replacing the TENANTID placeholder, so tenant "T1" reads
	 * "cnfg.T1.catalog.provider.orgcode". entitlementDate must be non-null, because it is
	 * converted with getTime while the input is built. When any credential is blank, the empty map
	 * is returned and no SKU appears in it at all.
	 */
	@Override
	public Map<String, Boolean> getEntitlements(List<String> skuList, String tenantId, String localeCode, Timestamp entitlementDate, String customerId, String buyerUserId, boolean ignoreCustomerEntitlments, Map<String, String> extraParams) throws Exception {
		HashMap<String, Boolean> entitlementMap = new HashMap<String, Boolean>();

		// Properties are loaded on every call. A missing entry reads as null, which the credential
		// guard below treats the same as blank.
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));

		String apiInput = createGetEntitlementAPIInput(skuList, orgCode, localeCode, entitlementDate, customerId, buyerUserId, ignoreCustomerEntitlments);
		String apiTemplate = createGetEntitlementAPIInputTemplate();

		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));

		if ((url != null) && (url.trim().length() > 0) && (uname != null) && (uname.trim().length() > 0) && (passwd != null) && (passwd.trim().length() > 0)) {
			// The getItemListForOrdering input already sets DisplayLocalizedFieldInLocale to this
			// same localeCode. The browse queries further down use a fixed English locale instead.
			Document apiOutput = XAPIHelper.invokeAPI(url, "getItemListForOrdering", apiInput, apiTemplate, localeCode, uname, passwd);

			// The empty map created at the start is replaced, so only items present in the
			// response become keys.
			entitlementMap = prepareEntitlementMap(apiOutput, entitlementDate);
		}
		return entitlementMap;
	}

	/**
	 * Walks every Item element in the response and records one flag per ItemID:UnitOfMeasure key.
	 * Only the first Item for a key decides its flag, because later duplicates fail the null
	 * check. An item whose PrimaryInformation lacks either effective date counts as entitled. An
	 * item with both dates is judged by the date comparison. An item without PrimaryInformation is
	 * marked false.
	 */
	private HashMap<String, Boolean> prepareEntitlementMap(Document apiOutput, Timestamp configDate) {

		HashMap<String, Boolean> entitlementMap = new HashMap<String, Boolean>();

		// getElementsByTagName searches the whole document and matches the exact tag name, so
		// ChildItem or other differently named elements are not included.
		NodeList itemList = apiOutput.getElementsByTagName("Item");

		if (itemList != null) {

			for (int i = 0; i < itemList.getLength(); i++) {
				Element itemElement = (Element) itemList.item(i);

				String itemId = itemElement.getAttribute("ItemID");
				String uom = itemElement.getAttribute("UnitOfMeasure");

					YDate startDate = null;
					YDate endDate = null;
					// configDate must be non-null; it is converted again for each item.
					YDate cDate = YDate.newDate(configDate.getTime());

					// Items with an empty ItemID are ignored and never appear in the map.
					if ((itemId != null) && (itemId.length() > 0)) {
						// ItemID "ABC" with UnitOfMeasure "EACH" gives key "ABC:EACH". A missing
						// UnitOfMeasure attribute reads as "" under DOM getAttribute, giving
						// "ABC:".
						String key = itemId + ":" + uom;

						if (entitlementMap.get(key) == null) {
						Element childElem = null;

						try {
							childElem = Utils.getChildElement(itemElement, "PrimaryInformation");

							if (childElem != null) {

								String startDateStr = childElem.getAttribute("EffectiveStartDate");
								String endDateStr = childElem.getAttribute("EffectiveEndDate");
									// If either date is void, the item is treated as open-ended
									// and marked true. The continue skips the range test, which
									// would otherwise run with null dates.
									if (YFCObject.isVoid(startDateStr) || YFCObject.isVoid(endDateStr)) {
										entitlementMap.put(key, new Boolean(true));
										continue;
									} else {
										startDate = YDate.newDate(startDateStr);
										endDate = YDate.newDate(endDateStr);
									}

									// cDate is compared against endDate with LTE and against
									// startDate with GTE. Only when both return true is the key
									// marked true; otherwise it is marked false.
									if (YFCDateUtils.LTE(cDate, endDate, false) && YFCDateUtils.GTE((cDate),startDate,false)) {
										entitlementMap.put(key, new Boolean(true));
									} else {
										entitlementMap.put(key, new Boolean(false));
									}
								} else {
									entitlementMap.put(key, new Boolean(false));
								}
							} catch (Exception e) {
								// An exception while reading or parsing the dates is printed and
								// swallowed. The key stays absent, so a later Item with the same
								// key can still set it.
								e.printStackTrace();
							}

						}
					}
			}
		}
		return entitlementMap;
	}

	/**
	 * Output template that limits the response to ItemID, UnitOfMeasure, and the
	 * PrimaryInformation dates and descriptions that prepareEntitlementMap reads.
	 */
	private String createGetEntitlementAPIInputTemplate() {
		String template = "<ItemList CallingOrganizationCode='' ><Item ItemID='' UnitOfMeasure=''><PrimaryInformation EffectiveEndDate='' EffectiveStartDate='' ExtendedDescription='' ShortDescription='' "
				+ "/></Item></ItemList>";
		return template;
	}

	/**
	 * Builds the getItemListForOrdering input as a string. It has one Item root carrying the org
	 * code, locale and dates, an optional CustomerInformation child, and a ComplexQuery whose Or
	 * holds one Exp per SKU. For example, SKUs ["A","B"] produce two Exp elements, Name="ItemID"
	 * Value="A" and Name="ItemID" Value="B". An empty list leaves the Or element without Exp
	 * children.
	 */
	private String createGetEntitlementAPIInput(List<String> skuList, String orgCode, String localeCode, Timestamp entitlementDate, String userId, String buyerUserId, boolean ignoreCustomerEntitlments) {

		YFCDocument inDoc = YFCDocument.createDocument("Item");
		YFCElement itemElem = inDoc.getDocumentElement();
		itemElem.setAttribute("CallingOrganizationCode", orgCode);
		itemElem.setAttribute("DisplayLocalizedFieldInLocale", localeCode);
		itemElem.setAttribute("IgnoreInvalidItems", "N");
		// IsForOrdering is "Y" unless customer entitlements are to be ignored.
		itemElem.setAttribute("IsForOrdering", (ignoreCustomerEntitlments ? "N" : "Y"));
		// The same timestamp feeds EntitlementDate as a date and PricingDate as a date-time.
		itemElem.setDateAttribute("EntitlementDate", YDate.newDate(entitlementDate.getTime()));
		itemElem.setDateTimeAttribute("PricingDate", YDate.newDate(entitlementDate.getTime()));

		// CustomerInformation is added only when at least one id is non-void. Each attribute is
		// then set only when its own id is non-void.
		if (!YFCObject.isVoid(userId) || !YFCObject.isVoid(buyerUserId)) {
			YFCElement customerInfoElem = itemElem.createChild("CustomerInformation");
			if (!YFCObject.isVoid(userId))
				customerInfoElem.setAttribute("CustomerID", userId);
			if (!YFCObject.isVoid(buyerUserId))
				customerInfoElem.setAttribute("BuyerUserId", buyerUserId);
		}

		YFCElement complexQueryElem = itemElem.createChild("ComplexQuery");
		YFCElement nodeORNodeElem = complexQueryElem.createChild("Or");
		itemElem.appendChild(complexQueryElem);
		complexQueryElem.appendChild(nodeORNodeElem);

		Iterator<String> skuIter = skuList.iterator();
		while (skuIter.hasNext()) {
			String sku = skuIter.next();

			YFCElement expressionElem = nodeORNodeElem.createChild("Exp");
			expressionElem.setAttribute("Name", "ItemID");
			expressionElem.setAttribute("Value", sku);

		}

		return itemElem.getString();

	}

	/**
	 * Fetches the CategoryDomainKey of every non-classification category domain for the tenant's
	 * org, wrapped in a multiApi request. Returns null when credentials are blank. Otherwise it
	 * returns a list, possibly empty, in document order.
	 */
	@Override
	public List<String> getCategoryDomainList(String tenantId) throws Exception {

		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));

		DocumentBuilder oDocBuilder = DocumentBuilderFactory
				.newInstance().newDocumentBuilder();
		Document inDoc = oDocBuilder.newDocument();

		Element multiApiElem = inDoc.createElement("MultiApi");
		inDoc.appendChild(multiApiElem);

		Element apiElem = inDoc.createElement("API");
		multiApiElem.appendChild(apiElem);
		apiElem.setAttribute("Name", "getCategoryDomainList");

		Element apiInputElem = inDoc.createElement("Input");
		apiElem.appendChild(apiInputElem);

		Element categoryDomElem = inDoc.createElement("CategoryDomainList");
		apiInputElem.appendChild(categoryDomElem);
		categoryDomElem.setAttribute("CallingOrganizationCode", orgCode);
		categoryDomElem.setAttribute("IsClassification", "N");

		// The template is parsed on its own, imported into the API element of the request, and
		// also passed separately to invokeAPI.
		Document templateDoc = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(
						new InputSource(new StringReader(

						"<Template><CategoryDomainList><CategoryDomain CategoryDomainKey=\"\" /></CategoryDomainList></Template>")));

		// importNode with deep=true copies the template tree into inDoc. Nodes owned by another
		// Document cannot be appended directly, because DOM raises WRONG_DOCUMENT_ERR.
		Node templateElem = inDoc.importNode(templateDoc.getDocumentElement(),
				true);

		apiElem.appendChild(templateElem);

		Document apiOutput = null;
		if ((url != null) && (url.trim().length() > 0) && (uname != null) && (uname.trim().length() > 0) && (passwd != null) && (passwd.trim().length() > 0)) {
			apiOutput = XAPIHelper.invokeAPI(url, "multiApi", inDoc, templateDoc, null, uname, passwd);
		}

		List<String> categoryDomainList = null;
		if (apiOutput != null) {
			// Every CategoryDomain element in the response is taken. One without the attribute
			// contributes "".
			NodeList nodeElemList = apiOutput.getDocumentElement()
					.getElementsByTagName("CategoryDomain");

			categoryDomainList = new ArrayList<String>(nodeElemList.getLength());

			for (int i = 0; i < nodeElemList.getLength(); i++) {
				Element categoryElem = (Element) nodeElemList.item(i);
				String categoryDomainKey = categoryElem
						.getAttribute("CategoryDomainKey");
				categoryDomainList.add(categoryDomainKey);
			}
		}

		return categoryDomainList;
	}

	/**
	 * Returns the categories and products directly under one category. When categoryPath is null,
	 * the key may carry "parentKey:path" and is split at its first colon. Returns null when the
	 * domain list is null or empty, and that also covers the case of blank credentials.
	 */
	@Override
	public List<CatalogItem> getProductCategoryAndProduct(String key, String parentCategoryKey, String categoryPath, String tenantId) throws Exception {

		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));

		// Key "K1:/Root/Sub" yields parentCategoryKey "K1" and categoryPath "/Root/Sub". A key
		// without a colon, or one starting with a colon (index 0), leaves both arguments
		// unchanged.
		if (categoryPath == null && key != null) {
			int i = key.indexOf(":");
			if (i > 0) {
				categoryPath = key.substring(i + 1);
				parentCategoryKey = key.substring(0, i);
			}
		}

		// This call must come first, because the category query below filters on the domain keys
		// it returns.
		List<String> categoryDomainList = getCategoryDomainList(tenantId);

		if (categoryDomainList != null && categoryDomainList.size() > 0) {

			Document inDoc = getProductCategoryAndProductAPIInput(parentCategoryKey, categoryPath, categoryDomainList, orgCode);
			Document outDoc = null;

			if ((url != null) && (url.trim().length() > 0) && (uname != null) && (uname.trim().length() > 0) && (passwd != null) && (passwd.trim().length() > 0)) {

				outDoc = XAPIHelper.invokeAPI(url, "multiApi", inDoc, null, null, uname, passwd);
			}

			return extractProductCategoryAndProductAPIOutput(outDoc);
		}
		return null;
	}

	/**
	 * Builds a two-API multiApi request, each API with its own output template. The first is
	 * getCategoryList, for categories under parentCategoryKey restricted to the given domains. The
	 * second is getItemList, for published items under categoryPath.
	 */
	private Document getProductCategoryAndProductAPIInput(
			String parentCategoryKey, String categoryPath,
			List<String> categoryDomainList, String orgId) throws Exception {

		// API - getCategoryList
		DocumentBuilder oDocBuilder = DocumentBuilderFactory
				.newInstance().newDocumentBuilder();
		Document inDoc = oDocBuilder.newDocument();

		Element multiApiElem = inDoc.createElement("MultiApi");
		inDoc.appendChild(multiApiElem);

		Element apiElem = inDoc.createElement("API");
		multiApiElem.appendChild(apiElem);
		apiElem.setAttribute("Name", "getCategoryList");

		Element apiInputElem = inDoc.createElement("Input");
		apiElem.appendChild(apiInputElem);

		Element categoryElem = inDoc.createElement("Category");
		categoryElem.setAttribute("CallingOrganizationCode", orgId);
		// Localized fields are requested in English
		Locale currLocale = Locale.ENGLISH;
		// Locale.ENGLISH carries an empty country, so localeCode is "en_".
		String localeCode = currLocale.getLanguage() + "_" + currLocale.getCountry();
		categoryElem.setAttribute("DisplayLocalizedFieldInLocale", localeCode);
		// A null parent key selects categories whose ParentCategoryKey is void, through the VOID
		// query type, instead of matching a given key.
		if (parentCategoryKey == null) {
			categoryElem.setAttribute("ParentCategoryKeyQryType", "VOID");
		} else {
			categoryElem.setAttribute("ParentCategoryKey", parentCategoryKey);
		}

		apiInputElem.appendChild(categoryElem);

		Element cmplxQryElem = inDoc.createElement("ComplexQuery");
		categoryElem.appendChild(cmplxQryElem);

		Element orElem = inDoc.createElement("Or");
		cmplxQryElem.appendChild(orElem);

		// There is one Exp per domain key inside Or, so a category in any listed domain qualifies.
		// Domains "D1" and "D2" give two Exp elements.
		Iterator<String> iter = categoryDomainList.iterator();
		while (iter.hasNext()) {
			Element expElem = inDoc.createElement("Exp");
			expElem.setAttribute("Name", "CategoryDomainKey");
			expElem.setAttribute("Value", iter.next());
			orElem.appendChild(expElem);
		}

		Document templateDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
						new InputSource(new StringReader("<Template><CategoryList>"
										+ "<Category CategoryDomainKey=\"\" CategoryID=\"\" CategoryKey=\"\" CategoryPath=\"\" Description=\"\" OrganizationCode=\"\" ParentCategoryKey=\"\" ShortDescription=\"\" />"
										+ "</CategoryList></Template>")));

		Node templateElem = inDoc.importNode(templateDoc.getDocumentElement(),
				true);

		apiElem.appendChild(templateElem);

		// API - getItemList
		Element api2Elem = inDoc.createElement("API");
		multiApiElem.appendChild(api2Elem);
		api2Elem.setAttribute("Name", "getItemList");

		Element api2InputElem = inDoc.createElement("Input");
		api2Elem.appendChild(api2InputElem);

		Element itemElem = inDoc.createElement("Item");
		itemElem.setAttribute("CallingOrganizationCode", orgId);
		itemElem.setAttribute("DisplayLocalizedFieldInLocale", localeCode);
		itemElem.setAttribute("GetUnpublishedItems", "N");

		Element categoryFilterElem = inDoc.createElement("CategoryFilter");
		categoryFilterElem.setAttribute("CategoryPath", categoryPath);

		api2InputElem.appendChild(itemElem);
		itemElem.appendChild(categoryFilterElem);

		// The template requests the PrimaryInformation flags and each ChildItem's ItemKey.
		// extractItemDetails uses those keys to link children to their parents.
		Document template2Doc = DocumentBuilderFactory
				.newInstance()
				.newDocumentBuilder()
				.parse(
						new InputSource(
								new StringReader(
										"<Template><ItemList CallingOrganizationCode=\"\" >"
												+ "<Item ItemID=\"\" ItemKey=\"\" UnitOfMeasure=\"\"><PrimaryInformation ExtendedDescription=\"\" ShortDescription=\"\" KitCode=\"\" IsModelItem=\"\" IsConfigurable=\"\" /><ChildItemList><ChildItem ItemGroupCode=\"\" ItemID=\"\" ItemKey=\"\" OrganizationCode=\"\" UnitOfMeasure=\"\"/>"
												+ "</ChildItemList></Item></ItemList></Template>")));
		Node template2Elem = inDoc.importNode(
				template2Doc.getDocumentElement(), true);
		api2Elem.appendChild(template2Elem);

		return inDoc;

	}

	/**
	 * Converts the multiApi response into one flat list, with all category entries first and then
	 * all product entries.
	 */
	private List<CatalogItem> extractProductCategoryAndProductAPIOutput(
			Document outDoc) throws ICCException {
		ConfiguratorLogger.entryTrace(this.getClass(),
				"extractProductCategoryAndProductAPIOutput",
				new Object[] { outDoc });
		List<CatalogItem> pe = new ArrayList<CatalogItem>();

		// get category list from the output xml
		extractCategoryDetails(pe, outDoc);

		// get list of all products under the selected category
		extractItemDetails(pe, outDoc);

		ConfiguratorLogger.exitTrace(this.getClass(),
				"extractProductAPIOutput", pe);
		return pe;
	}

	/**
	 * Like the combined extraction, but only product entries are produced. getProducts uses this.
	 */
	private List<CatalogItem> extractProductAPIOutput(Document outDoc)
			throws ICCException {
		ConfiguratorLogger.entryTrace(this.getClass(),
				"extractProductAPIOutput", new Object[] { outDoc });
		List<CatalogItem> pe = new ArrayList<CatalogItem>();

		// get list of all products from the output xml
		extractItemDetails(pe, outDoc);

		ConfiguratorLogger.exitTrace(this.getClass(),
				"extractProductAPIOutput", pe);
		return pe;
	}

	/**
	 * Creates one CatalogItem per Category element anywhere in the response, copying its
	 * attributes. Missing attributes come through as "".
	 */
	private void extractCategoryDetails(List<CatalogItem> pe, Document outDoc)
			throws ICCException {

		NodeList nodeElemList = outDoc.getDocumentElement().getElementsByTagName(
				"Category");

		for (int i = 0; i < nodeElemList.getLength(); i++) {
			Element categoryElem = (Element) nodeElemList.item(i);

			// set category details
			String categoryDomainKey = categoryElem
					.getAttribute("CategoryDomainKey");
			String categoryID = categoryElem.getAttribute("CategoryID");
			String categoryKey = categoryElem.getAttribute("CategoryKey");
			String categoryPath = categoryElem.getAttribute("CategoryPath");
			String description = categoryElem.getAttribute("Description");
			String organizationCode = categoryElem
					.getAttribute("OrganizationCode");
			String parentCategoryKey = categoryElem
					.getAttribute("ParentCategoryKey");
			String shortDescription = categoryElem
					.getAttribute("ShortDescription");

			CatalogItem pc = (CatalogItem) OMWrapper.getObject(CatalogItem.class);

			pc.setCategoryDomainKey(categoryDomainKey);
			pc.setCategoryID(categoryID);
			pc.setCategoryKey(categoryKey);
			pc.setCategoryPath(categoryPath);
			pc.setDescription(description);
			pc.setOrganizationCode(organizationCode);
			pc.setParentCategoryKey(parentCategoryKey);
			pc.setShortDescription(shortDescription);
			// 1 marks a category entry
			pc.setType(1);

			pe.add(pc);
		}

	}

	/**
	 * Creates one product per Item element, reading PrimaryInformation fields and ChildItem keys
	 * from its direct children. It then links children to parents and appends every product to pe.
	 * Products are keyed by ItemKey, so an ItemKey seen twice keeps only the last one. The order
	 * appended follows HashMap iteration, not the response.
	 */
	private void extractItemDetails(List<CatalogItem> pe, Document outDoc)
			throws ICCException {

		Map<String, ArrayList<String>> childMap = new HashMap<String, ArrayList<String>>();
		Map<String, CatalogItem> itemMap = new HashMap<String, CatalogItem>();

		String name = null;
		String description = null;
		String kitCode = null;
		String isModelItem = null;
		String isConfigurable = null;
		ArrayList<String> childKeysList = null;

		// Exact tag matching means ChildItem elements are not picked up here; only Item elements
		// become products.
		NodeList nodeElemList = outDoc.getDocumentElement().getElementsByTagName(
				"Item");

		for (int i = 0; i < nodeElemList.getLength(); i++) {

			Element itemElem = (Element) nodeElemList.item(i);

			String itemId = itemElem.getAttribute("ItemID");
			String uom = itemElem.getAttribute("UnitOfMeasure");
			String itemKey = itemElem.getAttribute("ItemKey");

			NodeList childnodes = itemElem.getChildNodes();

			// Extract the child nodes
			// Primary Information and child item list
			for (int j = 0; j < childnodes.getLength(); j++) {
				Node childNode = childnodes.item(j);

				if (childNode instanceof Element) {
					Element childElem = (Element) childNode;
					if ("PrimaryInformation".equals(childElem.getTagName())) {
						name = childElem.getAttribute("ShortDescription");
						description = childElem.getAttribute("ExtendedDescription");
						kitCode = childElem.getAttribute("KitCode");
						isModelItem = childElem.getAttribute("IsModelItem");
						isConfigurable = childElem.getAttribute("IsConfigurable");
					}

					if ("ChildItemList".equals(childElem.getTagName())) {
						childKeysList = new ArrayList<String>();
						NodeList childItemElemList = childElem
								.getElementsByTagName("ChildItem");
						for (int k = 0; k < childItemElemList.getLength(); k++) {
							Element childItemElem = (Element) childItemElemList
									.item(k);
							String childKey = childItemElem.getAttribute("ItemKey");
							if (childKey != null)
								childKeysList.add(childKey);
						}
					}
				}
			}

			CatalogItem p = (CatalogItem) OMWrapper.getObject(CatalogItem.class);
			// 2 marks a product entry
			p.setType(2);
			p.setSku(itemId);
			p.setName(name);
			p.setDescription(description);
			p.setUOM(uom);
			p.setIsConfigurable(isConfigurable);
			p.setKitCode(kitCode);
			p.setIsModelItem(isModelItem);
			p.setItemKey(itemKey);
			// Only parents with at least one child key are entered in childMap.
			if (childKeysList != null && childKeysList.size() > 0)
				childMap.put(itemKey, childKeysList);

			itemMap.put(itemKey, p);

		}

		// Map the children in the list
		mapItemHierarchy(childMap, itemMap);

		Iterator<CatalogItem> iter = itemMap.values().iterator();
		while (iter.hasNext()) {
			pe.add(iter.next());
		}

	}

	/**
	 * For each parent ItemKey in childMap, sets parentProductId on every listed child that is
	 * itself in itemMap. Child keys not returned as Items are skipped. For example, if parent P
	 * lists C1 and C2 but only C1 came back, only C1 gets parentProductId "P". The value is the
	 * parent's ItemKey, not its SKU. A child listed under two parents keeps whichever parent is
	 * visited last in HashMap order.
	 */
	private void mapItemHierarchy(Map<String, ArrayList<String>> childMap,
			Map<String, CatalogItem> itemMap) {
		Iterator<String> iter = childMap.keySet().iterator();
		while (iter.hasNext()) {
			String parentKey = iter.next();

			ArrayList<String> childkeys = null;
			if ((childkeys = childMap.get(parentKey)) != null
					&& childkeys.size() > 0) {
				for (int a = 0; a < childkeys.size(); a++) {
					String childKey = childkeys.get(a);
					CatalogItem childItem = itemMap.get(childKey);
					if (childItem != null)
						childItem.setParentProductId(parentKey);
				}
			}
		}
	}

	/**
	 * Looks up the item by exact SKU (null searchType) and returns its ChildItem entries as
	 * products. Returns an empty list when credentials are blank. Otherwise it returns the child
	 * extraction's result, which is null when the response holds no ChildItem.
	 */
	@Override
	public List<CatalogItem> getChildProducts(String sku, String tenantId) throws Exception {
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));

		Document inDoc = getProductAPIInput(sku, null, orgCode);
		// The guard avoids serializing the request when debug is off.
		if(ConfiguratorLogger.isDebugEnabled(this.getClass())) {
			ConfiguratorLogger.debug(this.getClass(), "sku = "+sku, null);
			ConfiguratorLogger.debug(this.getClass(), "tenantId = "+tenantId, null);
			ConfiguratorLogger.debug(this.getClass(), "DOCXML = "+Utils.getXMLDocString(inDoc), null);
		}

		Document outDoc = null;
		if ((url != null) && (url.trim().length() > 0) && (uname != null) && (uname.trim().length() > 0) && (passwd != null) && (passwd.trim().length() > 0))
			outDoc = XAPIHelper.invokeAPI(url, "multiApi", inDoc, null, null, uname, passwd);

		if (outDoc == null)
			return new ArrayList<CatalogItem>();

		ConfiguratorLogger.debug(this.getClass(), "OutDoc = " + Utils.getXMLDocString(outDoc), null);

		return extractChildProductAPIOutput(outDoc);
	}

	/**
	 * Creates one product entry per ChildItem element, reading details from the PrimaryInformation
	 * child that the getProductAPIInput template requests under each ChildItem. The list is
	 * created on the first entry, so null is returned when there are none.
	 */
	private List<CatalogItem> extractChildProductAPIOutput(Document outDoc) {
		List<CatalogItem> itemList = null;
		String name = null;
		String description = null;
		String kitCode = null;
		String isModelItem = null;
		String isConfigurable = null;

		NodeList nodeElemList = outDoc.getDocumentElement().getElementsByTagName("ChildItem");
		for (int i = 0; i < nodeElemList.getLength(); i++) {
			Element itemElem = (Element) nodeElemList.item(i);
			String itemId = itemElem.getAttribute("ItemID");
			String uom = itemElem.getAttribute("UnitOfMeasure");
			String itemKey = itemElem.getAttribute("ItemKey");

			NodeList childnodes = itemElem.getChildNodes();
			for (int j = 0; j < childnodes.getLength(); j++) {
				Node childNode = childnodes.item(j);

				if (childNode instanceof Element) {
					Element childElem = (Element) childNode;
					if ("PrimaryInformation".equals(childElem.getTagName())) {
						name = childElem.getAttribute("ShortDescription");
						description = childElem.getAttribute("ExtendedDescription");
						kitCode = childElem.getAttribute("KitCode");
						isModelItem = childElem.getAttribute("IsModelItem");
						isConfigurable = childElem.getAttribute("IsConfigurable");
					}
				}
			}
			CatalogItem p = (CatalogItem) OMWrapper.getObject(CatalogItem.class);
			p.setType(2);
			p.setSku(itemId);
			p.setName(name);
			p.setDescription(name);
			p.setUOM(uom);
			p.setIsConfigurable(isConfigurable);
			p.setKitCode(kitCode);
			p.setIsModelItem(isModelItem);
			p.setItemKey(itemKey);
			if (itemList == null)
				itemList = new ArrayList<CatalogItem>();
			itemList.add(p);
		}
		return itemList;
	}

	/**
	 * Searches items by exact SKU, id pattern, description or name, depending on criteria. Returns
	 * the products with parent links set, or an empty list when credentials are blank.
	 */
	@Override
	public List<CatalogItem> getProducts(String sku, String criteria, String tenantId) throws Exception {
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));
		Document inDoc = getProductAPIInput(sku, criteria, orgCode);
		if(ConfiguratorLogger.isDebugEnabled(this.getClass())) {
			ConfiguratorLogger.debug(this.getClass(), "sku = "+sku, null);
			ConfiguratorLogger.debug(this.getClass(), "criteria = "+criteria, null);
			ConfiguratorLogger.debug(this.getClass(), "tenantId = "+tenantId, null);
			ConfiguratorLogger.debug(this.getClass(), "DOCXML = "+Utils.getXMLDocString(inDoc), null);
		}

		Document outDoc = null;
		if ((url != null) && (url.trim().length() > 0) && (uname != null) && (uname.trim().length() > 0) && (passwd != null) && (passwd.trim().length() > 0))
			outDoc = XAPIHelper.invokeAPI(url, "multiApi", inDoc, null, null, uname, passwd);

		if (outDoc == null)
			return new ArrayList<CatalogItem>();

		ConfiguratorLogger.debug(this.getClass(), "OutDoc = " + Utils.getXMLDocString(outDoc), null);
		return extractProductAPIOutput(outDoc);
	}

	/**
	 * Builds a multiApi request holding one getItemList call. A null searchType matches ItemID
	 * exactly, and "byId" matches ItemID with LIKE. "byDescription" and "byName" put a LIKE filter
	 * on PrimaryInformation Description or ShortDescription. Any other non-null value adds an
	 * empty PrimaryInformation element carrying no filter.
	 */
	private Document getProductAPIInput(String searchValue, String searchType, String orgCode) throws Exception {

		// API - getItemList
		DocumentBuilder oDocBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document inDoc = oDocBuilder.newDocument();
		Element multiApiElem = inDoc.createElement("MultiApi");
		inDoc.appendChild(multiApiElem);

		Element api2Elem = inDoc.createElement("API");
		multiApiElem.appendChild(api2Elem);
		api2Elem.setAttribute("Name", "getItemList");

		Element api2InputElem = inDoc.createElement("Input");
		api2Elem.appendChild(api2InputElem);

		Element itemElem = inDoc.createElement("Item");
		itemElem.setAttribute("CallingOrganizationCode", orgCode);

		// Localized fields are requested in English
		Locale currLocale = Locale.ENGLISH;
		String localeCode = currLocale.getLanguage() + "_" + currLocale.getCountry();
		itemElem.setAttribute("DisplayLocalizedFieldInLocale", localeCode);
		itemElem.setAttribute("GetUnpublishedItems", "N");

		// This null check must come first, because the later branches call equals on searchType.
		if (searchType == null) { // exact item id
			itemElem.setAttribute("ItemID", searchValue);
		} else if (searchType.equals("byId")) {
			itemElem.setAttribute("ItemID", searchValue);
			itemElem.setAttribute("ItemIDQryType", "LIKE");
		} else {
			Element primaryDescElem = inDoc.createElement("PrimaryInformation");
			if (searchType.equals("byDescription")) {
				primaryDescElem.setAttribute("Description", searchValue);
				primaryDescElem.setAttribute("DescriptionQryType", "LIKE");
			} else if (searchType.equals("byName")) {
				primaryDescElem.setAttribute("ShortDescription", searchValue);
				primaryDescElem.setAttribute("ShortDescriptionQryType", "LIKE");
			}
			itemElem.appendChild(primaryDescElem);
		}
		api2InputElem.appendChild(itemElem);

		// Unlike the browse template, this one also requests PrimaryInformation under each
		// ChildItem, which the child extraction reads.
		Document template2Doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader("<Template><ItemList CallingOrganizationCode=\"\" >"
						+ "<Item ItemID=\"\" ItemKey=\"\" UnitOfMeasure=\"\"><PrimaryInformation ExtendedDescription=\"\" ShortDescription=\"\" KitCode=\"\" IsModelItem=\"\" IsConfigurable=\"\" /><ChildItemList><ChildItem ItemGroupCode=\"\" ItemID=\"\" ItemKey=\"\" OrganizationCode=\"\" UnitOfMeasure=\"\">"
						+ "<PrimaryInformation ExtendedDescription=\"\" ShortDescription=\"\" KitCode=\"\" IsModelItem=\"\" IsConfigurable=\"\" /></ChildItem></ChildItemList></Item></ItemList></Template>")));
		Node template2Elem = inDoc.importNode(template2Doc.getDocumentElement(), true);
		api2Elem.appendChild(template2Elem);

		return inDoc;
	}

	/**
	 * Confirms that a customer exists in the tenant's org by calling getCustomerDetails and
	 * comparing the returned CustomerID. Returns false when credentials are blank. customerId must
	 * be non-null, because the comparison calls equals on it.
	 */
	@Override
	public boolean validateCustomer(String customerId, String tenantId) throws Exception {
		boolean valid = false;

		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));

		String apiInput = getValidateCustomerAPIInput(customerId, orgCode);
		String apiTemplate = getValidateCustomerAPIInputTemplate();

		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));

		if ((url != null) && (url.trim().length() > 0) && (uname != null) && (uname.trim().length() > 0) && (passwd != null) && (passwd.trim().length() > 0)) {
			Document apiOutput = XAPIHelper.invokeAPI(url, "getCustomerDetails", apiInput, apiTemplate, null, uname, passwd);

			valid = processGetCustomerDetailsOutput(apiOutput, customerId);
		}

		return valid;
	}

	/**
	 * Only the first Customer element is checked, and it passes when its CustomerID equals
	 * customerId exactly. An empty response makes item(0) return null, so the result is false.
	 */
	private boolean processGetCustomerDetailsOutput(Document apiOutput, String customerId) {
		boolean valid = false;

		NodeList itemList = apiOutput.getElementsByTagName("Customer");
		if (itemList != null) {
			Element itemElement = (Element) itemList.item(0);
			if (itemElement != null) {
				String custId = itemElement.getAttribute("CustomerID");
				if (customerId.equals(custId)) {
					valid = true;
				}
			}

		}
		return valid;
	}

	/**
	 * Limits the getCustomerDetails output to CustomerID and CustomerKey.
	 */
	private String getValidateCustomerAPIInputTemplate() {
		return "<Customer CustomerID=\"\" CustomerKey=\"\"></Customer>";
	}

	/**
	 * Both values are escaped before being placed inside double-quoted attributes, so an id such
	 * as a"b becomes CustomerID="a&quot;b". A null value is concatenated as the text "null".
	 */
	private String getValidateCustomerAPIInput(String customerId, String orgCode) throws Exception {
		String apiInpString = "<Customer CustomerID=\"" + escapeXmlAttribute(customerId) + "\" OrganizationCode=\"" + escapeXmlAttribute(orgCode) + "\"></Customer>";
		return apiInpString;
	}

	// Escapes a value for use inside a double-quoted XML attribute
	private static String escapeXmlAttribute(String value) {
		if (value == null)
			return null;
		// The ampersand is replaced first so the entities added afterward are not escaped a second
		// time. For example, "a&<" becomes "a&amp;&lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

}
