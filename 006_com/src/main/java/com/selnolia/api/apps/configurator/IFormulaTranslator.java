/*
 * Checks a formula's syntax against initial variables, returning a list or throwing
 * ConfiguratorException.
 */
package com.selnolia.api.apps.configurator;

import java.util.ArrayList;
import java.util.Map;

public interface IFormulaTranslator
{
	public ArrayList checkFormulaSyntax(Map initialVariables, String formula) 
		throws ConfiguratorException;
}
