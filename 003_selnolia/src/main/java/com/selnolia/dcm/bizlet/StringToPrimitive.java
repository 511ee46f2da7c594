/*
 * Offers static helpers that read one named parameter as a String through an accessor and parse it
 * into a wrapper type or Date. Text that does not parse becomes a ConstraintViolationException
 * holding a FormatConstraintViolation for the parameter name. getParameterAsString returns null
 * when the accessor throws BizletException. Each typed getter also turns a null string into the
 * same format violation, by catching NumberFormatException or NullPointerException or by an
 * explicit null check; getString alone returns null.
 */
package com.selnolia.dcm.bizlet;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public abstract class StringToPrimitive {

   public static final Byte getByte(String name, ParameterAccessor paramAcc) {
       String str = getParameterAsString (name, paramAcc);
        try {
            // Range is -128 to 127, so "200" becomes a format violation.
            return new Byte(str);
        }
        catch (NumberFormatException ex) {
            throw new ConstraintViolationException (new FormatConstraintViolation (name));
        }
    }

    public static final Character getCharacter (String name, ParameterAccessor paramAcc) {
        String str = getParameterAsString (name, paramAcc);
        try {
            // Keeps only the first character: "abc" gives 'a', and an empty string throws
            // StringIndexOutOfBoundsException, reported as a format violation.
            return new Character(str.charAt (0));
        }
        catch (NumberFormatException | StringIndexOutOfBoundsException | NullPointerException ex) {
            throw new ConstraintViolationException (new FormatConstraintViolation (name));
        }
      }

   public static final Date getDate(String name, ParameterAccessor paramAcc) {
        String str = getParameterAsString (name, paramAcc);
        try {
            // A null string from a missing parameter makes parse throw NullPointerException, which
            // is reported as a format violation.
            return DateFormat.getDateInstance().parse(str);
        }
        catch (ParseException | NullPointerException ex) {
            throw new ConstraintViolationException (new FormatConstraintViolation (name));
        }
    }

    public static final Double getDouble(String name, ParameterAccessor paramAcc) {
        String str = getParameterAsString (name, paramAcc);
        try {
            // Unlike the integer getters, leading and trailing spaces are accepted here, and forms
            // such as "1e3" parse to 1000.0.
            return new Double(str);
        }
        catch (NumberFormatException | NullPointerException ex) {
            throw new ConstraintViolationException (new FormatConstraintViolation (name));
        }
    }

    public static final Float getFloat(String name, ParameterAccessor paramAcc) {
        String str =getParameterAsString (name, paramAcc);
        try {
            return new Float(str);
        }
        catch (NumberFormatException | NullPointerException ex) {
            throw new ConstraintViolationException (new FormatConstraintViolation (name));
        }
    }

    public static final Integer getInteger(String name, ParameterAccessor paramAcc) {
        String str = getParameterAsString (name, paramAcc);
        try {
            // No spaces are allowed: " 5" becomes a format violation.
            return new Integer(str);
        }
        catch (NumberFormatException ex) {
           throw new ConstraintViolationException (new FormatConstraintViolation (name));
        }
    }

    public static final Long getLong  (String name, ParameterAccessor paramAcc) {
        String str = getParameterAsString (name, paramAcc);
        try {
            return new Long(str);
        }
        catch (NumberFormatException ex) {
          throw new ConstraintViolationException (new FormatConstraintViolation (name));
        }
    }

   public static final Short getShort(String name, ParameterAccessor paramAcc) {
        String str = getParameterAsString (name, paramAcc);
        try {
            // Range is -32768 to 32767; "40000" becomes a format violation.
            return new Short(str);
        }
        catch (NumberFormatException ex) {
            throw new ConstraintViolationException (new FormatConstraintViolation (name));
        }
    }

    public static final String getString(String name, ParameterAccessor paramAcc) {
        String str = getParameterAsString (name, paramAcc);
        return str;
    }

    public static final Boolean getBoolean (String name, ParameterAccessor paramAcc ) {
        String str = getParameterAsString (name, paramAcc);
        // "true" and "yes" in any case, and "1", give true.
        if ( str != null && isValidBooleanString (str) )
          return Boolean.valueOf(str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes") || str.equals("1"));
        else
          throw new ConstraintViolationException (new FormatConstraintViolation (name));
    }

    /**
     * Same word list as in SimpleDataTypeAccessor, matched case-insensitively.
     */
    protected static boolean isValidBooleanString (String str) {
      if ( str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false") ||
           str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("no") ||
           str.equalsIgnoreCase("1") || str.equalsIgnoreCase("0")
         )
        return true;
      else
        return false;
     }


    protected static String getParameterAsString (String name,
	ParameterAccessor paramAcc) {
        try {

	    // Asks by class name, and the cast requires the accessor to return a String or null.
	    String s = (String) paramAcc.getObject ("java.lang.String", name);
	    return s;
	}
	catch (BizletException be) {
	    be.printStackTrace ();
	    return null;
	}
    }

}
