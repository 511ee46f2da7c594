/*
 * Prices configured items for a tenant by calling the getItemPrice XAPI, and checks currencies
 * through getCurrencyList. getItemPrices builds an ItemPrice request from the input items, adds a
 * fixed output template and sends both through invokeAPI. It then maps each returned LineItem back
 * to a PriceItem along with its additional line prices. The endpoint, credentials and organization
 * code come from the tenant's properties, which are read on every call using keys that embed the
 * tenant id.
 */
package com.ibm.configurator.sterling.pricing.adapter.impl;

import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.pricing.adapter.AdditionalLinePrice;
import com.ibm.configurator.pricing.adapter.PriceItem;
import com.ibm.configurator.pricing.adapter.PricingAdapter;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.sterling.adapter.utils.XAPIConstants;
import com.ibm.configurator.sterling.adapter.utils.XAPIHelper;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XAPIPricingAdapter implements PricingAdapter {

	/**
	 * Each input item becomes one LineItem whose LineID is the item's path. prepareItemPrices
	 * copies LineID back into the path, which is how a priced line is matched to its source.
	 * pricingDate and each quantity must be non-null, since getTime and toString are called on
	 * them.
	 */
	protected String createGetItemPriceAPIInput(List<PriceItem> inpPriceItem,
			String orgCode, String localeCode, Timestamp pricingDate,
			String currency, String customerId, String buyerUserId, Map<String, String> extraParams) {
		YFCDocument inDoc = YFCDocument.createDocument("ItemPrice");
		YFCElement apiElement = inDoc.getDocumentElement();
		apiElement.setAttribute("Currency", currency);
		apiElement.setAttribute("CustomerID", customerId);
		apiElement.setAttribute("BuyerUserId", buyerUserId);
		apiElement.setAttribute("OrganizationCode", orgCode);

		apiElement.setDateTimeAttribute("PricingDate", YDate.newDate(pricingDate.getTime()));

		YFCElement lineItemsElement = apiElement.createChild("LineItems");
		Iterator<PriceItem> iter = inpPriceItem.iterator();
		while (iter.hasNext()) {
			PriceItem pi = iter.next();

			YFCElement lineItemElement = lineItemsElement.createChild("LineItem");
			lineItemElement.setAttribute("ItemID", pi.getSku());
			lineItemElement.setAttribute("Quantity", pi.getQuantity().toString());
			lineItemElement.setAttribute("UnitOfMeasure", pi.getUom());
			lineItemElement.setAttribute("LineID", pi.getPath());
			lineItemsElement.appendChild(lineItemElement);
		}
		return apiElement.getString();
	}

	/**
	 * Reads the url, username and password for the tenant; for a tenant id of acme, the url key
	 * becomes cnfg.acme.pricing.provider.url. If any of the three is null or blank, no request is
	 * made and null is returned.
	 */
	private Document invokeAPI(String api, String apiInput,
			String apiTemplate, String localeCode, String tenantId) throws Exception {
		Document apiOutput = null;
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		// replaceFirst treats tenantId as a regex replacement string, so a $ or a backslash in it
		// is not copied literally.
		String url = props.getProperty("cnfg.TENANTID.pricing.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.pricing.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.pricing.provider.password".replaceFirst("TENANTID", tenantId));
		if (url != null && url.trim().length()>0 && uname != null && uname.trim().length()>0 && passwd != null && passwd.trim().length()>0) {
			apiOutput = XAPIHelper.invokeAPI(
							url,
							api,
							apiInput,
							apiTemplate,
							localeCode, uname, passwd);
		}
		return apiOutput;
	}
	
	private String getOrgCode(String tenantId) {
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.pricing.provider.orgcode".replaceFirst("TENANTID", tenantId));
		return orgCode;
	}

	/**
	 * A null input list returns null without making a request. An empty list still sends a
	 * request, one with no LineItem elements.
	 */
	@Override
	public List<PriceItem> getItemPrices(List<PriceItem> inpPriceItem,
			String tenantId, String localeCode, 
			Timestamp pricingDate, String currency, String customerId, String buyerUserId, Map<String, String> extraParams) throws Exception {

		List<PriceItem> priceItems = null;
		if (inpPriceItem != null) {
			String apiInput = createGetItemPriceAPIInput(inpPriceItem, getOrgCode(tenantId),
					localeCode, pricingDate, currency, customerId, buyerUserId, extraParams);
			String apiTemplate = createGetItemPriceAPIInputTemplate();
			priceItems = prepareItemPrices(invokeAPI(
					XAPIConstants.GET_ITEM_PRICE_API, apiInput, apiTemplate,
					localeCode, tenantId));
		}
		return priceItems;
	}

	/**
	 * Builds one AdditionalLinePrice per element, in order, and takes the price from LineTotal.
	 * The two flags are true only for Y in either letter case, so a missing attribute gives false.
	 * A null list yields null, and an empty one yields an empty list.
	 */
	protected List<AdditionalLinePrice> getAdditionalLinePrices(
			NodeList lineItemList, PriceItem p) {
		List<AdditionalLinePrice> addnlPrices = null;
		if (lineItemList != null) {
			addnlPrices = new ArrayList<AdditionalLinePrice>();
			for (int i = 0; i < lineItemList.getLength(); i++) {
				Element addnlPriceElement = (Element) lineItemList.item(i);
				AdditionalLinePrice alp = (AdditionalLinePrice) OMWrapper
						.getObject(AdditionalLinePrice.class);
				alp.setPriceForInfo("Y".equalsIgnoreCase(addnlPriceElement
						.getAttribute("IsPriceTypeForInformationOnly")));
				alp.setPrice(Utils.doublefromString(addnlPriceElement
						.getAttribute("LineTotal")));
				alp.setPriceLocked("Y".equalsIgnoreCase(addnlPriceElement
						.getAttribute("IsPriceLocked")));
				alp.setPriceTypeName(addnlPriceElement
						.getAttribute("PriceTypeName"));
				alp.setReccurringType(addnlPriceElement.getAttribute("RecurringType"));
				addnlPrices.add(alp);
			}
		}
		return addnlPrices;
	}

	/**
	 * Reads every LineItem element in the reply, at any depth and in document order, into a new
	 * PriceItem from OMWrapper. LinePrice is parsed only when it is not void and otherwise stays
	 * null, while quantity, unit price and extended price are always parsed. BigDecimal.valueOf
	 * unboxes the extended price, so ExtendedPrice must parse to a non-null value.
	 */
	protected List<PriceItem> prepareItemPrices(Document apiOutput) {
		List<PriceItem> priceItemList = new ArrayList<PriceItem>();
		NodeList itemList = apiOutput.getElementsByTagName("LineItem");
		if (itemList != null) {
			for (int i = 0; i < itemList.getLength(); i++) {
				Element lineItemElement = (Element) itemList.item(i);
				String lineId = lineItemElement.getAttribute("LineID");
				String itemId = lineItemElement.getAttribute("ItemID");
				String uom = lineItemElement.getAttribute("UnitOfMeasure");
				Double qty = Utils.doublefromString(lineItemElement.getAttribute("Quantity"));
				Double linePrice = null;
				if (!Utils.isVoid(lineItemElement.getAttribute("LinePrice"))) 
					linePrice = Utils.doublefromString(lineItemElement.getAttribute("LinePrice"));
				Double extendedPrice = Utils.doublefromString(lineItemElement.getAttribute("ExtendedPrice"));
				Double unitPrice = Utils.doublefromString(lineItemElement.getAttribute("UnitPrice"));

				PriceItem p = (PriceItem) OMWrapper.getObject(PriceItem.class);
				p.setPath(lineId);
				p.setSku(itemId);
				p.setUom(uom);
				p.setQuantity(qty);
				// BigDecimal.valueOf(double) uses the double's shortest decimal form, so 0.1
				// stays 0.1.
				p.setPrice(BigDecimal.valueOf(extendedPrice));
				p.setUnitPrice(unitPrice);
				p.setLinePrice(linePrice);
				p.setAdditionalLinePrices(getAdditionalLinePrices(lineItemElement.getElementsByTagName("AdditionalLinePrice"), p));
				priceItemList.add(p);
			}
		}
		return priceItemList;
	}

	/**
	 * Sent as TemplateData. It lists the elements and attributes requested in the reply, including
	 * the LineItem and AdditionalLinePrice fields read by prepareItemPrices and
	 * getAdditionalLinePrices.
	 */
	protected String createGetItemPriceAPIInputTemplate() {
		String templ = "<ItemPrice Currency=''><LineItems><LineItem ItemID='' UnitOfMeasure='' LineID='' LinePrice='' Quantity='' UnitPrice='' ExtendedPrice=''><AdditionalLinePrices><AdditionalLinePrice PriceTypeName='' IsPriceLocked='' RecurringType='' IsPriceTypeForInformationOnly='' Price='' LineAdjustment='' LineTotal=''></AdditionalLinePrice></AdditionalLinePrices></LineItem></LineItems></ItemPrice>";
		return templ;
	}

	/**
	 * Fetches the full currency list with an empty Currency input and no locale, then checks
	 * membership locally.
	 */
	@Override
	public boolean validateCurrency(String currency, String tenantId)
			throws Exception {
		boolean valid = false;
		String apiInput = getValidateCurrencyAPIInput();
		String apiTemplate = getValidateCurrencyAPIInputTemplate();
		valid = validateCurrency(
				invokeAPI(XAPIConstants.GET_CURRENCY_LIST_API,
						apiInput, apiTemplate, null, tenantId), currency);
		return valid;
	}

	/**
	 * The match is exact and case-sensitive on each Currency element's Currency attribute, and
	 * stops at the first hit. A null currency never matches, so false is returned; likewise, usd
	 * does not match USD.
	 */
	private boolean validateCurrency(Document apiOutput, String currency) {
		boolean valid = false;
		NodeList itemList = apiOutput.getElementsByTagName("Currency");
		if (itemList != null) {
			for (int i = 0; i < itemList.getLength(); i++) {
				Element lineItemElement = (Element) itemList.item(i);
				String currencyOut = lineItemElement.getAttribute("Currency");
				if (currencyOut.equals(currency)) {
					valid = true;
					break;
				}
			}
		}
		return valid;
	}

	private String getValidateCurrencyAPIInput() {
		return "<Currency />";
	}

	private String getValidateCurrencyAPIInputTemplate() {
		return "<CurrencyList><Currency Currency=\"\"/></CurrencyList>";
	}

}
