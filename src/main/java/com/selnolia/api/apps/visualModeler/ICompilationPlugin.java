package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

import java.util.ArrayList;

/**
 * Optional: adds property definitions, values (rules-engine IProperty) and rules (ICondition) of its
 * own to every model translated, when the object map names one.
 */
public interface ICompilationPlugin {
    public ArrayList getPropertyDefinitions(ICompileContext cc) throws ICCException;

    /**
     * Called per sku. getPropertyDefinitions takes no sku, so its definitions are the same for
     * every item.
     */
    public ArrayList getPropertyValues(ICompileContext cc, String sku) throws ICCException;

    public ArrayList getRules(ICompileContext cc, String sku) throws ICCException;
}
