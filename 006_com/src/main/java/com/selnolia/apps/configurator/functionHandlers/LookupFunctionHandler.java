/*
 * Implements a rule function that copies a set of values from a properties table onto the current
 * configuration item. handle reads a string property of the current item and expands it with
 * getAndExpandProperty into a key. It then asks getProperties for the table, which is cached in
 * the ConfiguratorContext along with the file's modification time. The key's entry lists
 * comma-separated property names, which buildPropNames splits. setProps then reads each value
 * under key.name, builds a transient ConfigProperty typed after the model, sets it on the item and
 * updates or adds the state entry. The number of properties set, or a negative status, comes back
 * as a numeric ConfigValue.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ConfigValue;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class LookupFunctionHandler extends AbstractRuleFunctionHandler {

	private static final YFCLogCategory log = YFCLogCategory.instance(LookupFunctionHandler.class);
	
	private final static String m_name = "lookup";
    
	/* (non-Javadoc)
     * @see com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler#getFuncName()
     */
    	
    public String getFuncName() {
    	return m_name;
    }

    /* (non-Javadoc)
     * @see com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler#getType()
     */
    public int getType() {
        return 1;
    }
    
    

    /**
     * Reads the stream into a fresh Properties; closing the stream is left to the caller.
     */
    private Properties init(InputStream inputStream) throws IOException {
		Properties props = new Properties();
		props.load(inputStream);
		return props;
	}
    
    /**
     * Returns the lookup table from lookupValues.properties in the directory named by the
     * YIC_PROPERTY_FILES context attribute, or in /configurator/properties when that attribute is
     * unset. The table and the file time are kept in context attributes, so later calls reuse them
     * until the file changes.
     */
    private Properties getProperties() {
		ConfiguratorContext context = (ConfiguratorContext) ContextHolder.get();
		String propfilesDir = (context.getContextAttribute("YIC_PROPERTY_FILES")==null? "/configurator/properties" : (String)context.getContextAttribute("YIC_PROPERTY_FILES"));
		File testFile = new File(propfilesDir, "lookupValues.properties");
  	  
		Properties properties = null;
        
		try
		{
			if (testFile.exists()) {
				String propsfile = testFile.getAbsolutePath();
				File lookupPropsFile = null;
            
				Long lastModified = null;
				// A cache hit needs both the cached Properties and its lastModified value; if
				// either is missing, the file is read again in the else branch.
				if (((properties = (Properties) context.getContextAttribute("com.selnolia.apps.configurator.functionHandlers.lookupProps.Properties")) != null)
						&& ((lastModified = (Long) context.getContextAttribute("com.selnolia.apps.configurator.functionHandlers.lookupProps.lastModified")) != null)) {
      	  	        
					long lastMod = lastModified.longValue();
      	  	        
					// The file is reloaded only when it is newer than the cached time; otherwise
					// the cached table is returned unchanged.
					if (testFile.lastModified() > lastMod) {
						FileInputStream fis = new FileInputStream(testFile);
                	
						properties = init(fis);
                	
						fis.close();
						context.setContextAttribute("com.selnolia.apps.configurator.functionHandlers.lookupProps.Properties", properties);
                	
						context.setContextAttribute("com.selnolia.apps.configurator.functionHandlers.lookupProps.lastModified", new Long(testFile.lastModified()) );
					}
				} else {
					FileInputStream fis = new FileInputStream(testFile);
                
					properties = init(fis);
                
					fis.close();
					context.setContextAttribute("com.selnolia.apps.configurator.functionHandlers.lookupProps.Properties", properties);
                
					context.setContextAttribute("com.selnolia.apps.configurator.functionHandlers.lookupProps.lastModified", new Long(testFile.lastModified()) );
				}
			} else if ((properties = (Properties) context.getContextAttribute("com.selnolia.apps.configurator.functionHandlers.lookupProps.Properties")) == null) {
				// If the resource is absent, this stream is null and Properties.load throws
				// NullPointerException. That exception is not caught here and ends up as -5 in
				// handle.
				InputStream is = getClass().getResourceAsStream("/configurator/lookupValues.properties");
            
				properties = init(is);
            
				context.setContextAttribute("com.selnolia.apps.configurator.functionHandlers.lookupProps.Properties", properties);          
			}              
		}
		catch (IOException ex) {
			// After an IOException the method still returns whatever properties holds. That is the
			// cached table when a reload failed, or null when nothing had been loaded; handle
			// turns null into -1.
			log.error("IO Exception reading lookup properties file", ex);
		}
		return properties;
    }
    
    /**
     * Splits on commas with StringTokenizer, which drops empty tokens and keeps spaces:
     * "width,,color, size" gives width, color and " size".
     */
    private ArrayList buildPropNames(String propNameList) {
    	ArrayList ret = new ArrayList();
    	
    	StringTokenizer st = new StringTokenizer(propNameList, ",");
    	while (st.hasMoreTokens()) {
    		String propName = st.nextToken();
    		ret.add(propName);
    	}
    	
    	return ret;
    }
	
    /**
     * For each name, reads props[key + "." + name], makes a transient ConfigProperty, sets it on
     * item and records it in state, then returns how many were set. A name the model knows takes
     * the model's type. An unknown name is stored only when a value exists and parses as an
     * Integer, under type 3.
     */
    private int setProps(ConfigState state, IItemBean item, ModelBean model, Properties props, String key, ArrayList propNames) {
    	int ret = 0;
    	for (int i=0 ; i < propNames.size() ; i++) {
    		String propName = (String)propNames.get(i);
      	  
    		ConfigProperty p = model.getPropertyInfo(propName);
      	  
    		// Example: key "K1" and name "width" read the entry "K1.width"; a missing entry gives
    		// null.
    		String value = (String)props.get(key+"."+propName);
    		IStateEntry se = state.getStateEntry(item.getFullName(), propName);
      		
    		ConfigProperty newProp = null;
      		
    		System.out.println("Prop: " +propName+"="+value);
    		if (p != null) {
    			try {
    				// Type 0 stores the raw string, which may be null.
    				if (p.getType() == 0) {
    					String v = value;
	      			   
    					newProp = new ConfigProperty(propName, v, 0);
    					newProp.setTransient();
	      			   
    					item.set(newProp);
    				}
    				else if (p.getType() == 1) {
    					// new Double(value) throws for a null or non-numeric value; the catch
    					// below logs it, and the property is neither counted nor added to state.
    					Double v = new Double(value);
	      			   
    					newProp = new ConfigProperty(propName, v, 1);
    					newProp.setTransient();
    					item.set(newProp);
    				}
    				else if (p.getType() == 2) {
    					// Type 2 wraps the string in an IListType obtained from OMWrapper by
    					// interface name, with the property name as the list name.
    					IListType v = (IListType)OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IListType");
	      			   
    					newProp = new ConfigProperty(propName, v, 2);
    					v.setListValue( value);
    					v.setListName(propName);
    					newProp.setTransient();
    					item.set(newProp);
    				}
            		 
    				// A model type outside 0, 1 and 2 matches no branch yet is still counted, with
    				// nothing set.
    				ret = ret + 1;
    			} catch (Exception e) {
    				log.error("caught exception", e);
    			}
    		}
    		else {
    			if (value != null) {
    				try {
    					// new Integer throws for text such as "12.5", so such a value for an
    					// unknown name is logged and skipped.
    					newProp = new ConfigProperty(propName, new Integer(value), 3);
    					newProp.setTransient();
    					item.set(newProp);
            	   
    					ret = ret + 1;
    				} catch (Exception e) {
    					log.error("caught exception", e);
    				}
    			}
    		}
      		
    		// An existing state entry gets the new property in place; otherwise a new entry is
    		// added under the item's full name.
    		if (se != null && newProp != null) {
    			se.setProperty(newProp);          		  
    		}
    		else if (newProp != null) {
    			state.add(item.getFullName(), newProp, 1);
    		}
      		
    	}
    	
    	return ret;
    }
    
    /**
     * Reads the lookup key from the given property of the current item, expands it,
     * and sets the properties listed for that key in the lookup properties file.
     * 
     * @param state
     * @param prop - name of the property holding the lookup key
     * @return IValue - the number of properties set, or a negative code when the lookup could not run
     */
    
	public IValue handle(IState state, String prop) {
		// Status codes are -4 when there is no prop name and -3 when there is no current item. The
		// code is -2 when the named property is missing, is not type 0 or has no value. It is -1
		// with no lookup table, 0 when the key has no entry, and -5 when anything throws;
		// otherwise it is the count from setProps.
		ConfigState configState = (ConfigState) state;
		int count=0;
		try{
		if (prop != null ) {
			IItemBean ib = null;
			ib = (IItemBean)state.getCurrentObject();
			if(ib != null)
			{
				IProperty p	= ib.getProperties().get(prop);
				if ( p != null && p.getType() == 0 &&
						 p.getValue() != null ) {
					String lookup = (String)p.getValue();
					// The property's text is expanded against the state, and the result is the row
					// key: a key K1 reads entry K1 for the list of names.
					String keyName = ib.getAndExpandProperty(lookup, configState);

					Properties props = getProperties();
					
	        		System.out.println("Key: " + keyName);
	        		if (props != null){
	        			
	        			String propNameList = (String)props.get(keyName);
	        			System.out.println("propNameList: " + propNameList);
	        			if(propNameList != null){
	        				ArrayList propNames = buildPropNames(propNameList);
	        				// setProps receives the state's current object again, the same item
	        				// read above.
	        				count = setProps(configState,(IItemBean)configState.getCurrentObject(), (ModelBean)configState.getModel(), props, keyName, propNames);
	        			}	
	        			else
	        				count = 0;
	        			
	        		}
	        		else
	        		{ 
	        			count = -1;
	        			
	        		}
				}
				else
				{
					count = -2;
					
				}
			}
			else
				count = -3;
			
		}
		else
			count = -4;
		}
		catch(Exception e){
			// Any runtime failure, such as a null resource stream or a failed cast, is reported as
			// -5 rather than propagated.
			count = -5;
			
		}
		if(log.isVerboseEnabled())
		log.verbose("Count ==> "+ count);
		
		// The count is returned as a Double of type 1, so statuses and counts share one numeric
		// result.
		return new ConfigValue(new Double(count), 1);
	}
}
