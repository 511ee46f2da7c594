package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads per-table lookup settings from webServiceLookup.properties; all keys are prefixed with the
 * table name, e.g. "T1.ARGUMENTS" and "T1.WEBSERVICE.CLASSNAME".
 */
public class WebServiceLookupHelper {

  private String m_tableName = null;

  public WebServiceLookupHelper ( String tableName) throws ConfiguratorException {
    m_tableName = tableName;
  }

  
  /**
   * This method retrieves a set of properties from a property file. 
   * 
   * @param fileName The properties file to be loaded.
   * @return A java.util.Properties object containing the properties requested, or null if the file could not be read.
   */
  private Properties init(File fileName) {
      Properties props = new Properties();
          
      // Any read failure, including a missing file, returns null rather than an empty Properties.
      try (FileInputStream in = new FileInputStream(fileName)) {
        props.load(in);                             
      }catch (IOException ioe) {
         props = null;
       }
      return props;
  }


  /**
   * This method returns the properties needed to properly lookup values from the table.
   *  Properties cached in the context are used unless the file has been
   *  modified since, in which case the file is reloaded.
   *  
   * @return A java.util.Properties object containing the properties requested.
   */
  public Properties getProperties() {
      Properties properties = null;
      File lookupPropsFile = null;

      
      ConfiguratorContext context = (ConfiguratorContext) ContextHolder.get();
      
      String fileName = context.adjustFileName("WEB-INF/properties/webServiceLookup.properties" );
      
      Long lastModified = null;
      
      // The cache is used only when both the properties and their timestamp are present in the
      // context. The reloaded properties are not written back, so a changed file is reloaded on
      // every call.
      if ( (properties = (Properties ) context.getContextAttribute ("com.selnolia.apps.configurator.functionHandlers.wsLookupProps.Properties")) != null && 
	   (lastModified =  (Long ) context.getContextAttribute ("com.selnolia.apps.configurator.functionHandlers.wsLookupProps.lastModified")) != null) {
	  // Here we have a set of properties so lets check them.
	  long lastMod = lastModified.longValue();
          File newFile = new File(fileName);
          // Any difference in modification time triggers a reload, not only a newer one.
          if ( newFile.lastModified() != lastMod) {
	    // If the dates are different then the file has been modified since the date we previously cached them so reload the file
	    properties = init( newFile);
	  }
      } else {
        lookupPropsFile = new File( fileName);
        properties = init (lookupPropsFile);

      }
    
    return properties;
  }

  /*
   * This method returns the name of the webservice class to use in lookup.
   */
  public String getWebServiceClassName() {
     Properties  props = getProperties();
     String className = null;
     
     if (props != null)
        className = props.getProperty(m_tableName + ".WEBSERVICE.CLASSNAME");
        
     return className;
  }
  
  /**
   * Maps a configured type name, case-insensitively, to the code compared with
   * IProperty.getType(): STRING 0, NUMERIC 1, LIST 2, INTEGER 3. Unknown names give -1, which no
   * shown property type can match. A null type name throws.
   */
  private int getTypeCode(String type) {
    if (type.equalsIgnoreCase("NUMERIC")) {
      return 1; 
    } else if ( type.equalsIgnoreCase("STRING")) {
      return 0;
    } else if (type.equalsIgnoreCase("INTEGER")) {
      return 3;
    } else if (type.equalsIgnoreCase("LIST")) {
      return 2;
    }
    
    return -1; // Unknown type
  }


  public ArrayList getTableLookupArguments() throws ConfiguratorException {
     ArrayList ret = new ArrayList();
     Properties props = getProperties();
     String line; 
     // With "T1.ARGUMENTS=a,b", the tokens a and b lead to keys such as "T1.ARGUMENTS.a.name" and
     // "T1.ARGUMENTS.a.type". A missing ARGUMENTS key, or unreadable properties, throws here.
     String arguments = props.getProperty(m_tableName + ".ARGUMENTS" );
     
     StringTokenizer st = new StringTokenizer(arguments, ",");
     
     while (st.hasMoreTokens()) {
      line = st.nextToken();
      
      String name = props.getProperty(m_tableName + ".ARGUMENTS." + line + ".name" );
      int type = getTypeCode( props.getProperty(m_tableName + ".ARGUMENTS." + line + ".type" ));
      
      // The order of the list follows the ARGUMENTS value, and the web service receives its
      // properties in that order.
      WebServiceLookupMetaData metaData = new WebServiceLookupMetaData(name, type) ;
      ret.add(metaData);
      
    }
    
   return ret;
  }

  
  public static WebServiceLookupHelper getTable ( String tableName) throws ConfiguratorException {
      return new WebServiceLookupHelper(tableName);
      
  }
}
