package com.selnolia.api.apps.configurator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A IPresOptionClassBean represents an OptionClass object.
 * PresOptionClassBean objects can have OptionItems as children, or other
 * OptionClasses.
 */

public interface IPresOptionClassBean extends IPresItemBean, IPresItemContainerBean
{
    /**
     * Control types
     */
    public static final int MULTISELECT = 0;
    /**
     * CHECKBOX shares 0 with MULTISELECT, and RADIO shares 1 with SINGLESELECT, so code that tests
     * for one also matches the other.
     */
    public static final int CHECKBOX = 0;
    public static final int SINGLESELECT = 1;
    public static final int RADIO = 1;
    /**
     * These codes are separate from the control name strings in IPresItemBean; getControlType
     * gives the int form and getControlName gives the string form.
     */
    public static final int COMBOBOX = 2;
    public static final int LISTBOX = 3;
    public static final int MULTISELLISTBOX = 4;
    public static final int ALLPICKED = 5;
    /**
     * USERENTEREDVALUES is a getControlType value, although the javadoc list below leaves it out.
     */
    public static final int USERENTEREDVALUES = 6;
    
    /**
     * getType returns a value indicating the general class of this object.
     * @return The type of the IItemBean
     */
    @Override
    public int getType();

    /**
     * Children may be OptionItems or nested OptionClasses.
     */
    @Override
    public ArrayList getChildren();



    /**
     * getChild will return the IItemBean object with the specified name.
     */
    @Override
    public IItemBean getChild(String name);


    /**
     * The getIterator call returns an iterator
     * for the set of children included within this option class.
     */
    @Override
    public Iterator getIterator();



    /**
     * getSelectedChild will return the IItemBean object that this
     * option class considers selected. This will apply only to a PresOptionClass that is
     * configured with "Single Selection" -- i.e., .getIsSingleSelect returns true.
     */
    @Override
    public IItemBean getSelectedChild();


    /**
     * Return an integer describing the number of children that
     * have been selected within this option class.
     */
    public int getSelectedChildren();

    /**
     * Will return a boolean indicating whether this OptionClassObject
     * is single or multiselect (TRUE => single select).
     *
     */
    public boolean getIsSingleSelect();

    /**
     * Return an integer value indicating the UI display mode for this
     * option class object.
     * Possible values are:
     * COMBOBOX
     * LISTBOX
     * MULTISELLISTBOX
     * RADIO
     * CHECKBOX
     * ALLPICKED
     */
    public int getControlType();


    /**
	 * Return the name of the control that is specified for this
	 * option class object (for the use of client JSPs, etc.)
     */
    public String getControlName();

    /**
     * getIsRendered will return a boolean value indicating whether or
     * not this option class should be displayed.
     */
    public boolean getIsRendered();



    /**
     * Set whether this option class should be displayed.
     */
    public void setIsRendered(boolean rendered);


    /**
     * Return a boolean value indicating whether this option class
     * is overridden.
     */
    public boolean getIsOverridden();

    /**
     * Each UI getter reads the matching "UI: " property from IPresItemBean.
     */
    public String getConstantGuidingText();

    public String getPostpickGuidingText();

    public String getPrepickGuidingText();

    public String getHelpURL();

    public String getIconGraphic();

    /**
     * Ties in with the POPUP-QTY view and its allowed values.
     */
    public boolean getHasQuantityBox();

    public ArrayList getAllowedValues();

    public boolean getHasAllowedValues();

    /**
     * Returns one of the *_PRICING_VALUE ints, or -1 when no style is set.
     */
    public int getPricingStyle();

    public boolean getShowLeadtime();

    /**
     * For mutually exclusive option classes, setting this
     * property to true will result in all unconstrained
     * items within the owning option class being set to
     * the isConstrained state.
     */
    public boolean getPreventConstrainedSelection();

    /**
     * getIsRequired and getRequired both exist; each implementation has to keep them agreeing.
     */
    public boolean getIsRequired();
    
    /**
     * Backed by SUPPRESS_NONESELECTION_PROPERTY.
     */
    public boolean getNoneSuppressionState();

	public boolean getRequired();
	
	public String getCatalogOrgCode();

}
