package com.selnolia.dcm.bizlet;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public abstract class AbstractParameterAccessor implements ParameterAccessor {

    /**
     * Class lookup cache shared by every accessor instance.
     */
    protected static Hashtable classNameMap = new Hashtable();

    protected Vector m_paramNameList = null;

    public Object getObject(Class clazz, String name) throws BizletException {
        System.err.println("=========== getting object :" + clazz + "   :::   " + name);
        Object obj = null;

        // Array types collect indexed parameters such as name[0] and name[1]; every other type
        // reads a single parameter.
        if (clazz.isArray()) {
            obj = getArrayObject(clazz, name);
        } else {
            obj = getSingularObject(clazz, name);
        }
        System.err.println("========== returning object : " + obj);

        return obj;
    }

    public Object getObject(String className, String parameterName) throws BizletException {

        return getObject(mapClassName(className), parameterName);
    }

    /**
     * Returns the class object for the class name passed in
     *
     * @param className name of the class
     */
    public Class mapClassName(String className) throws BizletUnsupportedConversionException {

        // determine if the class name has already been mapped into a class object
        Class objectClass = (Class) classNameMap.get(className);
        // Only classes that were found get cached, so an unknown name is looked up again, and
        // fails again, on every call.
        if (objectClass == null) {

            // determine if the class name is found
            try {
                objectClass = Class.forName(className);
                classNameMap.put(className, objectClass);

                // the class name passed in isn't recognized
            } catch (ClassNotFoundException ex) {
                throw new BizletUnsupportedConversionException(className, ex);
            }
        }

        return objectClass;
    }

    protected abstract Object getRawValue(String name) throws BizletException;

    protected abstract Iterator getRawParameterNames();

    protected Object[] getArrayObject(Class clazz, String name) throws BizletException {

        // get a list of array names
        Vector names = getArrayNames(name);

        Class componentType = clazz.getComponentType();
        // The array is sized to the count of distinct indices found, not to the largest index.
        // With name[0] and name[5], the length is 2.
        try {
            int arraySize = names.size();
            // The cast fails for primitive component types. Any failure here is wrapped in a
            // BizletException.
            Object[] array =
                    (Object[]) Array.newInstance(componentType, arraySize);
            for (int i = 0; i < names.size(); i++) {
                array[i] = getSingularObject(componentType, (String) names.elementAt(i));
            }
            return array;
        } catch (Exception ex) {
            throw new BizletException("Instantiating array class: " + clazz.getName(), ex);
        }
    }

    protected Vector getArrayNames(String prefix) {
        // A TreeSet sorts the indices numerically and drops duplicates. For example, x[2].a,
        // x[2].b and x[10] give x[2] and x[10].
        TreeSet indices = new TreeSet();

        try {
            // Extracts the array indices from the parameter names.

            RE expr =
                    new RE("^" + escapeRegex(prefix) + "\\[([:digit:]+)\\].*");
            for (Iterator itr = getRawParameterNames(); itr.hasNext(); ) {
                String key = (String) itr.next();
                if (expr.match(key)) {
                    indices.add(new Integer(expr.getParen(1)));
                }
            }

            // Constructs the full array parameter names.

            Vector v = new Vector(indices.size());
            for (Iterator iter = indices.iterator(); iter.hasNext(); ) {
                v.add(prefix + "["
                        + iter.next().toString()
                        + "]");
            }
            return v;
        } catch (RESyntaxException ex) {
            ex.printStackTrace();
            // Returns null if the pattern does not compile.
            return null;
        }
    }

    static String escapeRegex(String s) {
        StringBuffer sb = new StringBuffer(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ("\\^$.[](){}*+?|".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    protected Object getSingularObject(Class clazz, String name) throws BizletException {

        // first try to get the property as a singlar value from the appliction
        Object rawValue = getRawValue(name);

        // if the name isn't found then it is a bean in the application
        Object value = null;
        // With no direct value, the name is treated as a bean whose properties are parameters
        // named "name.property".
        if (rawValue != null) {

            // if the raw value retrieved matchs our target class, the latter we
            // can assign it directly, otherwise we'll try to convert it
            if (rawValue != null && clazz
                    .isAssignableFrom(rawValue.getClass())) {
                value = rawValue;
            } else if (rawValue != null && rawValue instanceof String) {
                value = convertStringToAtomicObject((String) rawValue, clazz);
            } else {
                // Only String values are converted; any other type that does not fit is rejected.
                throw new BizletUnsupportedConversionException("Can't convert "
                        + rawValue.getClass().getName()
                        + " to " + clazz.getName());
            }
        } else {
            value = getBeanObject(clazz, name);
        }
        return value;
    }

    protected Object convertStringToAtomicObject(String str, Class clazz) throws BizletUnsupportedConversionException,
            BizletConversionErrorException {

        Object obj = null;
        try {
            // if the class name is an atomic type and the value can be
            // converted then do the conversion.
            if (clazz == String.class) {
                obj = str;
            } else if (clazz == Integer.class) {
                obj = new Integer(str);
            } else if (clazz == Long.class) {
                obj = new Long(str);
            } else if (clazz == Double.class) {
                System.err.println("---- converting double : " + str);
                obj = new Double(str);
                System.err.println("---- to Double : " + obj.toString());
            } else if (clazz == Boolean.class) {
                if (!isValidBooleanString(str)) {
                    throw new BizletConversionErrorException(clazz.getName(),
                            new NumberFormatException("Can't convert boolean value :" + str));
                }
                // "yes" and "1" count as true, like "true"
                obj = Boolean.valueOf(str.equalsIgnoreCase("true")
                        || str.equalsIgnoreCase("yes") || str.equals("1"));
            } else if (clazz == Float.class) {
                obj = new Float(str);
            } else if (clazz == Short.class) {
                obj = new Short(str);
            } else if (clazz == Byte.class) {
                obj = new Byte(str);
            } else if (clazz == Date.class) {
                // Parses with the default locale's date format, so the accepted input depends on
                // the JVM locale.
                obj = DateFormat.getDateInstance().parse(str);
            } else {
                throw new BizletUnsupportedConversionException("Can't convert String to " + clazz.getName());
            }
            return obj;
        } catch (NumberFormatException ex) {
            throw new BizletConversionErrorException(clazz.getName(), ex);
        } catch (ParseException pex) {
            throw new BizletConversionErrorException(clazz.getName(), pex);
        }
    }

    protected boolean isValidBooleanString(String str) {

        if (str.equalsIgnoreCase("true") ||
                str.equalsIgnoreCase("false") ||
                str.equalsIgnoreCase("yes") ||
                str.equalsIgnoreCase("no") ||
                str.equalsIgnoreCase("1") ||
                str.equalsIgnoreCase("0")) return true;
        return false;
    }

    /**
     * Converts the parameter name to a java bean if there are properties associated
     * with the parameter name
     *
     * @param name of the parameter name used to construct the java bean
     */
    protected Object getBeanObject(Class clazz, String name) throws BizletException {
        System.err.println("----- getting bean object for : " + clazz + " :::: " + name);
        // An empty list means no "name.x" parameters exist; the result is null and no bean is
        // created.
        Vector names = getBeanNames(name);
        if (names.isEmpty()) {
            return null;
        }

        try {

            PropertyDescriptor[] properties =
                    Introspector.getBeanInfo(clazz).getPropertyDescriptors();
            int numOfPorperties = properties.length;
            // The class needs a public no-argument constructor. Each matched property is resolved
            // recursively through getObject, so nested beans and arrays work.
            Object bean = clazz.newInstance();
            Object[] args = new Object[1];
            for (int i = 0; i < numOfPorperties; i++) {
                String propertyName = properties[i].getName();
                if (names.contains(propertyName)) {
                    Object value =
                            getObject(properties[i].getPropertyType(),
                                    name + "." + propertyName);
                    Method setMethod = properties[i].getWriteMethod();
                    args[0] = value;
                    // A read-only property has a null write method; the resulting exception is
                    // wrapped as a BizletException.
                    setMethod.invoke(bean, args);
                }
            }
            return bean;
        } catch (Exception ex) {
            throw new BizletException("Instantiating Bean class: " + clazz.getName(), ex);
        }
    }

    /**
     * Obtains the names associated with this bean name.  These names will be
     * maped to bean properties. This is a more performant than using regular
     * expressions for simple property extraction.
     *
     * @param prefix the bean name
     */
    protected Vector getBeanNames(String prefix) {

        // construct the combination of the name and the bean property seperator
        String paramNamesPrefix = prefix + ".";
        int prefixLength = paramNamesPrefix.length();

        System.err.println("------------  paramNamesPrefix : " + paramNamesPrefix);

        // go through all the parameters in the associated request and compare the start of
        // names with the paramNamesPrefix -- if matched, we then isolate the property name
        // for this parameter name and add it to the vector return object
        Vector v = new Vector(5);
        for (Iterator itr = getRawParameterNames(); itr.hasNext(); ) {
            String key = (String) itr.next();
            if (key.startsWith(paramNamesPrefix)) {
                // The property is the name up to the next dot or bracket, so "a.b.c" and
                // "a.b[0]" both yield b, a nested bean or an array.
                String propertyName = key.substring(prefixLength).split("[.\\[]", 2)[0];
                v.add(propertyName);
            }
        }

        return v;
    }

    /**
     * Returns Iterator of Strings
     */
    public Iterator getParameterNames() {

        if (m_paramNameList == null) constructParameterList();

        return m_paramNameList.iterator();
    }

    /**
     * Constructs the list of parameter names to be returned to caller of
     * getParameterNames where embedded elements are stripped of the element name.
     */
    protected void constructParameterList() {
        // Builds the list once per instance; later changes to the raw parameters are not
        // reflected.
        if (m_paramNameList != null) return;

        m_paramNameList = new Vector(5);

        int idx = 0;
        for (Iterator itr = getRawParameterNames(); itr.hasNext(); ) {
            String param = (String) itr.next();
            // "order.id" and "items[0]" both reduce to their root name. Duplicates are kept, one
            // per raw parameter.
            if ((idx = param.indexOf(".")) > 0) {
                m_paramNameList.addElement(param.substring(0, idx));
            } else if ((idx = param.indexOf("[")) > 0) {
                m_paramNameList.addElement(param.substring(0, idx));
            } else {
                m_paramNameList.addElement(param);
            }
        }
    }
}
