package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * IPresItemBean is the base interface for all of the Objects
 * that the configurator works with -- Models, OptionClasses
 * and OptionItems. In order to simplify client (JSP) code,
 * this class defines a large number of properties that will
 * either be "pre-loaded", and therefore returned explicitly by
 * get<PropertyName>(), or they will be "lazy loaded", and only
 * retrieved from the PropertyMap if the client asks for them.
 */
public interface IPresItemBean extends Cloneable, Serializable
{
    // Object types

    static final int MODEL = 0;
    /**
     * The type codes are plain ints compared by value, so each new type needs a number that is not
     * already taken.
     */
    static final int OPTION_CLASS = 1;
    static final int OPTION_ITEM = 2;
    static final int SUBASSEMBLY = 3;

    /**
     *  Property names for pre-loaded properties
     */
    public static final String NAME_PROPERTY = "_name";
    /**
     * Pre-loaded property keys all begin with an underscore, which keeps them apart from the "UI:
     * " keys read from the model.
     */
    public static final String ITEMKEY_PROPERTY = "_itemKey";
    public static final String FULLNAME_PROPERTY = "_fullName";
    public static final String SUBASSEMBLY_NAME_PROPERTY = "_subassemblyName";
    public static final String DESCRIPTION_PROPERTY = "_description";
    public static final String TAB_LEVEL_PROPERTY = "_tabLevel";
    public static final String IS_SELECTED_PROPERTY = "_isSelected";
    public static final String IS_VIEWABLE_PROPERTY = "_isViewable";
    public static final String QUANTITY_PROPERTY = "_quantity";
    public static final String IS_CONSTRAINED_PROPERTY = "_isConstrained";
    public static final String USER_ENTERED_VALUE = "_userenteredvalue";
    public static final String LAST_MODIFIED_PROPERTY = "_lastModifiedDate";
    public static final String CACHE_NAME_PROPERTY = "_resolvedName";
    public static final String CACHE_LOCALE_PROPERTY = "_resolvedLocal";
    public static final String RATIO_PROPERTY = "_ratio";
    public static final String RAWRATIO_PROPERTY = "_rawRatio";
    public static final String STARTDATE_PROPERTY = "_startDate";
    public static final String ENDDATE_PROPERTY = "_endDate";
    /**
     * This key holds the same string as CONSTRAINTTABLE_TYPE_PROPERTY_PREFIX's neighbour below, so
     * an item's single message and the first table message can collide if an index suffix is
     * empty.
     */
    public static final String CONSTRAINTMESSAGE_PROPERTY = "_constraintMessage";
    /**
     * The same string serves as CONSTRAINTTABLE_TYPE_PROPERTY_PREFIX, so a per-table key is this
     * text plus an index, and the bare key is the item-level type.
     */
    public static final String CONSTRAINTTYPE_PROPERTY = "_constraintType";
    public static final String ENTITLEMENT_PROPERTY = "_amEntitled";
    public static final String OVERRIDDENPICK_PROPERTY = "_pickOverride";
    public static final String RULEPICK_PROPERTY = "_rulePick";
    public static final String REMOVEDPICK_PROPERTY = "_isPickRemoved";
    /**
     * The count bounds the index accepted by the getConstraintTable* methods; it runs from 0 to
     * count - 1.
     */
    public static final String CONSTRAINTTABLE_COUNT_PROPERTY = "_constraintCount";
    public static final String CONSTRAINTTABLE_TYPE_PROPERTY_PREFIX = "_constraintType";
    public static final String CONSTRAINTTABLE_NAME_PROPERTY_PREFIX = "_constraintName";
    public static final String CONSTRAINTTABLE_START_DATE_PROPERTY_PREFIX = "_constraintStartDate";
    public static final String CONSTRAINTTABLE_END_DATE_PROPERTY_PREFIX = "_constraintEndDate";
    public static final String CONSTRAINTTABLE_MESSAGE_PROPERTY_PREFIX = "_constraintMessage";
    public static final String CONSTRAINTTABLE_SIZE_PROPERTY_PREFIX = "_constraintSize";
    public static final String CONSTRAINTTABLE_DOMAIN_PROPERTY_PREFIX = "_constraintDomain";
    public static final String CONSTRAINTTABLE_MAP_PROPERTY_PREFIX = "_constraintInclusions";
    public static final String CONSTRAINTTABLE_PROPERTY_EXCLUSIONS_PREFIX = "_constraintExclusions";
    public static final String TRANSIENT_PROPERTY = "_transientItem";
    public static final String NESTED_CONFIGURATION_PROPERTY = "_nestedConfiguration";
    public static final String NESTED_PROPERTIES_PROPERTY = "_nestedProperties";
    public static final String MODEL_HAS_ERRORS_PROPERTY = "_errorsInModel";
    public static final String CONTROL_RENDERED_PROPERTY = "_rendered";

    /**
     * UI property names
     */
    public static final String UI_PROPERTY_PREFIX = "UI: ";
    /**
     * Every UI key starts with UI_PROPERTY_PREFIX, so a prefix test can pick out all UI properties
     * at once.
     */
    public static final String CONSTANT_GUIDING_TEXT_PROPERTY = "UI: CONSTANT GUIDING TEXT";
    public static final String POSTPICK_GUIDING_TEXT_PROPERTY = "UI: POST PICK GUIDING TEXT";
    public static final String PREPICK_GUIDING_TEXT_PROPERTY = "UI: PRE PICK GUIDING TEXT";
    public static final String HELP_URL_PROPERTY = "UI: HELP URL";
    public static final String ICON_GRAPHIC_PROPERTY = "UI: ICON GRAPHIC";
    public static final String CONTROL_PROPERTY = "UI: CONTROL";
    public static final String VIEW_PROPERTY = "UI: OPTION CLASS VIEW";
    public static final String ALLOWED_VALUES_PROPERTY = "UI: POPUP-QTY ALLOWED VALUES";
    public static final String PRICING_STYLE_PROPERTY = "UI: PRICING STYLE";
    public static final String SHOW_LEADTIME_PROPERTY = "UI: SHOW LEAD TIME";
    public static final String REQUIRED_PROPERTY = "UI: REQUIRED";
    public static final String IGNORE_IN_QUOTE_PROPERTY = "UI: IGNORE IN QUOTE";
    public static final String PRICING_SKU_PROPERTY = "UI: PRICING SKU";
    public static final String PRICE_PROPERTY = "UI: PRICE";
    public static final String LEAD_TIME_PROPERTY = "UI: LEAD TIME";
    public static final String DEFAULT_ITEM_PROPERTY = "UI: DEFAULT SELECTION";
    public static final String CONSTRAINEDSELECTION_PROPERTY = "UI: PREVENT SELECTION";
    public static final String SUPPRESS_NONESELECTION_PROPERTY = "UI: SUPPRESS NONE SELECTION";
    public static final String MODEL_READONLY_PROPERTY = "UI: MODEL READONLY";
    public static final String TIER_COUNT_PROPERTY = "UI: TIER COUNT";
    /**
     * A tier key is built from prefix, tier number and suffix, for example "UI: TIER" + "1" + "
     * MIN"; any spacing between the prefix and the number comes from the caller.
     */
    public static final String TIER_PROPERTY_PREFIX = "UI: TIER";
    public static final String TIER_MIN_SUFFIX = " MIN";
    public static final String TIER_MAX_SUFFIX = " MAX";
    public static final String TIER_PRICE_SUFFIX = " PRICE";
    /**
     * This key uses a "CONFIG: " prefix, not "UI: ", so a prefix test for UI properties skips it.
     */
    public static final String MODEL_PUNCHIN_SKU = "CONFIG: PUNCHIN SKU";

    /**
     * Control names and their JSPs
     */
    public static final String UEV_CONTROL = "USERENTEREDVALUES";
    /**
     * Each control JSP path is CONTROL_JSP_PREFIX plus the lower-cased control name and ".jsp", so
     * a new control has to follow the same pattern.
     */
    public static final String UEV_CONTROL_JSP = "controls/userenteredvalues.jsp";
    /**
     * Despite the UEV_ prefix these are property keys, not control names.
     */
    public static final String UEV_PREFIX = "UI: UEV PREFIX";
    public static final String UEV_POSTFIX = "UI: UEV POSTFIX";
    public static final String CONTROL_JSP_PREFIX = "controls/";
    public static final String COMBOBOX_CONTROL = "COMBOBOX";
    public static final String COMBOBOX_CONTROL_JSP = "controls/combobox.jsp";
    public static final String LISTBOX_CONTROL = "LISTBOX";
    public static final String LISTBOX_CONTROL_JSP = "controls/listbox.jsp";
    public static final String MULTISELLISTBOX_CONTROL = "MULTISELLISTBOX";
    public static final String MULTISELLISTBOX_CONTROL_JSP = "controls/multisellistbox.jsp";
    public static final String RADIO_CONTROL = "RADIO";
    public static final String RADIO_CONTROL_JSP = "controls/radio.jsp";
    public static final String CHECKBOX_CONTROL = "CHECKBOX";
    public static final String CHECKBOX_CONTROL_JSP = "controls/checkbox.jsp";
    public static final String ALLPICKED_CONTROL = "ALLPICKED";
    public static final String ALLPICKED_CONTROL_JSP = "controls/allpicked.jsp";

    /**
     * Option class views
     */
    public static final String POPUP_VIEW = "POPUP";
    public static final String POPUP_QTY_VIEW = "POPUP-QTY";
    public static final String HIDDEN_VIEW = "HIDDEN";
    public static final String INVISIBLE_VIEW = "INVISIBLE";

    /**
     * Pricing styles
     */
    public static final int UNDEFINED_PRICING_VALUE = -1;
    public static final String NO_PRICING = "NONE";
    public static final int NO_PRICING_VALUE = 0;
    public static final String ABSOLUTE_PRICING = "ABSOLUTE";
    public static final int ABSOLUTE_PRICING_VALUE = 1;
    public static final String DELTA_PRICING = "DELTA";
    public static final int DELTA_PRICING_VALUE = 2;


    /**
     * General purpose getter methods
     */

    public String getAndExpandProperty(String value, IState state);
    /**
     * The two overloads expand the ${...} tokens in value, taking their expansion context either
     * from a rules-engine state or from a model bean.
     */
    public String getAndExpandProperty(IModelBean thisModel, String value);
    public String getExpandedDescription(IState state) throws ConfiguratorException;
    /**
     * The typed getters throw BadTypeException when the stored value is of another type.
     */
    public String getStringProperty(String propertyName) throws BadTypeException;
    public Double getNumericProperty(String propertyName) throws BadTypeException;
    public Integer getIntegerProperty(String propertyName) throws BadTypeException;
    public IListType getListProperty(String propertyName) throws BadTypeException;
    public Long getDateProperty(String propertyName) throws BadTypeException;


	/**
	 * Return the properties of this item.
	 */
	public IPropertyList getProperties();

	/**
	 * Return the type of this item.
	 * @return int
	 */
	public int getType();


	/**
	 * Return the ID of this item.
	 */
	public int getId();

	/**
	 * The item key differs from getId: several objects can share one key, as
	 * IPresModelBean.getObjectsByItemKey shows.
	 */
	public int getItemKey();

	public boolean getIsRulePick();

	public boolean getIsPickRemoved();


	/**
	 * @return java.lang.String
	 */
	public String getName();

	public String getFullName();

	/**
	 * @return java.lang.String
	 */
	public String getDescription();


	/**
	 * getSKU returns the SKU that this IItemBean represents, if there is one.
	 * @return java.lang.String		The SKU value for this IItemBean.
	 */
	public String getSKU();

	/**
	 * getPromotion returns the promotion for the SKU
	 * represented by this IItemBean.
	 * @return java.lang.Object
	 */
	public Object getPromotion() throws ConfiguratorException;

	/**
	 * getEntitlement returns true if the current customer is entitled to
	 * the SKU that this item represents, and false if they are not entitled
	 * to the SKU.
	 * @return boolean		True if the current customer is entitled to this
	 *						SKU -- false otherwise.
	 */
	public boolean getEntitlement() throws ConfiguratorException;

	/**
	 * getPrice returns the price of the SKU that this item represents.
	 * @return double		The price associated with this SKU.
	 */
	public double getPrice() throws ConfiguratorException;

	/**
	 * Return the quantity selected for this IItemBean object.
	 */
	public int getQuantity();


	/**
	 * getTabLevel returns the tabLevel value for this item
	 * @return java.lang.Integer		The tab level associated with this
	 *									item.
	 */
	public Integer getTabLevel();


	/**
	 * Will return a boolean value indicating whether the client has selected this
	 * IItemBean object.
	 */
	public boolean getIsSelected();

	/**
	 * getIsViewable returns a boolean value indicating whether this
	 * item is viewable.
	 * @return boolean		True if this is a viewable item.
	 */
	public boolean getIsViewable();

	/**
	 * Backed by TRANSIENT_PROPERTY.
	 */
	public boolean getIsTransient();

	public boolean getIsConstrained();

	/**
	 * The int value of the item-level constraint type.
	 */
	public int getConstraintType();

	public ArrayList getConstraintTables();

	/**
	 * The start and end getters take the same table index as getConstraintTableName.
	 */
	public long getConstraintTableStart(int index);

	public long getConstraintTableEnd(int index);

	public boolean isConstraintTableValid(int index);

	public boolean getIgnoreInQuote();

	public boolean getShowInSummary();

	public double getLeadTime();

	public boolean getIsDefaultItem();

	/**
	 * Will return the date that this IItemBean object was last modified.
	 */
	public long getLastModified();


	/**
	 * Return the ratio of this IItemBean object. This indicates the relationship
	 * between supplied and selected quantities.
	 */
	public double getRatio();

	/**
	 * The ratio before any adjustment; getRatio gives the value in use.
	 */
	public double getRawRatio();

	/**
	 * Return the date on which the IItemBean object starts being valid.
	 */
	public long getStartDate();

	/**
	 * Return the date on which the IItemBean object stops being valid.
	 */
	public long getEndDate();


	/**
	 * Return a string of model file overrides for a model contained
	 * within this IItemBean object.
	 */
	public String getNestedConfiguration();

	/**
	 * Return a string of property overrides for the model contained
	 * within this IItemBean object.
	 */
	public String getNestedProperties();


	public String getConstraintMessage();
	public int getConstraintTableCount();
	/**
	 * Table indexes run from 0 to getConstraintTableCount() - 1; others raise
	 * IndexOutOfBoundsException.
	 */
	public String getConstraintTableName(int tableIndex) throws IndexOutOfBoundsException;
	public int getConstraintTableMessageType(int tableIndex) throws IndexOutOfBoundsException;
	public String getConstraintTableMessage(int constraintIndex) throws IndexOutOfBoundsException;
	public int getConstraintTableSize(int constraintIndex) throws IndexOutOfBoundsException;
	public ArrayList getConstraintTableDomain(int constraintIndex) throws IndexOutOfBoundsException;
	public ArrayList getConstraintTableInclusions(int constraintIndex) throws IndexOutOfBoundsException;
	public ArrayList getConstraintTableExclusions(int constraintIndex) throws IndexOutOfBoundsException;

	public ArrayList getRulesList();
	public void addRule(IRule aRule);

	public List getAuxPrices();

	public List getTieredPrices();

    /**
     * Some properties, like helpMeDecide, can be "lazy loaded", and as such
     * you may want to check to see if they exist before even calling the
     * associated getter method.
     */
    public boolean exists(String propertyName);

    /**
     * Chooses the tier or tiers from the list that apply, given the number of tiers.
     */
    public ArrayList getTieredPrices(ArrayList priceTiers, int numTiers);

    /**
     * Says whether each of the numTiers tiers has valid MIN, MAX and PRICE properties.
     */
    public boolean checkTieredPrices(int numTiers);

    public String getHelpMeDecideText();


}
