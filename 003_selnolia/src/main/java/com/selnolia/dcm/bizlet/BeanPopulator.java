/*
 * Static helpers for filling beans. One lists the indexed names under an array prefix from a
 * ParameterAccessor's parameter names. The other adds a constraint violation to a
 * BeanPropertiesConstraintViolation list and creates the list when it is absent.
 */
package com.selnolia.dcm.bizlet;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Helpers for populating beans from a ParameterAccessor: collecting array
 * parameter names and gathering constraint violations.
 */
public abstract class BeanPopulator {

    /**
     * Indices go into a TreeSet of Integers, so they come out without duplicates and in numeric
     * order. For prefix "items", the parameters "items[2].qty", "items[0]" and "items[2].sku" give
     * "items[0]" and "items[2]".
     */
    protected static final Vector getArrayNames(String prefix,
                                                ParameterAccessor paramAcc)
            throws BizletException {

        TreeSet indices = new TreeSet();

        try {
            // Extracts the array indices from the parameter names.

            RE expr = new RE("^" + AbstractParameterAccessor.escapeRegex(prefix) + "\\[([:digit:]+)\\].*");
            for (Iterator itr = paramAcc.getParameterNames(); itr.hasNext(); ) {
                String key = (String) itr.next();
                if (expr.match(key)) {
                    indices.add(new Integer(expr.getParen(1)));
                }
            }

            // Constructs the full array parameter names.

            Vector v = new Vector(indices.size());
            for (Iterator iter = indices.iterator(); iter.hasNext(); ) {
                v.add(prefix + "[" + iter.next().toString() + "]");
            }
            return v;
        } catch (RESyntaxException ex) {
            ex.printStackTrace();
            // Callers get null instead of a list when the pattern fails to compile.
            return null;
        }
    }

    protected static final BeanPropertiesConstraintViolation addViolation(BeanPropertiesConstraintViolation violationList,
                                                                          ConstraintViolation violation) {
        // A null list starts a new one, so callers must keep the returned reference.
        if (violationList == null) violationList = new BeanPropertiesConstraintViolation();

        violationList.addPropertyValue(violation.getParameterName(), violation);

        return violationList;
    }
}
