/*
 * Wraps another parameter accessor and returns its values as requested types. getObject fetches
 * the raw value from the parent. A value already of the requested type is returned unchanged, and
 * a String is parsed into a scalar wrapper or Date. Any other combination is refused with
 * BizletUnsupportedConversionException. Class names are resolved once with Class.forName and
 * cached in a static table shared by all instances, and parameter names come straight from the
 * parent.
 */
package com.selnolia.dcm.bizlet;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SimpleDataTypeAccessor implements ParameterAccessor {

    /**
     * Shared by every instance; entries are added on first use and never removed.
     */
    protected static Hashtable classNameMap = new Hashtable(); // class name --> java Class
    protected Vector m_paramNameList = null;
    protected ParameterAccessor m_parentAccessor;

    public SimpleDataTypeAccessor (ParameterAccessor accessor) {
        m_parentAccessor = accessor;
    }

    public Object getObject (Class type, String name) throws BizletException {
         System.err.println ("=========== getting object :" +type +"   :::   " +name);
        Object obj = null;
        obj = getSingularObject (type, name);
        System.err.println ("========== returning object : " +obj);
        return obj;
    }

    public Object getObject (String className, String parameterName)
                                                 throws BizletException {
        // Lets callers name the type as text, for example "java.lang.String" resolving to
        // String.class.
        return getObject (mapClassName (className), parameterName);
    }


    public Class mapClassName (String className) throws BizletUnsupportedConversionException {
        Class objectClass = (Class)classNameMap.get (className);
        if (objectClass == null) {
            try {
                objectClass = Class.forName (className);
                classNameMap.put (className, objectClass);
            }
            catch (ClassNotFoundException ex) {
                // A name that cannot be loaded is reported as an unsupported conversion.
                throw new BizletUnsupportedConversionException (className , ex);
            }
        }
        return objectClass;
    }

   protected Object getSingularObject (Class type, String name)
	                                throws BizletException {
	Object rawValue = m_parentAccessor.getObject (Object.class, name);
	Object value = null;
	// A missing value gives null without any conversion attempt.
	if (rawValue != null) {
	    // A String requested as String is returned as is; "42" requested as Integer is parsed to
	    // 42; a non-String that does not fit the requested type throws below.
	    if (type.isAssignableFrom (rawValue.getClass())) {
		value = rawValue;
	    }
            else if (rawValue instanceof String) {
		value = convertStringToAtomicObject ((String)rawValue, type);
	    }
	    else {
                throw new BizletUnsupportedConversionException ("Can't convert " + rawValue.getClass().getName() + " to " + type.getName());
	    }
	}
	return value;
    }

    // Converts a string to the requested scalar type; other types are refused.
    protected Object convertStringToAtomicObject (String text, Class type)
	                  throws BizletUnsupportedConversionException,
	                         BizletConversionErrorException{
	Object obj = null;
	try {
  	    if (type == String.class) {
		obj = text;
  	    }
  	    else if (type == Integer.class) {
		// "12a", or " 5" with a space, throws NumberFormatException, reported below as a
		// conversion error.
		obj = new Integer(text);
  	    }
  	    else if (type == Long.class) {
		obj = new Long(text);
  	    }
  	    else if (type == Double.class) {
                System.err.println ("---- converting double : " + text);
		obj = new Double(text);
                System.err.println ("---- to Double : " + obj.toString());
  	    }
  	    else if (type == Boolean.class) {
                // Checked first because new Boolean treats anything except "true" as false; "yes"
                // and "1" pass this check and are read as true below.
                if (!isValidBooleanString (text) )
                    throw new BizletConversionErrorException (type.getName(), new NumberFormatException ("Can't convert boolean value :" + text));
		obj = new Boolean (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equals("1"));
  	    }
  	    else if (type == Float.class) {
		obj = new Float(text);
  	    }
  	    else if (type == Short.class) {
		obj = new Short(text);
  	    }
  	    else if (type == Byte.class) {
		obj = new Byte(text);
  	    }
  	    else if (type == Date.class) {
		// Parses with the default locale's default date style; text that does not start with such
		// a date throws ParseException.
		obj = DateFormat.getDateInstance().parse(text);
  	    }
  	    else {
                throw new BizletUnsupportedConversionException ("Can't convert String to " + type.getName());
  	    }
	    return obj;
	}
	catch (NumberFormatException ex) {
	    // Bad text for a supported type becomes a conversion error naming the target type, while
	    // unsupported types keep BizletUnsupportedConversionException.
	    throw new BizletConversionErrorException (type.getName(), ex);
	}
	catch (ParseException pex) {
	    throw new BizletConversionErrorException (type.getName(), pex);
	}
    }

    /**
     * Case-insensitive match against true/false, yes/no and 1/0: "TRUE" passes, "on" fails.
     */
    protected boolean isValidBooleanString (String str) {
      if ( str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false") ||
           str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("no") ||
           str.equalsIgnoreCase("1") || str.equalsIgnoreCase("0")
         )
        return true;
      else
        return false;
     }

    public Iterator getParameterNames () throws BizletException{
	return m_parentAccessor.getParameterNames();
    }

}
