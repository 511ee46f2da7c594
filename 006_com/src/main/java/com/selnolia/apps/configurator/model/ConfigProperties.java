/*
 * Keeps configuration properties in one flat map from name to ConfigProperty. Typed setters and
 * getters use integer type codes: 0 string, 1 Double, 2 list, 3 Integer, 4 Long, 6 date held as
 * Long. Most setters replace an existing entry with a new dirty ConfigProperty that points back to
 * the earliest stored version of that name, so ConfigProperty.reset can later restore it. Typed
 * getters mostly return null or 0 for missing names and throw BadTypeException on a type mismatch.
 * getMatching selects entries by wildcard name patterns, and clone and deepClone copy the map at
 * two depths.
 */
package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
	WATCH OUT!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	CONFIG PROPERTIES ARE NOT NESTED PROPERTIES!!!
*/
public class ConfigProperties implements IPropertyList {
	/**
	 * Keys are property names and values are IProperty objects, normally ConfigProperty, since the
	 * setters cast what they read back to ConfigProperty.
	 */
	protected Map m_properties = new HashMap();

	public ConfigProperties() {
	}

	/**
	 * Copies through set(IPropertyList), so each entry becomes a fresh ConfigProperty in this
	 * list, keeping only the transient flag from the source.
	 */
	public ConfigProperties(IPropertyList listToClone) {
		set(listToClone);
	}

	/**
	 * False both for unknown names and for names mapped to null; the private exists method tells
	 * those two cases apart.
	 */
	public boolean exist(String name) {
		if (m_properties.get(name) == null)
			return false;
		return true;
	}

	/**
	 * A key mapped to null is left in place and reported as false, since exist treats it as
	 * absent.
	 */
	public boolean remove(String name) {
		if (exist(name)) {
			m_properties.remove(name);
			return true;
		}
		return false;
	}

	/**
	 * Clones properties to currrent PropertyList
	 * @param IPropertyList  listToClone
	 */
	public void set(IPropertyList listToClone) {
		// for each prop in listToClone call PropertyList.set(IProperty/
		Set keySet = listToClone.keySet();
		Iterator i =  keySet.iterator();
		while (i.hasNext()) {
			String key = (String)i.next();
			// Names already present here are skipped, so existing values win over those in
			// listToClone.
			if (!exist(key)) {
				IProperty prop = listToClone.get(key);
				set(prop);
			}
		}
	}

	/**
	 * Goes through the Object setter so an existing entry keeps its change history; afterwards a
	 * transient flag on the incoming ConfigProperty is copied onto whatever entry now holds the
	 * name.
	 */
	public void set(IProperty prop) {
		set(prop.getName(), prop.getValue(), prop.getType());
		if (prop instanceof ConfigProperty ) {
			ConfigProperty org = (ConfigProperty ) prop;
			if(org.isTransient()) {
				ConfigProperty newProp = (ConfigProperty)m_properties.get(prop.getName());
				newProp.setTransient();
			}
		}
	}
	
  	public void set(String name, Object value, int type) {  	    
        ConfigProperty org = null;
        org = (ConfigProperty)m_properties.get(name);
		// Replacement needs both a key and a non-null value; otherwise a plain new property is
		// stored, with dirty false and no original.
		if(exists(name) && org != null ) {			
			ConfigProperty cloned =new ConfigProperty(name, value, type);
			
			// The new entry always points at the earliest version: if the current entry already
			// has an original, that one is reused, so repeated sets build no chain. Example: set
			// A=1, then A=2, then A=3; the A=3 entry still points at the A=1 property.
			if(org.getOrgProperty() == null) {
				cloned.setOrgProperty(org);
			}
			else {
				cloned.setOrgProperty((ConfigProperty)org.getOrgProperty());
			}
			
			// Transient status is carried onto the replacement.
			if(org.isTransient()) {
				cloned.setTransient();
			}				
			// Dirty marks an entry that has an original to go back to; reset clears it.
			cloned.setDirty();
			m_properties.put(name, cloned);
		}
		else {		    
            ConfigProperty newProp = new ConfigProperty(name, value, type);
			m_properties.put(name, newProp);		
		}
  	}

	/**
	 * Same replace-and-track logic as the Object setter, with the type fixed at 0, string.
	 */
	public void set(String name, String value) { 
	    ConfigProperty org = null;
        org = (ConfigProperty)m_properties.get(name);
		if(exists(name) && org != null) {
			ConfigProperty cloned = new ConfigProperty(name, value, 0);			

			if(org.getOrgProperty() == null) {
				cloned.setOrgProperty(org);
			}
			else {
				cloned.setOrgProperty((ConfigProperty)org.getOrgProperty());
			}
			if(org.isTransient()) {
				cloned.setTransient();
			}
			cloned.setDirty();
			m_properties.put(name, cloned);
		}
		else {
			m_properties.put(name, new ConfigProperty(name, value, 0));
		}		
	}

	/**
	 * List values are stored as type 2, the only type getList accepts.
	 */
	public void set(String name, IListType value) {
	    ConfigProperty org = null;		
		org = (ConfigProperty)m_properties.get(name);
		if(exists(name) && org != null) {
			ConfigProperty cloned = new ConfigProperty(name, value, 2);
			if(org.getOrgProperty() == null) {
				cloned.setOrgProperty(org);
			}
			else {
				cloned.setOrgProperty((ConfigProperty)org.getOrgProperty());
			}
			if(org.isTransient()) {
				cloned.setTransient();
			}							
			cloned.setDirty();
			m_properties.put(name, cloned);
		}
		else {
			m_properties.put(name, new ConfigProperty(name, value, 2));
		}
	}

	/**
	 * Boxed Double values are stored as type 1, which getNumeric and getDouble read.
	 */
	public void set(String name, Double value) {
	   	ConfigProperty org = null;
		org = (ConfigProperty)m_properties.get(name);
		if(exists(name) && org != null) {
			ConfigProperty cloned = new ConfigProperty(name, value, 1);
			if(org.getOrgProperty() == null) {
				cloned.setOrgProperty(org);
			}
			else {
				cloned.setOrgProperty((ConfigProperty)org.getOrgProperty());
			}
			if(org.isTransient()) {
				cloned.setTransient();
			}	
			cloned.setDirty();
			m_properties.put(name, cloned);
		}
		else {
			m_properties.put(name, new ConfigProperty(name, value, 1));
		}
	}

    /**
     * Long values use type 4; setDate below is identical except for type 6, which
     * ConfigProperty.toString prints as a date.
     */
    public void set(String name, Long value) {        
        ConfigProperty org = null;
        org = (ConfigProperty)m_properties.get(name);
        
        if(exists(name) && org != null) {
            ConfigProperty cloned = new ConfigProperty(name, value, 4);
            if(org.getOrgProperty() == null) {
                cloned.setOrgProperty(org);
            }
            else {
                cloned.setOrgProperty((ConfigProperty)org.getOrgProperty());
            }
            if(org.isTransient()) {
                cloned.setTransient();
            }   
            cloned.setDirty();
            m_properties.put(name, cloned);
        }
        else {
            m_properties.put(name, new ConfigProperty(name, value, 4));
        }        
    }

    /**
     * The Long is read as milliseconds since the epoch when printed; zero or negative values print
     * as the plain number.
     */
    public void setDate(String name, Long value) {        
        ConfigProperty org = null;
        org = (ConfigProperty)m_properties.get(name);
        
        if(exists(name) && org != null) {
            ConfigProperty cloned = new ConfigProperty(name, value, 6);
            if(org.getOrgProperty() == null) {
                cloned.setOrgProperty(org);
            }
            else {
                cloned.setOrgProperty((ConfigProperty)org.getOrgProperty());
            }
            if(org.isTransient()) {
                cloned.setTransient();
            }   
            cloned.setDirty();
            m_properties.put(name, cloned);
        }
        else {
            m_properties.put(name, new ConfigProperty(name, value, 6));
        }        
    }

	public void set(String name, double value) {
	    set(name, value, false);
	}

	/**
	 * With override true an existing entry is replaced by a fresh property with no original and
	 * dirty false, so reset on it does nothing. With override false it tracks the original and
	 * sets dirty like the other setters.
	 */
	public void set(String name, double value, boolean override) {
		ConfigProperty org = null;	
		org = (ConfigProperty)m_properties.get(name);
		if(exists(name) && org != null ) {
			if(!override) {
				ConfigProperty cloned = new ConfigProperty(name, new Double(value), 1);
				if(org.getOrgProperty() == null) {
					cloned.setOrgProperty(org);
				}
				else {
					cloned.setOrgProperty((ConfigProperty)org.getOrgProperty());
				}
				cloned.setDirty();
				m_properties.put(name, cloned);
			}
			else {
				m_properties.put(name, new ConfigProperty(name, new Double(value), 1));
                org = null;
			}
		}
		else {
			m_properties.put(name, new ConfigProperty(name, new Double(value), 1));
		}
	}

    /**
     * Boxed Integer values are stored as type 3, which getInteger and getInt read.
     */
    public void set(String name, Integer value) {   
        ConfigProperty org = null;	
		org = (ConfigProperty)m_properties.get(name);	        
        if(exists(name) && org != null) {
            ConfigProperty cloned = new ConfigProperty(name, value, 3);
			if(org.getOrgProperty() == null) {
				cloned.setOrgProperty(org);
			}
			else {
				cloned.setOrgProperty((ConfigProperty)org.getOrgProperty());
			}		
			cloned.setDirty();
			m_properties.put(name, cloned);
        }
        else {
            m_properties.put(name, new ConfigProperty(name, value, 3));
        }        
    }

	/**
	 * Primitive variant of the Integer setter; the value is boxed and stored as type 3.
	 */
	public void set(String name, int value) {
		ConfigProperty org = null;	
		org = (ConfigProperty)m_properties.get(name);
		if(exists(name) && org != null) {
			ConfigProperty cloned= new ConfigProperty(name, new Integer(value), 3);
			if(org.getOrgProperty() == null) {
				cloned.setOrgProperty(org);
			}
			else {
				cloned.setOrgProperty((ConfigProperty)org.getOrgProperty());
			}		
			cloned.setDirty();
			m_properties.put(name, cloned);
		}
		else {
			m_properties.put(name, new ConfigProperty(name, new Integer(value), 3));		
		}
	}

	/**
	 * Replaces any entry outright with a new integer property, so no original or dirty state is
	 * kept.
	 */
	public void set(String name, int value, boolean cloneProperty) {
		//make an object
		IProperty temp = new ConfigProperty(name, new Integer(value), 3);
		m_properties.put(name, temp);
	}

	/**
	 * returns true if the name is a key, even when its value is null
	 */
	private boolean exists(String name) {
		return m_properties.containsKey(name);
	}

	public IProperty get(String name) {
		return (IProperty) m_properties.get(name);
	}

	/**
	 * Returns null for a missing name and throws BadTypeException when the entry is not type 0.
	 */
	public String getString(String name) throws BadTypeException {
		IProperty prop = (IProperty) m_properties.get(name);
		if (prop != null)
			if (prop.getType() == 0) {
				return (String) prop.getValue();
			}
			else throw new BadTypeException();
		else
			return null;
	}

	public IListType getList(String name) throws BadTypeException {
		IProperty prop = (IProperty) m_properties.get(name);
		if (prop != null)
			if (prop.getType() == 2) {
				return (IListType) prop.getValue();
			}
			else throw new BadTypeException();
		else
			return null;
	}

	/**
	 * Converts through toString, so a type 1 entry holding the text "7.5" also yields 7.5, and
	 * blank text or "none" yields 0. Unlike the other getters it returns null rather than throwing
	 * for a wrong type, and also for a missing name or null value; text that is not a number
	 * throws NumberFormatException.
	 */
	public Double getNumeric(String name) throws BadTypeException {
		IProperty prop = (IProperty) m_properties.get(name);
        
		if (prop != null)
			if (prop.getType() == 1) {
                Object numObject = prop.getValue();
                
                if(numObject != null) {                    
                    if(numObject.toString().trim().equals("")) {
                        return new Double(0);
                    }
                    else if(numObject.toString().trim().equals("none")) {
                        return new Double(0);
                    }
                                        
				    return new Double(numObject.toString());        
                }
			}
		return null;
	}

	/**
	 * Casts the stored value straight to Double, so it expects a boxed Double in a type 1 entry; a
	 * missing name gives 0.
	 */
	public double getDouble(String name) throws BadTypeException {
		IProperty prop = (IProperty) m_properties.get(name);
		if (prop != null)
			if (prop.getType() == 1) {
				Double d = (Double) prop.getValue();
				return d.doubleValue();
			}
			else throw new BadTypeException();
		else
			return 0;
	}

    /**
     * Accepts both type 4 and type 6, since dates are held as Long milliseconds.
     */
    public Long getLong(String name) throws BadTypeException {
        IProperty prop = (IProperty) m_properties.get(name);
		if (prop != null) {
            if ( (prop.getType()==4) || (prop.getType()==6) ){
                return (Long) prop.getValue();
            }
            else
                throw new BadTypeException();
		}
		return null;
    }

	/**
	 * Like getNumeric it parses the value's text and maps blank or "none" to 0, but it throws
	 * BadTypeException for a wrong type or a null value and returns null only for a missing name.
	 */
	public Integer getInteger(String name) throws BadTypeException {
		IProperty prop = (IProperty) m_properties.get(name);
        
		if (prop != null) {
            if(prop.getType() == 3) {
                Object intObj = prop.getValue();

                if(intObj != null) {                    
                    if(intObj.toString().trim().equals("")) {
                        return new Integer(0);
                    }
                    else if(intObj.toString().trim().equals("none")) {
                        return new Integer(0);
                    }

                    return new Integer(intObj.toString());
                }
            }                
            throw new BadTypeException();                        
        }
		return null;
	}

	/**
	 * Casts directly to Integer; a missing name gives 0.
	 */
	public int getInt(String name) throws BadTypeException {
		IProperty prop = (IProperty) m_properties.get(name);
		if (prop != null)
			if (prop.getType() == 3) {

				Integer i = (Integer) prop.getValue();
				return i.intValue();
			}
			else throw new BadTypeException();
		else
			return 0;
	}

	/**
	 * Live key view of the map, so removing through it changes this list.
	 */
	public Set keySet() {
		return m_properties.keySet();
	}

	public Iterator values() {
		return m_properties.values().iterator();
	}

	/**
	 * Selects properties by name pattern, limited to one type code unless typeCode is -1.
	 * "*PRICE*" matches names containing PRICE, "*PRICE" and plain "PRICE" both match names ending
	 * in PRICE, and "MPT: *" matches names starting with "MPT: ". A lone "*" gives an empty match
	 * string and so selects every name. Returns null, not an empty list, when nothing matches.
	 */
	public ArrayList getMatching(String props, int typeCode) {
		ArrayList ret = new ArrayList();
		if (props.startsWith("*") && props.endsWith("*")) {
			String match = props.length() > 1 ? props.substring(1, props.length() - 1) : "";

			Set keySet = keySet();
			Iterator i = keySet.iterator();

			while (i.hasNext()) {
				String key = (String) i.next();
				if (key.indexOf(match) >= 0) {
					IProperty prop = get(key);
					if (typeCode != -1)
						if (prop.getType() != typeCode)
							continue;
					ret.add(prop);
				}
			}
		}
		else if (props.startsWith("*")) {
			String match = props.substring(1, props.length());

			Set keySet = keySet();
			Iterator i = keySet.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				if (key.endsWith(match)) {
					IProperty prop = get(key);
					if (typeCode != -1)
						if (prop.getType() != typeCode)
							continue;
					ret.add(prop);
				}
			}
		}
		else if (props.endsWith("*")) {
			String match = props.substring(0, props.length() - 1);

			Set keySet = keySet();
			Iterator i = keySet.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				if (key.startsWith(match)) {
					IProperty prop = get(key);
					if (typeCode != -1)
						if (prop.getType() != typeCode)
							continue;
					ret.add(prop);
				}
			}
		}
		else {
			String match = props;
			Set keySet = keySet();
			Iterator i = keySet.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				if (key.endsWith(match)) {
					IProperty prop = get(key);
					if (typeCode != -1)
						if (prop.getType() != typeCode)
							continue;
					ret.add(prop);
				}
			}
		}
		if (ret.size() > 0)
			return ret;
		return null;
	}
	public ArrayList getMatching(String props) {
		return getMatching(props, -1);
	}

	public String toString() {
		return m_properties.toString();
	}

	/**
	 * Prints every entry to standard output as name:type =value. Types other than 0 to 3 print
	 * nothing of their own, and a getter exception prints ERROR RETRIEVING for that name instead
	 * of stopping the dump.
	 */
	public void dump() {
		Set keySet = keySet();
		Iterator i = keySet.iterator();
		int count = 0;
		System.out.print("{");
		while (i.hasNext()) {
			String key = (String) i.next();			 
			IProperty prop = get(key);
			// count only ever reaches 1, which is enough to put a comma before every entry after
			// the first.
			if (count > 0)
				System.out.print(", ");
			else
				count++;		

			try {
				if (prop.getType() == 3) {
					int value = getInt(prop.getName());
					System.out.print(prop.getName() + ":int =" + value);
				}
				else if (prop.getType() == 1) {
					double value = getDouble(prop.getName());
					System.out.print(prop.getName() + ":numeric =" + value);

				}
				else if (prop.getType() == 0) {
					String value = getString(prop.getName());
					System.out.print(prop.getName() + ":string =" + value);
				}
				else if (prop.getType() == 2) {
					IListType value = getList(prop.getName());
					List values = value.getValues();
					Iterator j = values.iterator();
					int valcount = 0;
					System.out.print(prop.getName() + ":list ={");
					while (j.hasNext()) {
						// List items are cast to String, so a list holding other objects drops
						// into the catch and is reported as an error after its partial output.
						String val = (String) j.next();
						if (valcount > 0)
							System.out.print(", " + val);
						else
							System.out.print(val);
						valcount++;
					}
					System.out.print("}");
				}

			}
			catch (Exception e) {
				System.out.print(prop.getName() + ":ERROR RETRIEVING");
			}

		}
		System.out.println("}");
	}
	
	/**
	 * Returns the backing map itself, so changes made through it bypass the setters' change
	 * tracking.
	 */
	public HashMap getProperties() {
		return (HashMap)m_properties;
	}
	
	/**
	 * Shallow copy: the new list holds the same IProperty objects, so changing a property's value
	 * through one list shows in the other.
	 */
	public Object clone() {  
		ConfigProperties clone = null;
		clone = new ConfigProperties();
		Set keySet = keySet();
		Iterator i =  keySet.iterator();
		while (i.hasNext()) {
			clone.addProp(get((String)i.next()));
		}				
        
		return clone;
	}
		
	/**
	 * Builds a new ConfigProperty per entry from name, value and type only, so original, dirty,
	 * transient and scope are not copied and the value objects are shared. Every entry must be a
	 * ConfigProperty or the cast fails.
	 */
	public synchronized IPropertyList deepClone() {
		ConfigProperties clone = null;
		clone = new ConfigProperties();

		ConfigProperty prop = null;
		Set keySet = keySet();
		Iterator i = keySet.iterator();
		while (i.hasNext()) {
			prop = (ConfigProperty)get((String)i.next());
			clone.addProp(new ConfigProperty(prop.getName(), prop.getValue(), prop.getType()));
		}
		return clone;
	}
	
	/**
	 * Stores the object as given under its own name, with no change tracking.
	 */
	public void addProp(IProperty prop) {
		m_properties.put(prop.getName(), prop);
	}
	
	/**
	 * Stores prop under name without checking that the two names agree.
	 */
	public void set(String name, IProperty prop) {
		m_properties.put(name, prop);
	}
}
