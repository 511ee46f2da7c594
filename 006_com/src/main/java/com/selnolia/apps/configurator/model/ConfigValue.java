/*
 * Pairs a bare value with an integer type code, with no name or change tracking. doubleValue
 * converts Double, Integer and Long values to double by type code and gives 0 for other types.
 * toString prints a positive type 6 Long as a yyyy-MM-dd date and any other value as its text.
 */
package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.rulesEngine.IValue;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class ConfigValue implements IValue {
	
	private Object value = null; 
	private int type = -1;
	
	public ConfigValue() {
	}

	public ConfigValue(Object value, int type) {
		this.value = value;
		this.type = type;
	}

	/**
	 * @see IValue.getValue()
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @see IValue.getType()
	 */
	public int getType() {
		return type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	

	public void setType(int type) {
		this.type = type;
	}
	/** Numeric value; 0 for non-numeric types */
	public double doubleValue() {
		double ret = 0;
		if (getType() == 1) {
			Double r = (Double) getValue();
			ret = r.doubleValue();
        } else if (getType() == 6 || getType() == 4) {
            Long l = (Long) getValue();
            ret = l.doubleValue();
		} else if (getType() == 3) {
			Integer i = (Integer) getValue();
			ret = i.doubleValue();
		}
		return ret;
	}
	public String toString() {
        // Unlike ConfigProperty.toString, the result carries no name prefix, only the formatted
        // date or number.
        if (type == 6) {
            String strVal = null;
            Long lVal = (Long)value;
            String datePattern = "yyyy-MM-dd";
            SimpleDateFormat simpleDtFormat = new SimpleDateFormat(datePattern);
            try {
                long tempTime = lVal.longValue();
                if (tempTime > 0) {
                    Date tempDate = new Date(tempTime);
                    strVal = simpleDtFormat.format(tempDate);
                }
                else {
                    strVal = lVal.toString();
                }
            }
            catch (NumberFormatException e) {
                strVal = value.toString();
            }
            return strVal;
        }
		// A null value prints as the text null, since StringBuffer.append writes that word for a
		// null object.
		StringBuffer buf = new StringBuffer();
		buf.append(value);
		return buf.toString();
	}

	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
