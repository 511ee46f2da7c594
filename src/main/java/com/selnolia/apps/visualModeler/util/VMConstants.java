package com.selnolia.apps.visualModeler.util;

/**
 * The visual modeler's constants.
 */
public class VMConstants {
    /** Property types by their code: 0 number, 1 string, 2 list, 3 date. */
    public static final String[] PROPERTY_TYPE_TEXT = {"number", "string", "list", "date"};

    /** The kinds of user-entered value an option item may take; the first is the default. */
    public static final String[] UI_UEV_TYPE_TEXT = {"string", "numeric", "integer", "date"};

    /** The properties the modeler keeps for the configuration page's display only. */
    public static final String[] UIPropNames = {"UI: CONTROL", "UI: DISPLAY NAME", "UI: ITEM DISPLAY NAME", "UI: ITEM DISABLED",
        "UI: PRICE", "UI: LEAD TIME", "UI: IGNORE IN QUOTE", "UI: RECOMMEND", "UI: DEFAULT SELECTION", "UI: ITEM IMAGE NAME",
        "UI: SUMMARY SECTIONS", "UI: PRODUCT ID", "UI: PRODUCT NAME", "UI: PRODUCT DESCRIPTION", "UI: PRODUCT UOM"};
}
