/*
 * Translates configurator rule models into Java source text and writes each generated rule class
 * to a PrintWriter. The constructor loads the catalog's function names and their handlers.
 * setPropertyMap must supply property definitions before formulas are checked or property types
 * are looked up. translateRule walks a rule's boolean fragment tree twice: emitConditionTests
 * writes null-property guards that set forceCondition, then emitCondition writes the foreach loops
 * and the nested test(...) expression and hands the rule's actions to emitActions. emitFormula
 * writes a simpler class that assigns one property from a formula compiled by
 * emitExpansionFormula, and writeln appends the current description as a trailing block comment to
 * every line it writes.
 */
package com.selnolia.apps.configurator.util;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.RuleSyntaxError;
import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.apps.configurator.main.Configurator;
import com.selnolia.apps.configurator.model.BoolFragment;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.Fragment;
import com.selnolia.apps.configurator.model.ModelAction;
import com.selnolia.apps.configurator.model.ModelActions;
import com.selnolia.apps.configurator.model.ModelAddFilterAction;
import com.selnolia.apps.configurator.model.ModelAssignmentAction;
import com.selnolia.apps.configurator.model.ModelExpansion;
import com.selnolia.apps.configurator.model.ModelExpansionAction;
import com.selnolia.apps.configurator.model.ModelMessageAction;
import com.selnolia.apps.configurator.model.ModelPerformFilterAction;
import com.selnolia.apps.configurator.model.ModelRule;
import com.selnolia.apps.configurator.model.RelationalFragment;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance serves one rule: the constraint-detection fields and the relational fragment count
 * build up across calls and are never reset.
 */
public class RuleTranslator
{
    private static String rulesPath = null;
    protected ModelRule m_rule = null;
    private String m_ruleName = null;
    private String m_ruleDescription = null;
    protected PrintWriter m_output = null;
    /**
     * Maps property names to ConfigProperty objects. getPropertyType and the property checks in
     * emitExpansionFormula read it directly, so it must be set before either runs.
     */
    protected Map m_propertyMap = null;
    /**
     * Starts true. emitCondition clears it as soon as the condition holds anything other than one
     * single "in" or "not in" comparison.
     */
    protected boolean m_isConstraintRule = true;
    /**
     * Used as a set: each key is a catalog function name mapped to Boolean true, and
     * emitExpansionFormula only tests whether a key is present.
     */
    protected HashMap m_functionNames = new HashMap();
    /**
     * Counts the relational fragments that emitCondition sees across all of its recursive calls; a
     * second fragment disqualifies the rule as a constraint rule.
     */
    public int m_relationalFragments = 0;
    /**
     * These five fields hold the single in/not in comparison, with property names already escaped,
     * and are copied into the generated constraint getters.
     */
    public String m_leftConstraintProp = null;
    public String m_leftConstraintFunc = null;
    public String m_relationalOp = null;
    public String m_rightConstraintProp = null;
    public String m_rightConstraintFunc = null;
    /**
     * Maps each function name to its handler. The handler's type decides whether the generated
     * wrapper returns a String or a double.
     */
    private Map<String,IRuleFunctionHandler> m_functionHandlerMap = null;
    /**
     * Looks up the function names and handlers for the given catalog organisation code. Any
     * exception is printed and swallowed, so a failure part way through leaves every field
     * assigned after that point at its default.
     */
    public
    RuleTranslator(String catOrgCode, String ruleName, ModelRule rule, PrintWriter output)
    {
        try
        {
	    Configurator config = new Configurator();
	    String[] functionNames = config.getFunctionNames(catOrgCode);
            m_output = output;
            m_rule = rule;
            m_ruleName = ruleName;
	    for (int i=0; i<functionNames.length;i++)
		m_functionNames.put(functionNames[i], new Boolean(true));
	    m_functionHandlerMap = ConfiguratorInitManager.getInstance().getFunctionHandlerGetter().getFunctionHandlers(catOrgCode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Escapes text for use inside a Java string literal in the generated source. A quote or
     * backslash gets a preceding backslash, and a character above 0xFF becomes a backslash, a u
     * and four uppercase hex digits. Everything else is copied as is, including 0x80 to 0xFF and
     * line breaks. For example, U+20AC is written as backslash, u, 20AC.
     */
    protected
    String
    encodeMessageString(String str)
    {
        StringBuffer ret = new StringBuffer();
	for (int i=0; i<str.length(); i++) // " and \ need escaping
	{
            // do a one pass scan and convert any relevant characters in the string
            char ch = str.charAt(i);

            if (ch == '"')
                ret.append("\\\"");
            else if (ch == '\\')
                ret.append("\\\\");
            else if (ch > 0xFF) // encode unicode
            {
                int n = (int)ch;
                ret.append("\\u");
                String hs = Integer.toHexString(n).toUpperCase();
                // Left-pads the hex digits with zeros to four, so 0x100, whose hex is "100", is
                // written with the digits 0100. A char never exceeds 0xFFFF, so more than four
                // digits cannot occur.
                for (int j=0; j+hs.length()<4; j++) ret.append("0");
                ret.append(hs);
            }
            else
                ret.append(ch);
	}
	return ret.toString();
    }

    /**
     * Prints the line followed by the current rule description as a trailing block comment.
     * m_ruleDescription must already be set; emitFormula and the no-argument translateRule set it.
     */
    protected
    void
    writeln(PrintWriter out, String line)
    {
        // Inserting a space keeps the description from ending the generated comment early. A star
        // followed by a slash becomes star, space, slash, and a slash followed by a star gains a
        // space in the same way.
        String name = m_ruleDescription.replaceAll("/\\*","/ *").replaceAll("\\*/","* /");
        out.println(line+"/*"+name+"*/");
    }

    /**
     * Prints only the description comment on a line of its own; translateRule uses it before each
     * class header.
     */
    protected
    void
    writeln(PrintWriter out)
    {
        String name = m_ruleDescription.replaceAll("/\\*","/ *").replaceAll("\\*/","* /");
        out.println("/*"+name+"*/");
    }

    /**
     * Works like encodeMessageString, except that a backslash already followed by a quote is kept
     * as that two-character escape instead of being doubled. For example, a"b and a\"b both become
     * a\"b, while a\b becomes a\\b.
     */
    protected
    String
    encodePropertyNameString(String str)
    {
        StringBuffer ret = new StringBuffer();
	for (int i=0; i<str.length(); i++) // " and \ need escaping
	{
            // do a one pass scan and convert any relevant characters in the string
            char ch = str.charAt(i);

            // At the last position the lookahead defaults to a space, so a trailing backslash is
            // doubled.
            char nchar = 0x20;
            if (i<str.length()-1)
                nchar = str.charAt(i+1);

            if (ch == '\\' && nchar == '"')
            {
                ret.append('\\').append('"');
                ++i; // skip second character, as we're writing it right now
            }
            else if (ch == '"')
                ret.append("\\\"");
            else if (ch == '\\')
                ret.append("\\\\");
            else if (ch > 0xFF) // encode unicode
            {
                int n = (int)ch;
                ret.append("\\u");
                String hs = Integer.toHexString(n).toUpperCase();
                for (int j=0; j+hs.length()<4; j++) ret.append("0");
                ret.append(hs);
            }
            else
                ret.append(ch);
	}
	return ret.toString();
    }

    /**
     * Must be called before any formula containing function calls is emitted or any property type
     * is looked up, because both read this map directly.
     */
    public void setPropertyMap(Map propertyMap)
    {
	m_propertyMap = propertyMap;
    }


    /**
     * For each relational fragment whose null action is RULE_FALSE or RULE_TRUE, writes a guard
     * that calls exists(...). If the property is missing, the guard forces CONDITION_FALSE or
     * CONDITION_TRUE and logs it. With a literal or propval right function, the left property is
     * checked unless the left function is propval. With any other right function, both properties
     * are checked, or only the right one when the left function is propval. A guard acts only
     * while forceCondition is still CONDITION_NORMAL, so the first missing property decides.
     */
    protected
    void
    emitConditionTests(PrintWriter out, BoolFragment boolFrag)
    {


	ArrayList frags = boolFrag.getFragments();
	for (int i=0; i<frags.size(); i++)
	{
	    Fragment aFrag = (Fragment)frags.get(i);
	    if (aFrag.getType() == Fragment.RELOP) // relational fragment
	    {
		RelationalFragment relFrag = (RelationalFragment)frags.get(i);
		if (relFrag.getNullAction() == RelationalFragment.RULE_FALSE) // treat false
		{
		    if ((relFrag.getRightFunc().equalsIgnoreCase("literal"))
			|| (relFrag.getRightFunc().equalsIgnoreCase("propval"))
			)
		    {
			if (!relFrag.getLeftFunc().equalsIgnoreCase("propval")) // left property
			{
			    writeln(out,  "            if ((forceCondition == CONDITION_NORMAL) && (exists(\""
                                            + encodeMessageString(relFrag.getLeftProp()) + "\",null) == false)) {");
			    writeln(out, "                forceCondition = CONDITION_FALSE;");
			    writeln(out, "                if (m_state.getLog() != null) m_state.log(\"    Left side property ["
                                            + encodeMessageString(relFrag.getLeftProp()) + "] not found, taking null action\");");
			    writeln(out, "            }");
			}
		    }
		    else
		    {
			if (!relFrag.getLeftFunc().equalsIgnoreCase("propval")) // both properties
			{
			    writeln(out,  "            if ((forceCondition == CONDITION_NORMAL) && (exists(\""
                                            + encodeMessageString(relFrag.getLeftProp()) + "\",\""
                                            + encodeMessageString(relFrag.getRightProp()) + "\") == false)) {");
			    writeln(out, "                forceCondition = CONDITION_FALSE;");
			    writeln(out, "                if (m_state.getLog() != null) m_state.log(\"    Property not found ["
                                            + encodeMessageString(relFrag.getLeftProp()) + " or " + encodeMessageString(relFrag.getRightProp()) +
                                            "], taking null action\");");
			    writeln(out, "            }");
			}
			else // right property, left function
			{
			    writeln(out,  "            if ((forceCondition == CONDITION_NORMAL) && (exists(\""
                                            + encodeMessageString(relFrag.getRightProp()) + "\",null) == false)) {");
			    writeln(out, "                forceCondition = CONDITION_FALSE;");
			    writeln(out, "                if (m_state.getLog() != null) m_state.log(\"    Right side property ["
                                            + encodeMessageString(relFrag.getRightProp()) + "] not found, taking null action\");");
			    writeln(out, "            }");
			}
		    }
		}
		else if (relFrag.getNullAction() == RelationalFragment.RULE_TRUE) // treat true
		{
		    if ((relFrag.getRightFunc().equalsIgnoreCase("literal"))
			|| (relFrag.getRightFunc().equalsIgnoreCase("propval"))
			)
		    {
			if (!relFrag.getLeftFunc().equalsIgnoreCase("propval")) // left property
			{
			    writeln(out,  "            if ((forceCondition == CONDITION_NORMAL) && (exists(\""
                                            + encodeMessageString(relFrag.getLeftProp()) + "\",null) == false)) {");
			    writeln(out, "                forceCondition = CONDITION_TRUE;");
			    writeln(out, "                if (m_state.getLog() != null) m_state.log(\"    Left side property ["
                                            + encodeMessageString(relFrag.getLeftProp()) + "] not found, taking null action\");");
			    writeln(out, "            }");
			}
		    }
		    else
		    {
			if (!relFrag.getLeftFunc().equalsIgnoreCase("propval")) // both properties
			{
			    writeln(out,  "            if ((forceCondition == CONDITION_NORMAL) && (exists(\""
                                            + encodeMessageString(relFrag.getLeftProp()) + "\",\""
                                            + encodeMessageString(relFrag.getRightProp()) + "\") == false)) {");
			    writeln(out, "                forceCondition = CONDITION_TRUE;");
			    writeln(out, "                if (m_state.getLog() != null) m_state.log(\"    Property not found ["
                                            + encodeMessageString(relFrag.getLeftProp()) + " or " + encodeMessageString(relFrag.getRightProp()) +
                                            "], taking null action\");");
			    writeln(out, "            }");
			}
			else // right property, left function
			{
			    writeln(out,  "            if ((forceCondition == CONDITION_NORMAL) && (exists(\""
                                            + encodeMessageString(relFrag.getRightProp()) + "\",null) == false)) {");
			    writeln(out, "                forceCondition = CONDITION_TRUE;");
			    writeln(out, "                if (m_state.getLog() != null) m_state.log(\"    Right side property ["
                                            + encodeMessageString(relFrag.getRightProp()) + "] not found, taking null action\");");
			    writeln(out, "            }");
			}
		    }
		}

	    }
	    else // nested boolean fragment
	    {
		// Any fragment whose type is not RELOP is treated as a boolean fragment and walked
		// recursively, in order.
		BoolFragment bf = (BoolFragment)frags.get(i);
		emitConditionTests(out, bf);
	    }
	}
    }

    /**
     * Collects every boolean fragment that has both a foreach expression and a bind name, depth
     * first and parent before children, starting with root itself. Only BOOLOP children are
     * descended. For example, if root has both values and a child without foreach holds a
     * grandchild with both, the list becomes [root, grandchild].
     */
    protected
    void
    gatherQueries(BoolFragment root, ArrayList ret)
    {
	ArrayList fragments = root.getFragments();
	if (root.getForeach() != null)
	{
	    if (root.getBind() != null)
	    {
		ret.add(root);
	    }
	}
	for (int i=0; i<fragments.size(); i++)
	{
	    Fragment aFrag = (Fragment)fragments.get(i);
	    if (aFrag.getType() == Fragment.BOOLOP) // boolean fragment
	    {
		BoolFragment bf = (BoolFragment)aFrag;
		gatherQueries(bf,ret);
	    }
	}

    }

    /**
     * Returns root's children with nested boolean fragments of the same operator spliced in place,
     * recursively. For example, and(a, and(b, c), or(d, e)) gives [a, b, c, or(d, e)]. The
     * operator match is case-sensitive. A flattened child's loop is still written, because
     * gatherQueries walks the unflattened tree.
     */
    protected
    ArrayList
    gatherFragments(BoolFragment root)
    {
	ArrayList fragments = root.getFragments();
	ArrayList ret = new ArrayList();
	for (int i=0; i<fragments.size(); i++)
	{
	    Fragment aFrag = (Fragment)fragments.get(i);
	    if (aFrag.getType() != Fragment.BOOLOP) // always include relational fragments
	    {
		ret.add(aFrag);
	    }
	    else
	    {
		BoolFragment bf = (BoolFragment)aFrag;
		if (bf.getOperator().equals(root.getOperator())) // flatten same operator bool frags
		{
		    ArrayList frags = gatherFragments(bf);
		    ret.addAll(frags);
		}
		else
		{
		    ret.add(aFrag);
		}
	    }
	}
	return ret;
    }
    /**
     * Writes a rule's condition as one Java if statement and recurses for nested boolean fragments
     * with a deeper indent. Only level 0 writes the outer parts: a loop for each gathered query,
     * opened in order, then the if header and the actions, then the loop closers in reverse order.
     * When fireOn is true, the actions run if forceCondition is CONDITION_TRUE or the tests pass.
     * Otherwise the if requires CONDITION_NORMAL plus passing tests, and the actions sit in its
     * else branch. negate is only passed down.
     */
    protected
    void
    emitCondition(PrintWriter out, BoolFragment boolFrag, int level, boolean fireOn, boolean negate, ModelActions actions)
    {

        boolFrag.printData();

	// Numbers relational fragments within this call only. Each recursive call starts again at 1,
	// so result keys from nested levels reuse the parent's numbers.
	int counter = 0;

	Hashtable resultFrags = new Hashtable();

	ArrayList frags = gatherFragments(boolFrag);
	ArrayList queries = new ArrayList();

	String prefix = "            ";

	if ((level == 0) && fireOn) // top-level condition in rule.
	{
	    gatherQueries(boolFrag,queries); // only gather on top level, inner level queries are queued into the parent's queries

	    for (int i=0; i<queries.size(); i++)
	    {
		BoolFragment frag = (BoolFragment)queries.get(i);
		if (frag.getEverywhere() == true)
		{
		    writeln(out, "            if (getState().getLog() != null) getState().log(\"    foreverywhere("
                                    + encodeMessageString(frag.getForeach()) + " as " + encodeMessageString(frag.getBind()) + ")\");");
		    // The index i names the iterator q0, q1 and so on, and it also names the matching
		    // saveCurrentObject and curEntry variables, so every query gets distinct names that
		    // the closers at the end refer back to.
		    writeln(out, "            Iterator q" + i + " = foreverywhere(\"" + encodeMessageString(frag.getForeach()) + "\",\""
                                    + encodeMessageString(frag.getBind()) + "\");");
		}
		else
		{
		    writeln(out, "            if (getState().getLog() != null) getState().log(\"    foreach("
                                    + encodeMessageString(frag.getForeach()) + " as " + encodeMessageString(frag.getBind()) + ")\");");
		    writeln(out, "            Iterator q" + i + " = foreach(\"" + encodeMessageString(frag.getForeach()) + "\",\""
                                    + encodeMessageString(frag.getBind()) + "\");");
		}
		writeln(out, "            while (q" + i + " != null && q" + i + ".hasNext()) {");
		writeln(out, "                Object saveCurrentObject" + i + " = getState().getCurrentObject();");
		writeln(out, "                IStateEntry curEntry" + i + " = (IStateEntry)q" + i + ".next();");

	    }

	    // Fires-on-true form: a forced TRUE passes whatever the tests say. A forced FALSE never
	    // gets here, because translateRule has already written a return of null for that case.
	    writeln(out, "            if ((forceCondition == CONDITION_TRUE)");
	    writeln(out, "            || (");
	}
	else if (level == 0) // top-level but not fire on
	{
	    gatherQueries(boolFrag,queries); // only gather on top level, inner level queries are queued into the parent's queries

	    for (int i=0; i<queries.size(); i++)
	    {
		BoolFragment frag = (BoolFragment)queries.get(i);
		if (frag.getEverywhere() == true)
		{
		    writeln(out, "            if (getState().getLog() != null) getState().log(\"    foreverywhere("
                                    + encodeMessageString(frag.getForeach()) + " as " + encodeMessageString(frag.getBind()) + ")\");");
		    writeln(out, "            Iterator q" + i + " = foreverywhere(\"" + encodeMessageString(frag.getForeach()) + "\",\""
                                    + encodeMessageString(frag.getBind()) + "\");");
		}
		else
		{
		    writeln(out, "            if (getState().getLog() != null) getState().log(\"    foreach("
                                    + encodeMessageString(frag.getForeach()) + " as " + encodeMessageString(frag.getBind()) + ")\");");
		    writeln(out, "            Iterator q" + i + " = foreach(\"" + encodeMessageString(frag.getForeach()) + "\",\""
                                    + encodeMessageString(frag.getBind()) + "\");");
		}
		writeln(out, "            while (q" + i + " != null && q" + i + ".hasNext()) {");
		writeln(out, "                Object saveCurrentObject" + i + " = getState().getCurrentObject();");
		writeln(out, "                IStateEntry curEntry" + i + " = (IStateEntry)q" + i + ".next();");
	    }

	    // Fires-on-false form: a forced result fails this test and lands in the else branch with
	    // the actions. A forced TRUE has already returned null, so only a forced FALSE reaches the
	    // actions this way.
	    writeln(out, "            if ((forceCondition == CONDITION_NORMAL)");
	    writeln(out, "            &&  (");
	}


	// two top level forms of conditions are supported:
	// bool (and) rel1, rel2,  bool(or) rel1, rel2
	//   each boolean operator has the prefix recursively indented
	//   each relational operator inherits the indent
	for (int i=0; i<level; i++) prefix = prefix + "    ";
	// Each operand goes on its own line: the indent (twelve spaces plus four per level), then a
	// joiner, then a parenthesised nested condition or one test call. The joiner is && or ||
	// according to this fragment's operator, or eight spaces before the first operand so that
	// operands line up. An operator other than and/or writes no joiner.
	for (int i=0; i<frags.size(); i++)
	{
	    Fragment aFrag = (Fragment)frags.get(i);
	    out.print(prefix);
	    if (i > 0)
	    {
		if (boolFrag.getOperator().equalsIgnoreCase("and"))
		    out.print("&&  ");
		else if (boolFrag.getOperator().equalsIgnoreCase("or"))
		    out.print("||  ");
	    }
	    else
		out.print("        ");

	    if (aFrag.getType() == Fragment.BOOLOP) // boolean fragment
	    {
		writeln(out, "(");
		BoolFragment bf = (BoolFragment)aFrag;
		// Recursing with level+1 writes only the inner operands, because the loop and if parts are
		// limited to level 0.
		emitCondition(out, bf, level+1, fireOn, negate, actions);
		writeln(out, ")");
	    }
	    else
	    {
	        RelationalFragment relFrag = (RelationalFragment)aFrag;
		counter ++;
		addResultFrags(relFrag, counter);

		// The counter is a field, so fragments from nested levels and from earlier calls count
		// too. The first fragment qualifies only if its operator is "in" or "not in", matched
		// ignoring case.
		if (++m_relationalFragments > 1) // more than one relational fragment?
		{
		    m_isConstraintRule = false;
		}
		else if (! (relFrag.getRelationalOperator().equalsIgnoreCase("in")
			    || relFrag.getRelationalOperator().equalsIgnoreCase("not in")) ) // single "in" or "not in" ok, others must be disqualified
		{
		    m_isConstraintRule = false;
		}
		else
		{
		    m_leftConstraintProp = encodeMessageString(relFrag.getLeftProp());
		    m_leftConstraintFunc = relFrag.getLeftFunc();
		    m_relationalOp = relFrag.getRelationalOperator();
		    m_rightConstraintProp = encodeMessageString(relFrag.getRightProp());
		    m_rightConstraintFunc = relFrag.getRightFunc();
		}

		// Writes test(negated, leftFunc, leftProp, operator, rightFunc, rightProp, nullResult),
		// escaping only the property names. For example, a non-negated propval color = literal red
		// without FRAG_TRUE gives test(false,"propval","color","=", "literal","red", false).
		if (relFrag.isNegated())
		    out.print("test(true,\"" + relFrag.getLeftFunc() + "\",\"" + encodeMessageString(relFrag.getLeftProp()) + "\",");
		else
		    out.print("test(false,\"" + relFrag.getLeftFunc() + "\",\"" + encodeMessageString(relFrag.getLeftProp()) + "\",");
		out.print("\""+relFrag.getRelationalOperator() + "\", ");
		out.print("\"" + relFrag.getRightFunc() + "\",\"" + encodeMessageString(relFrag.getRightProp()) + "\",");
		// A null action of FRAG_TRUE is passed to test as true; any other value is passed as
		// false.
		if (relFrag.getNullAction() == RelationalFragment.FRAG_TRUE)
		{
		    writeln(out, " true)");
		}
		else
		{
		    writeln(out, " false)");
		}
	    }
	}
	if ((level == 0) && fireOn) // top-level condition
	{
	    writeln(out, "            )) {");
	    emitActions(out, actions);
	    writeln(out, "            }");
	}
	else if (level == 0)
	{
	    writeln(out, "            )) {");
	    writeln(out, "                // do nothing");
	    writeln(out, "            }");
	    writeln(out, "            else {");
	    emitActions(out, actions);
	    writeln(out, "            }");
	}


	// Closes the loops innermost first. Each closer removes the current entry from its iterator
	// and restores the current object saved when that loop was entered. At levels above 0 queries
	// is empty, so nothing is written.
	for (int i=queries.size()-1; i>=0; i--)
	{
	    BoolFragment frag = (BoolFragment)queries.get(i);
	    writeln(out, "                q" + i + ".remove(); // removes any temporary binding, not the property being iterated on");
	    writeln(out, "                getState().setCurrentObject(saveCurrentObject" + i + ");");
	    writeln(out, "            } //foreach(" + frag.getForeach() + " as " + frag.getBind() + ")");
	}
    }

    /**
     * Filled by addResultFrags during emitCondition and returned by getResults. Keys are
     * RESULT1(n) and RESULT2(n), and values have the form function::property.
     */
    private Hashtable relResults = new Hashtable();

    /**
     * Stores both sides of relational fragment number i. For example, i = 2 with propval/color and
     * literal/red gives RESULT1(2) = propval::color and RESULT2(2) = literal::red. A later
     * fragment with the same number replaces the entries.
     */
    private void addResultFrags(RelationalFragment relFrag, int i)
    {
	relResults.put("RESULT1("+i+")", relFrag.getLeftFunc()+"::"+relFrag.getLeftProp());
	relResults.put("RESULT2("+i+")", relFrag.getRightFunc()+"::"+relFrag.getRightProp());
    }
    /**
     * Returns the table itself, so any later translation keeps adding to what the caller holds.
     */
    public Hashtable getResults()
    {
	return relResults;
    }

    /**
     * Compiles a formula into one generated statement that assigns assignmentVar, writes it with
     * writeln, and returns the RuleSyntaxErrors found or null when there are none. Tokens are
     * copied through, except that a function name not preceded by a dot becomes a call whose
     * parenthesised argument is joined into one quoted property path. That path is also checked
     * against m_propertyMap. Errors are recorded, but the statement is written anyway.
     */
    protected
    ArrayList
    emitExpansionFormula(PrintWriter out, 
			 String assignmentVar, 
			 String formula)
    {

	ArrayList errors = new ArrayList();

        Tokenizer tokenizer = new Tokenizer();
        ArrayList tokens = null;
        int cur = 0;
        StringBuffer ret = new StringBuffer();
	// Holds the previous token's value, so a name that follows a dot is treated as a member rather
	// than as a function call.
	String lastToken = "";

	ret.append("            ").append(assignmentVar).append(" = ");


        if ((formula != null) && (formula.length() > 0))
        {
            tokens = tokenizer.tokenize(formula);
            while (cur < tokens.size())
            {
                Token tok = (Token)tokens.get(cur++);
                if (tok == null)
                    break;

        	// Token type 8 becomes one space, and types 3, 4 and 5 are copied verbatim. A token of
        	// any type not tested here adds nothing to the output, though it still becomes
        	// lastToken.
        	if (tok.GetTokenType() == 8)
        	{
        	    ret.append(" ");
        	}
        	else if (tok.GetTokenType() == 3)
        	{
        	    ret.append(tok.getValue());
        	}
        	else if (tok.GetTokenType() == 4)
        	{
        	    ret.append(tok.getValue());
        	}
        	else if (tok.GetTokenType() == 5)
        	{
        	    ret.append(tok.getValue());
        	}
        	else if (tok.GetTokenType() == 2)
        	{
        	    // Any other type-2 token, such as an unknown name or one following a dot, is
        	    // copied as it is.
        	    if ((lastToken.equals(".") == false) && (m_functionNames.get(tok.getValue()) != null)) // function name is not an object name
        	    {
            		Token part = null;
            		String funcCall = null;
                	StringBuffer propertyName = new StringBuffer();
            		String extendedName = null;
                	StringBuffer propRaw = new StringBuffer();

			part = (Token)tokens.get(cur++);
            		// The token after the function name must be an opening parenthesis. Otherwise
            		// everything built so far is discarded and replaced by an assignment of 0 plus
            		// an error log call and a trace line, and the rest of the formula is ignored.
            		if ( (part.GetTokenType() == 5) && part.getValue().equals("(")) // property name start
			{
			}
			else
			{ // don't de-reference property
			    ret = new StringBuffer();

			    if (assignmentVar != null)
				ret.append("            ").append(assignmentVar).append(" = 0;");
			    else
				ret.append(" 0 ");

			    ret.append("Global.logError(\"CONFIGURATOR\",\"syntax error in formula!\");");
			    ret.append("if (m_state.getLog() != null) m_state.log(\"syntax error in formula: " + m_ruleName + "\");");
			    break; // stop processing formula
			}

			// If the parenthesis is the last token, an error is recorded and part stays the
			// parenthesis, which then becomes the property name.
			if (cur < tokens.size())
                   	    part = (Token)tokens.get(cur++);
			else
			{
			    RuleSyntaxError error = new RuleSyntaxError("Missing closing parenthesis", formula, formula.indexOf(tok.getValue()), extendedName);
			    errors.add(error);
			}

			// If the token just read is the last one, it alone is the argument. Otherwise tokens
			// are gathered until a closing parenthesis appears or the list runs out. For example,
			// f ( A . B ) yields A.B and leaves cur just past the parenthesis.
			if (cur >= tokens.size()) 
			{
			    propRaw.append(part.getValue());
			    propertyName.append(part.getValue());
			}
			else
			{
			    while ( (part != null) && (part.getValue().equals(")") == false) && cur < tokens.size())
			    {
				String val = null;
				propRaw.append(part.getValue());

				// Each token is added raw to propRaw and, with one pair of enclosing single or
				// double quotes removed, to propertyName. For example, 'Width' adds 'Width' to
				// propRaw and Width to propertyName.
				if ( part.getValue().startsWith("'") && part.getValue().endsWith("'") && part.getValue().length() > 1 )
				{ // quoted value
				    String v = part.getValue();
				    val = v.substring(1,v.length()-1);
				}
				else if (part.getValue().startsWith("\"") && part.getValue().endsWith("\"") && part.getValue().length() >1)
				{ // quoted value
				    String v = part.getValue();
				    val = v.substring(1,v.length()-1);
				}
				else
				{
				    val = part.getValue();
				}
				propertyName.append(val);
                                part = (Token)tokens.get(cur++);
                            }
                        }
                        // extendedName is the raw argument text, used for the checks and error
                        // positions. The generated call gets propertyName instead, whose quotes
                        // were stripped token by token.
                        extendedName = propRaw.toString();

                        // An argument wrapped in double quotes is unwrapped for the lookup; one
                        // quoted on a single side yields a missing-quote error. Error positions
                        // come from indexOf on the formula, so they point to the first occurrence
                        // of that text.
                        if ( extendedName.startsWith("\"") && extendedName.endsWith("\"") && extendedName.length() > 1 )
			{ // skip first and last characters
			    extendedName = extendedName.substring(1,extendedName.length()-1);
			}
			else if ( extendedName.startsWith("'") && (extendedName.endsWith("'") == false) )
			{ // unexpected end of quoted string
			    RuleSyntaxError error = new RuleSyntaxError("Missing closing '", formula, formula.indexOf(extendedName), extendedName);
			    errors.add(error);
			}
			else if ( extendedName.startsWith("\"") && (extendedName.endsWith("\"") == false ) )
			{ // unexpected end of quoted string
			    RuleSyntaxError error = new RuleSyntaxError("Missing closing \"", formula, formula.indexOf(extendedName), extendedName);
			    errors.add(error);
			}
			else if ( (extendedName.startsWith("'") == false ) && extendedName.endsWith("'") )
			{ // unexpected start of quoted string
			    RuleSyntaxError error = new RuleSyntaxError("Missing opening '", formula, formula.indexOf(extendedName), extendedName);
			    errors.add(error);
			}
			else if ( (extendedName.startsWith("\"") == false) && extendedName.endsWith("\"") )
			{ // unexpected start of quoted string
			    RuleSyntaxError error = new RuleSyntaxError("Missing opening \"", formula, formula.indexOf(extendedName), extendedName);
			    errors.add(error);
			}

	     		// For a dotted path, only the segment after the last dot must be a known property;
	     		// for example, Frame.Width checks Width. A name without a dot is checked whole.
	     		int index = extendedName.lastIndexOf(".");

			if (index >= 0)
			{
			    String temp = extendedName.substring(index+1);
			    if (m_propertyMap.get(temp) == null)
			    {
				RuleSyntaxError error = new RuleSyntaxError("Invalid property "+temp+" in path "+ extendedName + " ", formula, formula.indexOf(extendedName), extendedName);
				errors.add(error);
			    }
			}
			else if (m_propertyMap.get(extendedName) == null)
			{
		    	    RuleSyntaxError error = new RuleSyntaxError("Invalid property "+extendedName+" ", formula, formula.indexOf(extendedName), extendedName);
		    	    errors.add(error);
			}
                        // Emits the call as name("path"), using encodePropertyNameString so that
                        // escapes already present in the name are kept.
                        ret.append(tok.getValue()).append("(").append('"').append(encodePropertyNameString(propertyName.toString())).append('"').append(")");
		    }
		    else
		    {
			ret.append(tok.getValue());
		    }
		}
		lastToken = tok.getValue();
	    }
	    ret.append(";");
        }
	else
        {
	    // A null or empty formula assigns 0. With a null assignmentVar the semicolon is left off.
	    ret.append("0");
	    if (assignmentVar != null)
		ret.append(";");
	}
        writeln(out, ret.toString());

	// Returns null rather than an empty list, so callers such as emitFormula test for errors with
	// a null check.
	if (errors.size() > 0) 
	{
	    return errors;
	}
	else return null;
    }

    /**
     * Returns str as a quoted Java string literal, escaping only quote and backslash. Unlike
     * encodeMessageString, it copies characters above 0xFF unchanged.
     */
    protected
    String
    encodeString(String str)
    {
        StringBuffer ret = new StringBuffer();
        ret.append("\"");
	for (int i=0; i<str.length(); i++)
	{
	    char ch = str.charAt(i);
	    switch (ch)
	    {
	        case '"': ret.append("\\\""); break;
	        case '\\': ret.append("\\\\"); break;
		default: ret.append(ch); break;
	    }
	}
	ret.append("\"");
	return ret.toString();
    }

    /**
     * Returns a property's configured type from m_propertyMap. A name missing from the map falls
     * back to a fixed type for the listed underscore properties, and any other name gets 1. The
     * map is consulted first, so a configured property with a listed name keeps its configured
     * type. Callers treat 0 as a string property and 6 as a date property.
     */
    protected
    int
    getPropertyType(String propName)
    {
	int propType = 1;
        ConfigProperty cp = (ConfigProperty)m_propertyMap.get(propName);
        if (cp != null)
        {
            propType = cp.getType();
        }
        else if (propName.equals("_resolvedLocal"))
        {
            propType = 0;
        }
        else if (propName.equals("_resolvedName"))
        {
            propType = 0;
        }
        else if (propName.equals("_constraintMessage"))
        {
            propType = 0;
        }
        else if (propName.equals("_constraintType"))
        {
            propType = 3;
        }
        else if (propName.equals("_description"))
        {
            propType = 0;
        }
        else if (propName.equals("_amEntitled"))
        {
            propType = 3;
        }
        else if (propName.equals("_fullName"))
        {
            propType = 0;
        }
        else if (propName.equals("_isConstrained"))
        {
            propType = 3;
        }
        else if (propName.equals("_isSelected"))
        {
            propType = 3;
        }
        else if (propName.equals("_isViewable"))
        {
            propType = 3;
        }
        else if (propName.equals("_itemKey"))
        {
            propType = 0;
        }
        else if (propName.equals("_name"))
        {
            propType = 0;
        }
        else if (propName.equals("_pickOverride"))
        {
            propType = 3;
        }
        else if (propName.equals("_quantity"))
        {
            propType = 3;
        }
        else if (propName.equals("_ratio"))
        {
            propType = 3;
        }
        else if (propName.equals("_rawRatio"))
        {
            propType = 3;
        }
        else if (propName.equals("_rulePick"))
        {
            propType = 3;
        }
        else if (propName.equals("_subassemblyName"))
        {
            propType = 0;
        }
        else if (propName.equals("_tabLevel"))
        {
            propType = 3;
        }
        else if (propName.equals("_userenteredvalue"))
        {
            propType = 0;
        }
	return propType;
    }

    /**
     * Writes the Java statements for each action in list order, chosen by the action's type code.
     * A null action list writes nothing, and unknown codes are skipped. The statements use
     * variables that the generated evaluate method declares: tempVal, tempStringVal and ret.
     */
    protected
    void
    emitActions(PrintWriter out, ModelActions modelActions)
    {
	if (modelActions == null)
	    return;
	    
	ArrayList actions = modelActions.getActions();
	for (int i=0; i<actions.size(); i++)
	{
            ModelAction anAction = (ModelAction)actions.get(i);
            switch (anAction.getType())
            {
                case 0: // expansion
                {
		    ModelExpansionAction anExpansion = (ModelExpansionAction)anAction;
                    ArrayList expansions = anExpansion.getExpansions();
		    
		    // The selector formula is evaluated into tempVal. If evaluation throws, tempVal
		    // becomes 0.0, so only a range with min below 0 and max at least 0 can match.
		    writeln(out, "try {");
		    emitExpansionFormula(out, "tempVal", anExpansion.getFormula());
		    writeln(out, "}");
		    writeln(out, "catch (Exception e) {");
		    writeln(out, "tempVal = 0.0;");
		    writeln(out, "}");
                    for (int j=0; j<expansions.size(); j++)
                    {
                         ModelExpansion e = (ModelExpansion)expansions.get(j);
                         // Ranges are open below and closed above: with min 0 and max 10, a
                         // tempVal of 10 matches and 0 does not. When ranges overlap, each
                         // matching range adds its own expansion.
                         writeln(out, "                    if ((tempVal > " + e.getMinValue() + ") && (tempVal <= " + e.getMaxValue() + ")) {");
                         
			 writeln(out, "                        double expansionVal = 0.0;");
			 writeln(out, "try {");
                         emitExpansionFormula(out, "expansionVal", e.getQuantity());
			 writeln(out, "}");
			 writeln(out, "catch (Exception e) {");
			 writeln(out, "dumpLogInfo(e);");
			 writeln(out, "if (m_state.getLog() != null) m_state.log(e.toString());");
			 writeln(out, "expansionVal = 0.0;");
			 writeln(out, "}");

                         // The generated expansion has min and max of 0; only the computed
                         // quantity and the picked item are carried.
                         writeln(out, "                        ret.add(new ModelExpansion(0,0,expansionVal,expandPick(\"" + encodeMessageString(e.getItem()) + "\")));");
                         writeln(out, "                    }");
                    }
		    break;
                }
                case 1: // message
                {
		    ModelMessageAction aMessage = (ModelMessageAction)anAction;
                    // For an option item, the message is attached to the parent and prefixed with
                    // the expansion of _description and a colon. Any other item gets the plain
                    // expanded message attached to itself.
                    writeln(out, "                if (( (IItemBean)((ConfigState)m_state).getCurrentObject()).getType() == IItemBean.OPTION_ITEM)");
                    writeln(out, "                    ret.add(new MessageBean( (IItemBean)((ConfigState)m_state).getParentObject(), (IItemBean)((ConfigState)m_state).getParentObject(), " + aMessage.getMessageType()
                                    + ", expandString(\"${expand(\\\"_description\\\")}\") + \":\"+ expandString(\""
                                    + encodeMessageString(aMessage.getMessage()) + "\")));");
		    writeln(out, "                else ret.add(new MessageBean( (IItemBean)((ConfigState)m_state).getCurrentObject(), (IItemBean)((ConfigState)m_state).getCurrentObject(), "
                               + aMessage.getMessageType() + ", expandString(\"" + encodeMessageString(aMessage.getMessage()) + "\")));");

		    break;
                }
                case 2: // assignment
                {
		    ModelAssignmentAction anAssignment = (ModelAssignmentAction)anAction;		    
		    String propName = anAssignment.getPropertyName();
		    String itemPath = anAssignment.getItemPath();
		    // A string property gets the text that expandString makes from the formula. Every
		    // other type is compiled as a number through emitExpansionFormula, and
		    // performAssignment also receives the formula text and a date flag.
		    if (getPropertyType(propName) == 0) // string property
		    {
			writeln(out, "                tempStringVal = expandString(\"" + encodeMessageString(anAssignment.getFormula()) + "\");");
			// A missing item path is written as an empty string.
			if (itemPath == null) itemPath = "";
			writeln(out, "                performAssignment(\"" + encodeMessageString(propName) + "\",\"" + encodeMessageString(itemPath) + "\",tempStringVal);");
		    }
		    else
		    {
			writeln(out, "                tempVal = 0.0;");
			writeln(out, "try {");
			emitExpansionFormula(out, "tempVal", anAssignment.getFormula());
			writeln(out, "}");
			writeln(out, "catch (Exception e) {");
			writeln(out, "dumpLogInfo(e);");
			writeln(out, "if (m_state.getLog() != null) m_state.log(e.toString());");
			writeln(out, "tempVal = 0.0;");
			writeln(out, "}");
			if (itemPath == null) itemPath = "";
			boolean bDateProperty = false;
			if (getPropertyType(propName) == 6) // date property
                        bDateProperty  = true; 
			writeln(out, "                performAssignment(\"" + encodeMessageString(propName) + "\",\"" + encodeMessageString(itemPath) + "\",tempVal,\"" + encodeMessageString(anAssignment.getFormula()) + "\"," 
                                                         + bDateProperty + ");");
		    }
		    
                    writeln(out, "                    ret.add(new ModelAssignment());");
		    break;
                }
                case 3: // stop firing
                {
                    // Only sets the state's stop flag; statements for any later actions in this
                    // list are still written and run.
                    writeln(out, "                m_state.setStopFiring(true);");
		    break;
                }
                case 4: // add filter
                {

                    ModelAddFilterAction addFilter = (ModelAddFilterAction)anAction;
                    String propName = addFilter.getPropertyName();
                    String filterName = addFilter.getFilterName();
                    writeln(out, "                addFilter(\"" + encodeMessageString(propName) + "\",\"" + encodeMessageString(filterName) + "\");");
	            break;
                }
                case 5: // perform filter
                {
                    ModelPerformFilterAction performFilter = (ModelPerformFilterAction)anAction;
                    String domain = performFilter.getDomainName();
                    String filterName = performFilter.getFilterName();
                    writeln(out, "                performFilter(\"" + encodeMessageString(domain)  + "\",\""  + encodeMessageString(filterName) + "\");"); 
		    break;
                }
		default:
	            break;
            }
        }
    }

    /**
     * Writes a complete rule class for a formula of the form propName = formula; its evaluate
     * assigns the formula's value to propName on the current item. The description is set to the
     * formula first, so every emitted line carries it. Returns the syntax errors found while
     * compiling a numeric formula, or null if there are none; string formulas are not checked.
     */
    public
    ArrayList
    emitFormula(PrintWriter out, String itemPath, String propName, String formula)
    {
	// Formula form: propertyname = formula

	ArrayList ret = new ArrayList();
	ArrayList localErrors = null;

	// Wrappers are written in the HashMap's iteration order, which is unspecified.
	Iterator i = m_functionNames.keySet().iterator();
	m_ruleDescription = formula;

	writeln(out, "    public class " +  m_ruleName + " extends AbstractConfigRule {");
	writeln(out, "        public String getRuleName()");
	writeln(out, "        {");
	writeln(out, "            return (\"  formula: " +  encodeMessageString(propName)  + "=" +  encodeMessageString(formula) +  "\");");
        writeln(out, "        };");
	writeln(out, "        public String getFiringPhase()");
	writeln(out, "        {");
	writeln(out, "            return null;");
	writeln(out, "        }");
	writeln(out, "        public long getPriority()");
	writeln(out, "        {");
	writeln(out, "            return 50L;");
	writeln(out, "        }");
	// write out the function wrappers
	while (i.hasNext())
	{
	    String name = (String)i.next();
	    // Every function name needs a handler in m_functionHandlerMap. A handler type of 0
	    // produces a String wrapper, and any other type produces a double wrapper. Both wrappers
	    // throw NullPointerException when callFunction finds no value.
	    IRuleFunctionHandler handler = m_functionHandlerMap.get(name);
	    if (handler.getType() == 0) // string function
	    {
		writeln(out, "    protected String " + name + "(String propName)");
		writeln(out, "    {");
		writeln(out, "        IValue ret = callFunction(\""+name+"\",propName);");
		writeln(out, "        if (ret == null) throw new NullPointerException(\"Function "+name+"(\"+propName+\") could not find a value\");");
		writeln(out, "        return ((String)ret.getValue());");
		writeln(out, "    }");
	    }
	    else
	    {
		writeln(out, "    protected double " + name + "(String propName)");
		writeln(out, "    {");
		writeln(out, "        IValue ret = callFunction(\""+name+"\",propName);");
		writeln(out, "        if (ret == null) throw new NullPointerException(\"Function "+name+"(\"+propName+\") could not find a value\");");
		writeln(out, "        return ret.doubleValue();");
		writeln(out, "    }");
	    }
	}
        writeln(out, "        public String getClassification()");
	writeln(out, "        {");
	writeln(out, "            return (\"\");");
	writeln(out, "        }");
	writeln(out, "        public ArrayList evaluate()");
	writeln(out, "        {");
	writeln(out, "            double tempVal = 0.0;"); // double by default
	writeln(out, "            String tempStringVal = null;"); // for strings
	writeln(out, "            ArrayList ret = new ArrayList(1);");
	writeln(out, "            IItemBean currentItem = (IItemBean)m_state.getCurrentObject();");
	writeln(out, "            ModelAssignment assignmentAction = null;");
	writeln(out, "            try {");
	if (getPropertyType(propName) == 0) // string property
	{
	    writeln(out, "                tempStringVal = expandString(\"" + encodeMessageString(formula) + "\");");
	    if (itemPath == null) itemPath = "";
	    writeln(out, "                performAssignment(\"" + encodeMessageString(propName) + "\",currentItem.getFullName(),tempStringVal);");
	}
	else
	{
	    writeln(out, "                tempVal = 0.0;");
	    // Errors are passed back to the caller, but the statement has already been written either
	    // way.
	    if ((localErrors = emitExpansionFormula(out, "tempVal", formula)) != null)
	    {
		ret.addAll(localErrors);
	    }
	    boolean bDateProperty = false;
	    if (getPropertyType(propName) == 6) // date property
	         bDateProperty = true;
		 
	    writeln(out, "                performAssignment(\"" + encodeMessageString(propName) + "\",currentItem.getFullName(),tempVal,\"" + encodeMessageString(formula) + "\","+bDateProperty+");");
	}
	writeln(out, "                ret.add(new ModelAssignment());");
	writeln(out, "            }");
	// Any exception during evaluation, including a wrapper's NullPointerException, clears ret, so
	// evaluate returns null and reports no assignment.
	writeln(out, "            catch (Exception e) {");
	writeln(out, "                ret.clear();");
	writeln(out, "            }");
	writeln(out, "            if (ret.size() == 0)");
	writeln(out, "                return null;");
	writeln(out, "            else return ret;");
	writeln(out, "        }");
	writeln(out, "        public long getStartDate()");
	writeln(out, "        {");
	writeln(out, "            return 0L;");
	writeln(out, "        }");
	writeln(out, "        public long getEndDate()");
	writeln(out, "        {");
	writeln(out, "            return 0L;");
	writeln(out, "        }");
	writeln(out, "        public Object clone()");
	writeln(out, "        {");
	writeln(out, "            return new " + m_ruleName + "();");
	writeln(out, "        }");
	writeln(out, "    }");

	if (ret.size() > 0)
	    return ret;
	else
	    return null;
    }

    /**
     * Writes a complete OldConfigRule subclass for aRule; a rule without a boolean fragment writes
     * nothing. Inside evaluate, the null-property guards come first, then an early return, then
     * the condition and actions from emitCondition. The early return happens when a guard forced
     * the result against the rule's firing sense. m_ruleDescription must already be set, because
     * writeln reads it.
     */
    public
    void
    translateRule(PrintWriter out, ModelRule aRule)
        throws ConfiguratorException
    {
	Iterator i = m_functionNames.keySet().iterator();

	if (aRule.getBoolFragment() == null)
	    return;

	writeln(out);
        writeln(out, "    public class " +  m_ruleName + " extends OldConfigRule {");
	writeln(out, "        public String getFiringPhase()");
	writeln(out, "        {");
	writeln(out, "            return \"" +  aRule.getFiringPhase() + "\";");
	writeln(out, "        }");
	writeln(out, "        public Object clone()");
	writeln(out, "        {");
	writeln(out, "            return new " +  m_ruleName + "();");
	writeln(out, "        }");
	writeln(out, "        public String getRuleName()");
	writeln(out, "        {");
	if (aRule.getFiringOnSuccess() == true)
	    writeln(out, "            return (\"  " +  encodeMessageString(aRule.getRuleName()) +  " ==> fires on TRUE\");");
	else
	    writeln(out, "            return (\"  " +  encodeMessageString(aRule.getRuleName()) +  " ==> fires on FALSE\");");
	writeln(out, "        };");
	writeln(out);

	// write out the function wrappers
	while (i.hasNext())
	{

	    String name = (String)i.next();
	    IRuleFunctionHandler handler = m_functionHandlerMap.get(name);
	    if (handler.getType() == 0) // string function
	    {
		writeln(out, "    protected String " + name + "(String propName)");
		writeln(out, "    {");
		writeln(out, "        IValue ret = callFunction(\""+name+"\",propName);");
		writeln(out, "        if (ret == null) throw new NullPointerException(\"Function "+name+"(\"+propName+\") could not find a value\");");
		writeln(out, "        return ((String)ret.getValue());");
	    	writeln(out, "    }");
	    }
	    else
	    {
		writeln(out, "    protected double " + name + "(String propName)");
		writeln(out, "    {");
		writeln(out, "        IValue ret = callFunction(\""+name+"\",propName);");
		writeln(out, "        if (ret == null) throw new NullPointerException(\"Function "+name+"(\"+propName+\") could not find a value\");");
		writeln(out, "        return ret.doubleValue();");
		writeln(out, "    }");
	    }
	}
	writeln(out, "        public ArrayList evaluate()");
	writeln(out, "        {");
	writeln(out, "            int forceCondition = CONDITION_NORMAL;");
	writeln(out, "            double tempVal = 0.0;"); // double by default
	writeln(out, "            String tempStringVal = null;"); // string only values
	writeln(out, "            ArrayList ret = new ArrayList(1);");
	writeln(out, "            IItemBean currentItem = (IItemBean)m_state.getCurrentObject();");

	emitConditionTests(out, aRule.getBoolFragment());
	// A rule firing on success returns early when a guard forced FALSE, and one firing on failure
	// returns early when a guard forced TRUE. A forced result in the other direction falls
	// through, and the condition below then runs the actions without the tests deciding.
	if (aRule.getFiringOnSuccess() == true)
	{
	    writeln(out, "            if (forceCondition == CONDITION_FALSE)");
	    writeln(out, "                return null;");
	}
	else
	{
	    writeln(out, "            if (forceCondition == CONDITION_TRUE)");
	    writeln(out, "                return null;");
	}
	emitCondition(out, aRule.getBoolFragment(), 0, aRule.getFiringOnSuccess(), false, aRule.getActions());
	writeln(out, "            if (ret.size() == 0)");
	writeln(out, "                return null;");
	writeln(out, "            else return ret;");
	writeln(out, "        }");


	writeln(out, "        public long getStartDate()");
	writeln(out, "        {");
	writeln(out, "            return " +  aRule.getStartDate() +  "L;");
	writeln(out, "        }");
	writeln(out, "        public long getEndDate()");
	writeln(out, "        {");
	writeln(out, "            return " +  aRule.getEndDate() +  "L;");
	writeln(out, "        }");
	writeln(out, "        public long getPriority()");
	writeln(out, "        {");
	writeln(out, "            return " +  aRule.getPriority() +  "L;");
	writeln(out, "        }");
	writeln(out, "        public String getClassification()");
	writeln(out, "        {");
	// The returned string puts a space before the classification; for example, classification X
	// returns " X".
	writeln(out, "            return (\" " +  encodeMessageString(aRule.getClassification()) +  "\" );");
	writeln(out, "        }");
	// Read only after emitCondition, which is what sets this flag and the constraint fields. The
	// getters repeat the single in/not in comparison, with property names escaped but function
	// names and operator written as stored.
	if (m_isConstraintRule == true)
	{
	    writeln(out, "        public boolean isConstraintRule()");
	    writeln(out, "        {");
	    writeln(out, "            return true;");
	    writeln(out, "        }");

	    writeln(out, "        public String getLeftFunc()");
	    writeln(out, "        {");
	    writeln(out, "            return \""+m_leftConstraintFunc+"\";");
	    writeln(out, "        }");
	    writeln(out, "        public String getLeftProp()");
	    writeln(out, "        {");
	    writeln(out, "            return \""+m_leftConstraintProp+"\";");
	    writeln(out, "        }");


	    writeln(out, "        public String getRelationalOperator()");
	    writeln(out, "        {");
	    writeln(out, "            return \""+m_relationalOp+"\";");
	    writeln(out, "        }");

	    writeln(out, "        public String getRightFunc()");
	    writeln(out, "        {");
	    writeln(out, "            return \""+m_rightConstraintFunc+"\";");
	    writeln(out, "        }");
	    writeln(out, "        public String getRightProp()");
	    writeln(out, "        {");
	    writeln(out, "            return \""+m_rightConstraintProp+"\";");
	    writeln(out, "        }");

	}
	writeln(out, "    }"); // end class


    }

    /**
     * Uses the rule and writer given to the constructor, and sets the description to the rule name
     * first so that writeln can run.
     */
    public
    void
    translateRule()
        throws ConfiguratorException
    {
        m_ruleDescription = m_rule.getRuleName();
	translateRule(m_output, m_rule);
    }

}
