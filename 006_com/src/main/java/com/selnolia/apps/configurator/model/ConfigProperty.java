/*
 * Holds one named, typed value for the configurator's property lists, plus the bookkeeping used to
 * undo edits: a link to the original version, a dirty flag and a transient flag. ConfigProperties
 * sets the original and the dirty flag when it replaces an entry. reset copies the original's
 * value and type back and clears both. doubleValue and toString read the value by type code,
 * treating types 4 and 6 as Long and printing type 6 as a date.
 */
package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.rulesEngine.IProperty;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class ConfigProperty implements IProperty, Serializable, Cloneable {
	
	private String m_scope = null;
	private String name = null; 
	private Object value = null;		
	private int type = -1;
	private ConfigProperty orgProperty= null;
	private boolean dirty = false;
	private boolean isTransient = false;
	
	public ConfigProperty() {
	}

	public ConfigProperty(String name, Object value, int type) {
		this.name = name;
        // An empty string for a date (type 6) becomes Long 0, so later Long casts in doubleValue
        // and toString do not fail; toString then prints 0 as the number, not a date.
        if (type == 6 && value instanceof String && ((String) value).length() == 0) {
            this.value = new Long(0);
        } else {
            this.value = value;
        }
		this.type = type;

    }
	
	public String getScope()	{
		return m_scope;
	}
	
	public void setScope(String scope)	{
		m_scope = scope;
	}

	/**
	 * @see IProperty.getName()
	 */
	public String getName()	{
		return name;
	}

	/**
	 * @see IProperty.getValue()
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @see IProperty.getType()
	 */
	public int getType() {
		return type;
	}

	/**
	 * @see IProperty.setValue(Object)
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @see IProperty.setName(String)
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}
	/** Numeric value of the property; 0 for non-numeric types */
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
        // Type 6 values are milliseconds since the epoch; a positive value such as 86400000 prints
        // as a yyyy-MM-dd date in the default time zone, while zero or below prints as the raw
        // number.
        if (getType() == 6) {
            String strVal = null;
            Long lVal = (Long)value;
            SimpleDateFormat simpleDtFormat = new SimpleDateFormat("yyyy-MM-dd");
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
            return new StringBuffer(name).append(":").append(strVal).toString();
        }
		return new StringBuffer(name).append(":").append(value).toString();
	}

	
	/**
	 * Returns the original's own original when there is one, so at most two links are followed;
	 * with A pointing to B and B pointing to C, it returns C.
	 */
	public IProperty getOrgProperty() {		
		if(orgProperty != null &&
		   orgProperty.getOrgProperty() != null){
			return orgProperty.getOrgProperty();
		}
		else {			
			return orgProperty;
		}		
	}
	
	public void setOrgProperty(ConfigProperty prop) {		
		orgProperty = prop;
	}
	
	public boolean isDirty()	{
		return dirty;
	}

	public void setDirty() {		
		setDirty(true);
	}

	public void setDirty(boolean dirtyFlag) {
		dirty = dirtyFlag;
	}
	
	
	public void setTransient() {
		isTransient = true;
	}
	
	public boolean isTransient() {
		return isTransient;
	}
	
	
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Does nothing when there is no original; otherwise the original's value and type replace the
	 * current ones and the property is clean again, with the transient flag kept.
	 */
	public void reset() {
		ConfigProperty resetProp = null;

		if ((resetProp = (ConfigProperty)getOrgProperty()) != null) {
		setValue(resetProp.getValue());
		setType(resetProp.getType());
		setOrgProperty(null);
		dirty = false;
		}	
	}
}
