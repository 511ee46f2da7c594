package com.selnolia.api.apps.configurator;

import java.util.ArrayList;

/**
 * An IPresOptionItemBean represents an OptionItem, including any
 * user-entered value (UEV) settings.
 */

public interface IPresOptionItemBean extends IPresItemBean
{
    /**
     * User-entered value property names
     */
    public static final String UEV_ALLOWED_VALUES = "UI: UEV ALLOWED VALUES";
    /**
     * The UEV value keys are split by type; the value lives under the key that matches getUEVType.
     */
    public static final String UEV_TYPE = "UI: UEV TYPE";
    public static final String UEV_INTEGER_VALUE = "UI: UEV INTEGER VALUE";
    public static final String UEV_NUMERIC_VALUE = "UI: UEV NUMERIC VALUE";
    public static final String UEV_STRING_VALUE = "UI: UEV STRING VALUE";
    public static final String UEV_LIST_VALUE = "UI: UEV LIST VALUE";
    public static final String UEV_DATE_VALUE = "UI: UEV DATE VALUE";

    @Override
    public int getType();

    /**
     * The prefix and postfix are display text placed around the entered value.
     */
    public String getUEVSelection();
    public String getUEVPrefix();
    public String getUEVPostfix();

    public int getUEVType();
    public boolean hasAllowedUEVValues();
    public ArrayList getAllowedUEVValues();
    /**
     * The overloads split values, the comma-separated allowed values text, into a list; given
     * the UEV type, they also expand ranges such as "2-4" for that type.
     */
    public ArrayList getAllowedUEVValues(String values);
    public ArrayList getAllowedUEVValues(String values, int type);

}
