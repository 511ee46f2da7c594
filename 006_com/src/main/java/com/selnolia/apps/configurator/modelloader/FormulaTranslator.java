package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IFormulaTranslator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.RuleSyntaxError;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.util.ConfigCompiler;
import com.selnolia.apps.configurator.util.RuleTranslator;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 * Creates a rule class that represents the rule that was streamed in.
 *
 * Formula syntax:
 *
 * [name of property] = [value of property]
 *
 */
public class FormulaTranslator
    implements IFormulaTranslator {

    private static final YFCLogCategory log = YFCLogCategory.instance(FormulaTranslator.class);

    private ArrayList m_rulesList = null;

    private IItemBean m_currentItem = null;
    private HashMap m_propertyMap = new HashMap();

    private PrintWriter m_outputWriter = null;

    private String m_outerClassName = null;
    private Hashtable results = null;

	private String catalogOrganizationCode = null;

	/**
	 * Re-keys the given map by property name; null values are skipped, and a later property with
	 * the same name overwrites an earlier one.
	 */
	private void constructPropertyMap(Map propertyMap) {
        Set keys = propertyMap.keySet();
        Iterator i = keys.iterator();
        while (i.hasNext()) {
            String id = (String) i.next();
            ConfigProperty prop = (ConfigProperty) propertyMap.get(id);
            if (prop != null) {
				String propName = prop.getName();
                m_propertyMap.put(propName, prop);
            }
        }
    }


    /** Constructor that sets up the translator for emitting the formulas of the given item
     * into the output writer
     *
    **/
	public FormulaTranslator(String catalogOrgCode, PrintWriter outputWriter,
							 IItemBean currentItem, ArrayList rulesList, String outerClassName, Attributes attributes, Map propertyMap)
	{
		catalogOrganizationCode = catalogOrgCode;

		m_outputWriter = outputWriter;
		m_currentItem = currentItem;
		m_rulesList = rulesList;
		m_outerClassName = outerClassName;
		constructPropertyMap(propertyMap);
	}

	/** Default constructor
	 *
	**/
	public FormulaTranslator() {
	}

	/**
	 * Emits the formula for the given property of the current item and registers a rule for it
	 *
	 */
	synchronized public void emitFormula(String propName, String value)
	{
		// The rule name and index come from the current list size, so "r0", "r1" and so on follow
		// the order of the rules added.
		int index = m_rulesList.size();
		RuleProxy ruleProxy = null;
		String ruleName = "r" + index;

		String itemPath = m_currentItem.getFullName();
		String formula = itemPath + "." + propName + " = " + value;

		try {
			// Without a writer no code is emitted, but the rule is still registered on the list
			// and the item.
			if (m_outputWriter != null)
			{
				RuleTranslator ruleTranslator = new RuleTranslator(catalogOrganizationCode, ruleName, null, m_outputWriter);
				ruleTranslator.setPropertyMap(m_propertyMap);
				ruleTranslator.emitFormula(m_outputWriter, itemPath, propName, value);
			}
			ruleProxy = new RuleProxy(ruleName, formula, index);
			m_rulesList.add(ruleProxy);
			m_currentItem.addRule(ruleProxy);
		}
		catch (Exception e)
		{
			// Failures are logged and swallowed; the rule is not added when translation throws
			// before the add.
			e.printStackTrace();
			log.error(" Failed Translating Formula [" + formula + "] Reason: " + e.toString());
		}
	}

	/**
	 * Walk through the indicator line and determine which character has the arrow over the character.
	 *
	 */
	private int countPosition(String indicator)
	{
		int ret = -1;
		if (indicator == null)
		{
			return ret;
		}
		// Returns the column of the first non-space character, or -1 when the line is null or
		// blank.
		for (int i = 0; i < indicator.length() && ret < 0; i++) // reach end of indicator or finds the first character that isn't a space
		{
			char ch = indicator.charAt(i);
			if (ch != ' ')
			{
				ret = i;
			}
		}
		return ret;
	}


	/**
	 * Compiles the temporary rule file into a class file and adds the compiler errors to the list
	 *
	 */
	private void compileRules(ArrayList errors, String classPath, String rulePath, String ruleName)
	{
		String ret = null;
		try {
			ConfigCompiler ruleCompiler = (ConfigCompiler)OMWrapper.getObject(ConfigCompiler.class);
			String[] params = new String[6];
			params[0] = "javac";  // using what compiler
			params[1] = "-d";  // get output directory
			params[2] = rulePath;
			params[3] = "-classpath";  // put inner class path here
			params[4] = classPath;
			params[5] = rulePath + "/" + ruleName;  // the rule file to compile
			ruleCompiler.setArgs(params);
			ret = ruleCompiler.compile();
			if (ret != null)
			{
				// we got some errors, parse them out, and add it to errors
				// interesting part about the exceptions is that it consists of
				// <error message>
				// line of file with error
				// location:     class   Name
				// symbol:       symbol type   symbol_name (if used)
				// indicator of where the error is at (this is the fun part)

				StringTokenizer toks = new StringTokenizer(ret.replaceAll("\r\n", "\r").replaceAll("\n\r", "\r").replaceAll("\n", "\r"), "\r");
				while (toks.hasMoreTokens())
				{
					String message = (String)toks.nextElement();
					// Each error is read as a message, a source line, optional location and symbol
					// lines, and then an indicator line.
					String line = (toks.hasMoreTokens() ? (String)toks.nextElement() : null);
					String indicator = null;
					String sym = null;

					// now keep reading off of it while it either starts with location or symbol
					while (line != null && (line.startsWith("location") || line.startsWith("symbol"))) {
						if (!line.startsWith("location:")) {
							// Symbol lines are added to the message; location lines are read and
							// dropped.
							message = message + "; " + line;
						}
						line = (toks.hasMoreTokens() ? (String)toks.nextElement() : null);
					}
					indicator = (toks.hasMoreTokens() ? (String)toks.nextElement() : null);

					// make sure we don't add in empty messages
					if (message.trim().length() > 0)
					{
						int position = countPosition(indicator);

                        						// Removes the file name and line number prefix that
                        						// javac puts before the message.
                        						RuleSyntaxError rse = new RuleSyntaxError(message.replaceAll("^.*\\.java:[0-9]+:",""), line, position, "");
                        errors.add(rse);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// A failed compile is logged without its cause, and any errors already parsed stay in
			// the list.
			log.error("Error compiling rules " + ruleName);
		}
	}

	/**
	 * Translates the formula into a temporary class, compiles it and returns the syntax errors found
	 *
	 */
	public ArrayList checkFormulaSyntax(Map propertyMap, String formula)
			throws ConfiguratorException
	{
		ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
		RuleProxy ruleProxy = null;
		String ruleName = "formula";
		String itemPath = "test";

		String tempDirName = configContext.adjustFileName("/WEB-INF/temp");
		File tempDir = new File(tempDirName);
		ArrayList ret = new ArrayList();
		ConfigCompiler ruleCompiler = null;
		String classesDirName = null;
		try {
			ruleCompiler = (ConfigCompiler)OMWrapper.getObject(ConfigCompiler.class);

			classesDirName = ruleCompiler.getClassDir();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ConfiguratorException(e);
		}


		// property types: 0 string, 1 numeric
		if (propertyMap != null)
		{
			Set keys = propertyMap.keySet();
			Iterator i = keys.iterator();
			while (i.hasNext())
			{
				String propName = (String)i.next();
				String propType = (String)propertyMap.get(propName);

				// Only "number" and "string" types are mapped; any other type is ignored, and a
				// null type throws NullPointerException.
				if (propType.equals("number"))
				{
					m_propertyMap.put(propName, new ConfigProperty(propName, new Double(0.0), 1));
				}
                else if (propType.equals("string"))
				{
					m_propertyMap.put(propName, new ConfigProperty(propName, "", 0));
				}
			}
		}
		// create the temp file here
		if (!tempDir.exists())
		{
			// The result of mkdir is not checked; if it fails, createTempFile below throws and the
			// failure is only logged.
			tempDir.mkdir();
		}

		try {
			File tempFile = File.createTempFile("tmprule", ".java", tempDir);
			PrintWriter writer = new PrintWriter( new FileWriter(tempFile) );

			RuleTranslator ruleTranslator = new RuleTranslator(catalogOrganizationCode, ruleName, null, writer);
			String rulename = tempFile.getAbsolutePath().replace('\\','/');
			ArrayList errsToAdd = null;

			// Takes the file name without its path or ".java" suffix to use as the class name, so
			// the public class matches the file javac expects.
			rulename = rulename.substring(rulename.lastIndexOf("/") + 1, rulename.length() - 5);

			writer.println("package com.selnolia.apps.configurator.rules;");
			writer.println(
				"import com.selnolia.api.appservices.rulesEngine.*; ");
			writer.println(
				"import com.selnolia.apps.configurator.model.*; ");
			writer.println(
				"import com.selnolia.apps.configurator.main.*; ");
			writer.println(
				"import com.selnolia.apps.configurator.bean.*; ");
			writer.println("import com.selnolia.dcm.core.*; ");
			writer.println("import java.util.*;");
			writer.println(
				"import com.selnolia.api.apps.configurator.*;");
			writer.println(
				"import com.selnolia.apps.configurator.rules.*;");
			writer.println(
				"import com.selnolia.apps.configurator.modelloader.IRuleContainer;");

			writer.println("public class " + rulename + " {");

			ruleTranslator.setPropertyMap(m_propertyMap);

			// translate the formula, errors if generated will be returned here
			if ( (errsToAdd = ruleTranslator.emitFormula(writer, "test", "test", formula)) != null)
			{
				// Translation errors are collected and the code is still compiled, so the list can
				// hold both kinds of error.
				ret.addAll(errsToAdd);
			}
			writer.println("}");
			writer.close();
			// compile the thing here
			compileRules(ret, classesDirName, tempDirName, rulename + ".java");

		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error(" Failed Translating Formula [" + formula + "] Reason: " + e.toString() );
		}
		return ret;
	}

}
