package com.selnolia.apps.configurator.rules;

import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.apps.configurator.model.ConfigValue;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 * OldConfigRule.java
 * Allows direct evaluation of the conditions of *ifThen rules.
 */

public abstract class OldConfigRule extends AbstractConfigRule
{
	private static final YFCLogCategory log = YFCLogCategory.instance(OldConfigRule.class);

	/* Called by ifThen rules only.
	@param negate true if the rule is negated
	@param leftFunc is the operation associated with the left side
	@param leftProp is the property for the left side
	@param op is the operation to apply between the two sides
	@param rightFunc is the operation associated with the right side
	@param rightProp is the property for the right side
	@param nullReturn is true or false based on how to treat a null condition (one side not existing)
	@return true if the condition is met
	*/
	@Override
	protected boolean test(boolean negate, String leftFunc, String leftProp, String op, String rightFunc, String rightProp, boolean nullReturn)
	{
		// Starting at negate lets each loop run only while no match is found; the first matching
		// pair flips ret to !negate and ends both loops.
		boolean ret = negate;
		String logString = null;
		String strNot = (negate ? "not " : "");
		String logMessage;

		logMessage = strNot + leftFunc + "(" + leftProp + ") " + op + rightFunc + "(" + rightProp + ") [nullreturn=" + nullReturn + "]";

		if (log.isVerboseEnabled())
			log.verbose("RULE " + getRuleName() + " TESTING: " + logMessage);

		if (m_state.getLog() != null)
			m_state.log("       TESTING: " + strNot + leftFunc + "(" + leftProp + ") " + op + rightFunc + "(" + rightProp + ") [nullreturn=" + nullReturn + "]");
		
		// if the left function and right function are both "value"
		if (leftFunc.equalsIgnoreCase("value") && rightFunc.equalsIgnoreCase("value"))
		{
			// Each left and right value is compared, so a single matching pair among several
			// values makes the test succeed.
			int i = 0;
			int j = 0;
			ArrayList leftProps = m_state.getMatchingProperties(leftProp);
			ArrayList rightProps = m_state.getMatchingProperties(rightProp);
			
			// An empty list from either side skips the loops and leaves ret at negate, i.e. false
			// before negation; only a null list takes the null action.
			if (leftProps != null && rightProps != null)
			{
				for(i = 0; i < leftProps.size() && ret == negate; i++)
				{
					IValue left = (IValue) leftProps.get(i);
					
					for(j = 0; j < rightProps.size() && ret == negate; j++)
					{
						IValue right = (IValue) rightProps.get(j);
						
						if (test(left, right, op, nullReturn) == true) // check on exclusion of null case
							ret = !negate;
					}
				}
			}
			else
			{
				if (leftProps == null && rightProps == null)
				{
					if (m_state.getLog() != null)
						m_state.log("          Neither property found, taking null action");
				}
					
				else if (leftProps == null)
				{
					if (m_state.getLog() != null)
						m_state.log("          Left side property not found, taking null action");
				}
				
				else if (rightProps == null)
				{
					if (m_state.getLog() != null)
						m_state.log("          Right side property not found, taking null action");
				}
				
				// if the property does not exist then the null action of the rule (the ifThen's parameter)
				// will dictate the outcome (or ifThenElse)
				ret = nullReturn;
				
				if (negate)
					ret = !ret;
			}
		}
		
		// if the left function is "value"
		else if (leftFunc.equalsIgnoreCase("value"))
		{
			int i = 0;
			ArrayList leftProps = m_state.getMatchingProperties(leftProp);

			if (log.isVerboseEnabled())
				log.verbose(" MATCHING PROPERTIES for " + leftProp + " =  " + leftProps);

			if (leftProps != null)
			{
				for(i = 0; i < leftProps.size() && ret == negate; i++)
				{
					IValue left = (IValue) leftProps.get(i);
					IValue right = null;
					
					
					// A literal is converted to the left value's type so that test compares like
					// with like; types 0 and 2 both take the literal as a string of type 0.
					if (rightFunc.equalsIgnoreCase("literal"))
					{
						if (left.getType() == 0 || left.getType() == 2)
							right = new ConfigValue(rightProp, 0);
						
						else if (left.getType() == 3)
						{
							try
							{
								// If parsing fails, right stays null and the comparison goes to
								// test with a null right side, where nullReturn decides.
								right = new ConfigValue(new Integer(rightProp), 3);
							}
							
							catch(Exception e)
							{
								if (log.isVerboseEnabled())
									log.verbose("RULE " + getRuleName() + " literal '" + rightProp + "' is not an integer");
							}
						}
						
						else if (left.getType() == 1)
						{
							try
							{
								right = new ConfigValue(new Double(rightProp), 1);
							}
							
							catch(Exception e)
							{
								if (log.isVerboseEnabled())
									log.verbose("RULE " + getRuleName() + " literal '" + rightProp + "' is not a double");
							}
						}
						
						else if (left.getType() == 6)
						{
							// The locale pattern is lower-cased for Y and D because
							// SimpleDateFormat reads y as year and d as day of month, while Y and
							// D mean week year and day of year.
							String datePattern = SelnoliaI18N.getFourDigitYearLocaleDatePattern();
							datePattern = datePattern.replaceAll("Y", "y");
							datePattern = datePattern.replaceAll("D", "d");
							
							SimpleDateFormat df = new SimpleDateFormat(datePattern);
							
							try
							{
								Date dt = df.parse(rightProp);
								right = new ConfigValue(new Long(dt.getTime()), 6);
							}
							
							catch(ParseException e)
							{								
								// "0" is accepted as the epoch when it cannot be parsed as a date.
								// For example, a literal "0" becomes a type 6 value of 0L.
								if (rightProp.equalsIgnoreCase("0"))
									right = new ConfigValue(new Long(0), 6);
								
								else
									if (log.isVerboseEnabled())
										log.verbose("RULE " + getRuleName() + " literal '" + rightProp + "' is not a date");
							}
						}
					}
					
					else // re-evaluate the right side
						right = callFunction(rightFunc, rightProp);
					
					if (test(left, right, op, nullReturn) == true) // check on exclusion of null case
						ret = !negate;
				}
			}
			else // left side was not found and the nullReturn is used instead
			{
				// The null action here is taken only when the left list is null, not when it is
				// empty.
				ret = nullReturn;
				
				if (negate)
					ret = !ret;
 				
 				if (m_state.getLog() != null)
 					m_state.log("          Left side property not found, took NULL action");
			}
		}
		
		// if the right function is "value"
		else if (rightFunc.equalsIgnoreCase("value"))
		{
			int i = 0;
			
			ArrayList rightProps = m_state.getMatchingProperties(rightProp);
			
			if (rightProps != null)
			{
				for(i = 0; i < rightProps.size() && ret == negate; i++)
				{
					IValue right = (IValue) rightProps.get(i);
					IValue left = null;
						
					if (leftFunc.equalsIgnoreCase("literal"))
					{
						// As in the left-value branch, types 0 and 2 both take the literal as a
						// string of type 0.
						if (right.getType() == 0 || right.getType() == 2)
							left = new ConfigValue(leftProp, 0);
						
						else if (right.getType() == 3)
						{
							try
							{
								left = new ConfigValue(new Integer(leftProp), 3);
							}
							
							catch(Exception e)
							{								
								if (log.isVerboseEnabled())
									log.verbose("RULE " + getRuleName() + " literal '" + leftProp + "' is not an integer");
							}
						}

						else if (right.getType() == 1)
						{
							try
							{
								left = new ConfigValue(new Double(leftProp), 1);
							}
							
							catch(Exception e)
							{								
								if (log.isVerboseEnabled())
									log.verbose("RULE " + getRuleName() + " literal '" + leftProp + "' is not a double");
							}
						}
						
						else if (right.getType() == 6)
						{
							String datePattern = SelnoliaI18N.getFourDigitYearLocaleDatePattern();
							datePattern = datePattern.replaceAll("Y", "y");
							datePattern = datePattern.replaceAll("D", "d");
							
							SimpleDateFormat df = new SimpleDateFormat(datePattern);
							
							try
							{
								Date dt = df.parse(leftProp);
								left = new ConfigValue(new Long(dt.getTime()), 6);
							}
							
							catch(ParseException e)
							{
								// Here an unparseable date is not logged; left simply stays null
								// apart from the "0" case.
								if (leftProp.equalsIgnoreCase("0"))
									left = new ConfigValue(new Long(0), 6);
								
								else
									left = null;
							}
						}
					}
					
					else // re-evaluate the left side
						left = callFunction(leftFunc, leftProp);
					
					if (test(left, right, op, nullReturn) == true) // check on exclusion of null case
						ret = !negate;
				}
			}
			
			else // right side property was not found
			{
				ret = nullReturn;
				
				if (negate)
					ret = !ret;
				
				if (m_state.getLog() != null)
 					m_state.log("          Right side property not found, took NULL action");
			}
		}
		
		// if the right function is a literal
		else if (rightFunc.equalsIgnoreCase("literal"))
		{
			// Both sides are scalars here, so a single test decides the result with no looping.
			IValue lhs = callFunction(leftFunc, leftProp);
			IValue rhs = null;
			
			if (lhs != null && (lhs.getType() == 0 || lhs.getType() == 2))
				rhs = new ConfigValue(rightProp, 0);
			
			else if (lhs != null && lhs.getType() == 3)
			{
				try
				{
					rhs = new ConfigValue(new Integer(rightProp), 3);
				}
				
				catch(Exception e)
				{
					if (log.isVerboseEnabled())
						log.verbose("RULE " + getRuleName() + " literal '" + rightProp + "' is not an integer");
				}
			}
			
			else if (lhs != null && lhs.getType() == 1)
			{
				try
				{
					rhs = new ConfigValue(new Double(rightProp), 1);
				}
				
				catch(Exception e)
				{
					if (log.isVerboseEnabled())
						log.verbose("RULE " + getRuleName() + " literal '" + rightProp + "' is not a double");
				}
			}
			
			else if (lhs != null && lhs.getType() == 6)
			{
				String datePattern = SelnoliaI18N.getFourDigitYearLocaleDatePattern();
				datePattern = datePattern.replaceAll("Y", "y");
				datePattern = datePattern.replaceAll("D", "d");
				
				SimpleDateFormat df = new SimpleDateFormat(datePattern);
				
				try
				{
					Date dt = df.parse(rightProp);
					rhs = new ConfigValue(new Long(dt.getTime()), 6);
				}
				
				catch(ParseException e)
				{
					if (rightProp.equalsIgnoreCase("0"))
						rhs = new ConfigValue(new Long(0), 6);
					
					else
						if (log.isVerboseEnabled())
							log.verbose("RULE " + getRuleName() + " literal '" + rightProp + "' is not a date");
				}
			}
			
			// will treat a null lhs as a string
			else if (lhs == null) rhs = new ConfigValue(rightProp, 0);
			
			if (test(lhs, rhs, op, nullReturn) == true)
				ret = !negate;
		}
		
		// neither is "value" or "literal"
		else if (test(callFunction(leftFunc, leftProp), callFunction(rightFunc, rightProp), op, nullReturn) == true)
			ret = !negate;
		
		// Evaluate if we are tracing IF/THEN contents (verbose)
		if (ret)
		{
			if (m_state.getLog() != null)
				m_state.log("       TRUE:   " + strNot + leftFunc + "(" + leftProp + ") " + op + rightFunc + "(" + rightProp + ") [nullreturn=" + nullReturn + "]");
		}
		else
		{
			if (m_state.getLog() != null)
				m_state.log("       FALSE:  " + strNot + leftFunc + "(" + leftProp + ") " + op + rightFunc + "(" + rightProp + ") [nullreturn=" + nullReturn + "]");
		}
		return ret;
	}	
}
