/*
 * Fetches product, category and child-product data from a catalog REST service and turns the JSON
 * arrays it returns into presentation objects for the current storefront. Each public method
 * resolves the organization code from the current storefront partner and builds a request URL from
 * the configured base URL, the current locale and a path template. It then runs a blocking GET
 * with a fresh HTTP client and hands the parsed array to the extract helpers. Those helpers pick
 * entries by their numeric "type" field and wrap them as product or category entities. No state is
 * kept between calls apart from the static constants.
 */
package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.apps.appUtils.OFUtil;
import com.selnolia.api.apps.visualModeler.IOFProduct;
import com.selnolia.api.apps.visualModeler.IOFProductCategory;
import com.selnolia.api.appservices.productService.PresentationEntity;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.hosting.StorefrontContext;
import com.selnolia.reference.appservices.productService.controller.EPOFProduct;
import com.selnolia.reference.appservices.productService.controller.EPOFProductCategory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class ConfiguratorAdapterUtil
{
	private static final Logger _log = Logger.getLogger(ProductInformation.class);


	/**
	 * Returns a map with keys "name", "description" and "uom" taken from the first element of the
	 * response array, or null when the organization code or sku is null, the array is empty, or
	 * any step throws.
	 */
	public static Map<String, String> getProductDetailsAsJSON( String sku )
	{
		Map<String, String> output = null;
		String orgCode = OFUtil.getPartnerID( StorefrontContext.getStorefrontContext().getCurrentStorefrontPartnerKey() );

		if ( orgCode != null && sku != null )
		{

			HttpClient client = new DefaultHttpClient();
			// The URL is built twice, once here and once for the log line; both calls read the
			// same preference and locale.
			HttpGet request = new HttpGet( getCatalogResourceURL( sku, "byId", orgCode ) );
			_log.info( "REST URL to get Product Resource " + getCatalogResourceURL( sku, "byId", orgCode ) );
			HttpResponse response = null;
			try
			{
				response = client.execute( request );
				// The body is decoded with the platform default charset, and lines are joined
				// without separators, which leaves a JSON value unchanged.
				BufferedReader rd = new BufferedReader( new InputStreamReader( response.getEntity().getContent() ) );

				StringBuffer jsonOutput = new StringBuffer();
				String line = "";
				while ( ( line = rd.readLine() ) != null )
				{
					jsonOutput.append( line );
				}

				// parse the JSON to extract product short and long description
				JSONArray jsonArray = (JSONArray) JSON.parse( jsonOutput.toString() );

				if ( jsonArray != null && jsonArray.size() > 0 )
				{
					// we expect only one product element ?
					JSONObject obj = (JSONObject) jsonArray.get( 0 );
					String prodName = (String) obj.get( "name" );
					String prodDesc = (String) obj.get( "description" );
					String uom = (String) obj.get( "uom" );
					output = new HashMap<String, String>();

					output.put( "name", prodName );
					output.put( "description", prodDesc );
					output.put( "uom", uom );
				}

				// The finally block still shuts the connection manager down before this value
				// reaches the caller.
				return output;

			}
			catch ( Exception ex )
			{
				_log.error( ex );
				ex.printStackTrace();

			}
			finally
			{
				client.getConnectionManager().shutdown();
			}
		}

		return output;

	}

	/**
	 * Unlike the single-argument overload, this returns a list that is never null: it is empty
	 * when the organization code or sku is missing, the request fails or no item entries match.
	 * The criteria value replaces the query name in the product template.
	 */
	@SuppressWarnings( "unchecked" )
	public static List<PresentationEntity> getProductDetailsAsJSON( String sku, String criteria )
	{

		String orgCode = OFUtil.getPartnerID( StorefrontContext.getStorefrontContext().getCurrentStorefrontPartnerKey() );
		// URL is computed only under the same condition as the block below, so the GET is never
		// built from a null URL.
		String URL = ( orgCode != null && sku != null ) ? getCatalogResourceURL( sku, criteria, orgCode ) : null;

		List<PresentationEntity> pe = new ArrayList();

		if ( orgCode != null && sku != null )
		{

			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet( URL );
			if ( URL != null && URL != "" )
			{
				_log.info( "REST URL to get Product Resource " + URL );
			}
			HttpResponse response = null;
			try
			{
				response = client.execute( request );
				BufferedReader rd = new BufferedReader( new InputStreamReader( response.getEntity().getContent() ) );

				StringBuffer jsonOutput = new StringBuffer();
				String line = "";
				while ( ( line = rd.readLine() ) != null )
				{
					jsonOutput.append( line );
				}

				if ( jsonOutput != null )
				{
					_log.info( "Response for " + URL + ":" + jsonOutput.toString() );
				}
				// parse the JSON to extract item details
				JSONArray jsonArray = (JSONArray) JSON.parse( jsonOutput.toString() );

				// A failure inside extractItemDetails comes back as ICCException, which the catch
				// below logs before the list is returned as it stands.
				pe = extractItemDetails( pe, jsonArray );
				return pe;

			}
			catch ( Exception ex )
			{
				_log.error( ex );
				ex.printStackTrace();

			}
			finally
			{
				client.getConnectionManager().shutdown();
			}
		}

		return pe;

	}

	/**
	 * Adds one EPOFProduct per entry whose type is 2 or 3 to the list it is given and returns that
	 * same list. Entries are keyed by "itemKey", so a later entry with the same key replaces an
	 * earlier one. The output order follows HashMap iteration, not the JSON order.
	 */
	@SuppressWarnings( "unchecked" )
	private static List<PresentationEntity> extractItemDetails( List<PresentationEntity> pe, JSONArray jsonArray )
			throws ICCException
	{
		Map<String, ArrayList<String>> childMap = new HashMap();
		Map<String, IOFProduct> itemMap = new HashMap();

		String name = null;
		String description = null;
		String kitCode = null;
		String isModelItem = null;
		String isConfigurable = null;

		ArrayList<String> childKeysList = null;

		try
		{
			if ( jsonArray != null && jsonArray.size() > 0 )
			{

				for ( int i = 0; i < jsonArray.length(); i++ )
				{
					JSONObject obj = (JSONObject) jsonArray.get( i );
					// A "type" that is not an Integer throws ClassCastException here, which the
					// catch turns into ICCException.
					Integer type = (Integer) obj.get( "type" );
					if ( ITEM_TYPE.equals( type ) || BUNDLE_TYPE.equals( type ) )
					{
						String itemId = (String) obj.get( "sku" );
						String uom = (String) obj.get( "uom" );
						String itemKey = (String) obj.get( "itemKey" );
						name = (String) obj.get( "name" );
						description = (String) obj.get( "description" );
						kitCode = (String) obj.get( "kitCode" );
						isModelItem = (String) obj.get( "isModelItem" );
						isConfigurable = (String) obj.get( "isConfigurable" );

						// OMWrapper creates the product from sku, name, description and uom; the
						// flags and the item key are set on it afterwards.
						IOFProduct p = (IOFProduct) OMWrapper.getObject( IOFProduct.class, itemId, name, description,
								uom );
						p.setIsConfigurable( isConfigurable );
						p.setKitCode( kitCode );
						p.setIsModelItem( isModelItem );
						p.setProductID( itemKey );

						itemMap.put( itemKey, p );
					}
				}

			}

			// Links are applied to the products in itemMap before they are wrapped, so each
			// wrapper sees any parent product ID set here.
			mapItemHierarchy( childMap, itemMap );

			Iterator<IOFProduct> iter = itemMap.values().iterator();
			while ( iter.hasNext() )
			{
				IOFProduct pro = iter.next();
				pe.add( new EPOFProduct( pro ) );
			}
			return pe;
		}
		catch ( Exception e )
		{
			_log.error( e );
			throw new ICCException( e );
		}

	}

	/**
	 * For each parent key, sets the parent product ID on every listed child found in itemMap.
	 * Child keys with no matching item are skipped, and a parent with a null or empty list does
	 * nothing.
	 */
	private static void mapItemHierarchy( Map<String, ArrayList<String>> childMap, Map<String, IOFProduct> itemMap )
	{
		// construct the parent-child relationship based on the hash map
		Iterator<String> iter = childMap.keySet().iterator();
		while ( iter.hasNext() )
		{
			String parentKey = iter.next();
			ArrayList<String> childkeys = null;
			if ( ( childkeys = childMap.get( parentKey ) ) != null && childkeys.size() > 0 )
			{
				for ( int a = 0; a < childkeys.size(); a++ )
				{
					String childKey = childkeys.get( a );
					IOFProduct childItem = itemMap.get( childKey );
					if ( childItem != null )
					{
						childItem.setParentProductID( parentKey );
					}
				}
			}

		}
	}

	/**
	 * Builds the product query URL, or returns an empty string when no base URL is configured. For
	 * example, base "B", org "O1", sku "A B" and criteria "byID" give
	 * "B/api/organization/O1/products?query=byId&value=A+B&localeCode=en_US&responseFormat=json"
	 * for an en_US locale.
	 */
	private static String getCatalogResourceURL( String sku, String criteria, String orgCode )
	{
		String configURL = LegacyPreferences.getString( "SterlingFulfillment.HTTP.URL" );

		String url = "";

		if ( configURL != null )
		{
			// This check keeps exactly one slash between the base URL and the resource path.
			if ( configURL.endsWith( "/" ) )
			{
				url = configURL + PRODUCT_RESOURCE;
			}
			else
			{
				url = configURL + "/" + PRODUCT_RESOURCE;
			}

			// The criteria is normalized so that "byID" matches the "byId" token in the template.
			// Any other value replaces that token as given.
			if ( criteria.equals( "byID" ) )
			{
				criteria = "byId";
			}
			try
			{
				// The sku is encoded before substitution so that spaces and reserved characters
				// cannot break the query string. If encoding fails, the placeholders stay
				// unreplaced.
				sku = URLEncoder.encode( sku, "UTF8" );
				url = url.replace( "ORGCODE", orgCode ).replace( "SKU", sku ).replace( "byId", criteria );
			}
			catch ( UnsupportedEncodingException e )
			{
				e.printStackTrace();
			}
			Locale currLocale = SelnoliaI18N.getSelnoliaLocale();
			String localeCode = currLocale.getLanguage() + "_" + currLocale.getCountry();
			url = url + "&localeCode=" + localeCode + "&responseFormat=json";
		}
		return url;
	}

	/**
	 * Builds the child-product URL by always inserting a slash after the base URL and substituting
	 * the org code and the raw sku. Only the locale is appended here, because the template already
	 * carries responseFormat.
	 */
	private static String getChildProductResourceURL( String sku, String orgCode )
	{
		String configURL = LegacyPreferences.getString( "SterlingFulfillment.HTTP.URL" );

		String url = configURL + "/" + CHILD_PRODUCT_RESOURCE.replace( "ORGCODE", orgCode ).replace( "SKU", sku );
		Locale currLocale = SelnoliaI18N.getSelnoliaLocale();
		String localeCode = currLocale.getLanguage() + "_" + currLocale.getCountry();
		url = url + "&localeCode=" + localeCode;

		return url;
	}

	/**
	 * Returns categories first and then items, both from one category query. Only the organization
	 * code is required; a null key gives a query with no category filter. The list is empty on any
	 * failure.
	 */
	@SuppressWarnings( "unchecked" )
	public static List<PresentationEntity> getCategoryProductDetailsAsJSON( String key, String parentCategoryKey,
			String categoryPath )
	{

		String orgCode = OFUtil.getPartnerID( StorefrontContext.getStorefrontContext().getCurrentStorefrontPartnerKey() );
		List<PresentationEntity> pe = new ArrayList();

		// Of the three inputs, only key goes into the query string; see getCategoryResourceURL.
		String URL = ( orgCode != null ) ? getCategoryResourceURL( key, parentCategoryKey, categoryPath, orgCode ) : null;
		if ( orgCode != null )
		{

			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet( URL );
			if ( URL != null && URL != "" )
				_log.info( "REST URL to get Catalog Resource " + URL );
			HttpResponse response = null;
			try
			{
				response = client.execute( request );
				BufferedReader rd = new BufferedReader( new InputStreamReader( response.getEntity().getContent() ) );

				StringBuffer jsonOutput = new StringBuffer();
				String line = "";
				while ( ( line = rd.readLine() ) != null )
				{
					jsonOutput.append( line );
				}

				if ( jsonOutput != null )
				{
					_log.info( "Response for " + URL + ":" + jsonOutput.toString() );
				}

				// parse the JSON to extract category and product details
				JSONArray jsonArray = (JSONArray) JSON.parse( jsonOutput.toString() );

				pe = extractOutput( pe, jsonArray );
				return pe;

			}
			catch ( Exception ex )
			{
				_log.error( ex );
				ex.printStackTrace();
			}
			finally
			{
				client.getConnectionManager().shutdown();
			}
		}

		return pe;

	}

	/**
	 * Both helpers append to the same list, so every category entity comes before every product
	 * entity.
	 */
	private static List<PresentationEntity> extractOutput( List<PresentationEntity> pe, JSONArray jsonArray )
			throws ICCException
	{
		extractCategoryDetails( pe, jsonArray );
		extractItemDetails( pe, jsonArray );

		return pe;
	}

	/**
	 * These codes are compared with each entry's "type" field: 1 selects categories, and 2 or 3
	 * select items or bundles.
	 */
	private static final Integer CATEGORY_TYPE = Integer.valueOf( 1 );
	private static final Integer ITEM_TYPE = Integer.valueOf( 2 );
	private static final Integer BUNDLE_TYPE = Integer.valueOf( 3 );

	/**
	 * ORGCODE and SKU are placeholders replaced by plain string substitution in the URL builders.
	 */
	private static final String PRODUCT_RESOURCE = "api/organization/ORGCODE/products?query=byId&value=SKU";
	private static final String CATEGORY_RESOURCE = "api/organization/ORGCODE/categories?";
	private static final String CHILD_PRODUCT_RESOURCE = "api/organization/ORGCODE/products/SKU/children?responseFormat=json";
	private static final String CAT_EQUAL = "=";
	private static final String CAT_ID = "categoryID";



	/**
	 * Wraps each entry of type 1 that has a non-null categoryID as an EPOFProductCategory and
	 * appends it to the given list. Any exception ends the scan quietly, and the entries added so
	 * far stay in the list.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	private static List<PresentationEntity> extractCategoryDetails( List<PresentationEntity> pe, JSONArray jsonArray )
			throws ICCException
	{
		EPOFProductCategory prodCat = null;

		try
		{
			if ( jsonArray != null && jsonArray.size() > 0 )
			{
				for ( int i = 0; i < jsonArray.length(); i++ )
				{
					JSONObject obj = (JSONObject) jsonArray.get( i );
					Integer type = (Integer) obj.get( "type" );

					if ( CATEGORY_TYPE.equals( type ) )
					{
						String categoryDomainKey = (String) obj.get( "categoryDomainKey" );
						String categoryID = (String) obj.get( "categoryID" );
						String categoryKey = (String) obj.get( "categoryKey" );
						String categoryPath = (String) obj.get( "categoryPath" );
						String description = (String) obj.get( "description" );
						String organizationCode = (String) obj.get( "organizationCode" );
						String parentCategoryKey = (String) obj.get( "parentCategoryKey" );
						String shortDescription = (String) obj.get( "shortDescription" );

						if ( categoryID != null )
						{
							IOFProductCategory pc = (IOFProductCategory) OMWrapper.getObject( IOFProductCategory.class );
							pc.setCategoryDomainKey( categoryDomainKey );
							pc.setCategoryID( categoryID );
							pc.setCategoryKey( categoryKey );
							pc.setCategoryPath( categoryPath );
							pc.setDescription( description );
							pc.setOrganizationCode( organizationCode );
							pc.setParentCategoryKey( parentCategoryKey );
							pc.setShortDescription( shortDescription );

							prodCat = new EPOFProductCategory( pc );
							( (List) pe ).add( prodCat );
						}

					}
				}
				return pe;
			}

		}
		catch ( Exception e )
		{}

		return pe;
	}

	/**
	 * The template ends with "?", so the key becomes "categoryID=<encoded key>". When key is null,
	 * the next parameter starts with "&" directly after the "?". An empty string is returned when
	 * no base URL is configured.
	 */
	private static String getCategoryResourceURL( String key, String parentCategoryKey, String categoryPath,
			String orgCode )
	{
		String configURL = LegacyPreferences.getString( "SterlingFulfillment.HTTP.URL" );
		String url = "";
		if ( configURL != null )
		{
			if ( configURL.endsWith( "/" ) )
			{
				url = configURL + CATEGORY_RESOURCE;
			}
			else
			{
				url = configURL + "/" + CATEGORY_RESOURCE;
			}
			// Only the org code is substituted here; the category template has no SKU placeholder.
			url = url.replace( "ORGCODE", orgCode );
			if ( key != null )
			{
				try
				{
					url += CAT_ID + CAT_EQUAL + URLEncoder.encode( key, "UTF8" );
				}
				catch ( UnsupportedEncodingException e )
				{
					e.printStackTrace();
				}
			}

			Locale currLocale = SelnoliaI18N.getSelnoliaLocale();
			String localeCode = currLocale.getLanguage() + "_" + currLocale.getCountry();
			url = url + "&localeCode=" + localeCode + "&responseFormat=json";
		}
		return url;
	}

	/**
	 * Fetches the children of one sku and wraps entries of type 2 or 3 as products. It returns an
	 * empty list when the org code or sku is null or the request fails. A failure here is printed
	 * to standard error and is not sent to the logger.
	 */
	@SuppressWarnings( "unchecked" )
	public static List<PresentationEntity> getChildProductDetailsAsJSON( String sku )
	{
		String orgCode = OFUtil.getPartnerID( StorefrontContext.getStorefrontContext().getCurrentStorefrontPartnerKey() );
		// Both inputs are checked before the URL is built, because the child URL builder
		// substitutes them without any null check.
		String URL = ( orgCode != null && sku != null ) ? getChildProductResourceURL( sku, orgCode ) : null;
		List<PresentationEntity> pe = new ArrayList();

		if ( orgCode != null && sku != null )
		{

			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet( URL );
			if ( URL != null && URL != "" )
				_log.info( "REST URL to get Child Product Resource " + URL );
			HttpResponse response = null;
			try
			{
				response = client.execute( request );
				BufferedReader rd = new BufferedReader( new InputStreamReader( response.getEntity().getContent() ) );

				StringBuffer jsonOutput = new StringBuffer();
				String line = "";
				while ( ( line = rd.readLine() ) != null )
				{
					jsonOutput.append( line );
				}

				if ( jsonOutput != null )
				{
					_log.info( "Response for " + URL + ":" + jsonOutput.toString() );
				}
				// parse the JSON to extract item details
				JSONArray jsonArray = (JSONArray) JSON.parse( jsonOutput.toString() );

				pe = extractItemDetails( pe, jsonArray );
				return pe;

			}
			catch ( Exception ex )
			{
				ex.printStackTrace();

			}
			finally
			{
				client.getConnectionManager().shutdown();
			}
		}

		return pe;
	}

}
