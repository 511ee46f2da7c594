/*
 * Reads handler class names from one or more properties files and resolves each through OMWrapper
 * into an IRuleFunctionHandler, which goes into either a global table or a per-organization table.
 * loadHandlers fills both tables; getFunctionHandlers merges them for one organization. Before
 * loadHandlers runs, both tables are empty.
 */
package com.selnolia.apps.configurator.initializer;

import com.selnolia.api.apps.configurator.IFunctionHandlerGetter;
import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.selnolia.api.objmgr.OMWrapper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Loads the rule function handlers listed in the given comma separated
 * functionHandlers properties files. Handlers of a file with an
 * OrganizationCode are registered for that organization only, all others globally.
 * Each handler is mapped to the name returned by its getFuncName().
 *
 */
public class FunctionLoader implements IFunctionHandlerGetter
{

  private static final YFCLogCategory log = YFCLogCategory
  .instance(FunctionLoader.class);
  
  private static final String s_relativeLocation = "/functionHandlers.properties" ;

  /**
   * Static, so constructing any FunctionLoader changes the file list that every instance's
   * loadHandlers reads.
   */
  private static String s_fileName = null;

  private static String _functionHandlerPropName = "yfs.function.handler.files";
  
  private HashMap<String, HashMap<String, IRuleFunctionHandler>> orgHandlerTable = 
    new HashMap<String, HashMap<String, IRuleFunctionHandler>> ();
  private HashMap<String, IRuleFunctionHandler> globalHandlers = new HashMap<String, IRuleFunctionHandler>();

  
  /**
   * Only stores the comma-separated file list; nothing is read until loadHandlers.
   */
  public FunctionLoader(String propertiesName)
  {
    s_fileName = propertiesName;
  }
  
  public void loadHandlers() throws Exception
  {
    String fileNames=s_fileName;
    
    if (log.isVerboseEnabled()){
      log.verbose("Enter FunctionLoader load handler >"); 
      log.verbose("functionHandlers properties file name (functionHandlers.properties) " + _functionHandlerPropName + " :"+ fileNames + "|");  
    }
    
    // A void file list falls back to "/functionHandlers.properties".
    if(YFCObject.isVoid(fileNames))
    fileNames =  s_relativeLocation;
    StringTokenizer tokens = new StringTokenizer(fileNames, ",");
    
    while(tokens.hasMoreElements())
    {
      String fileName = tokens.nextToken();
      fileName=fileName.trim();
      // Class.getResourceAsStream treats a leading slash as a classpath root; without one, a name
      // such as "functionHandlers.properties" resolves under
      // com/selnolia/apps/configurator/initializer.
      InputStream fr = this.getClass().getResourceAsStream(fileName) ;
      if (log.isVerboseEnabled())
        log.verbose("Input stream for filename: " + fileName + "  is : " + fr);
      Properties props = new Properties();
      // When the resource is not found the stream is null and Properties.load throws, ending
      // loadHandlers before any later file is read.
      props.load(fr);
      fr.close();
      String sOrgCode = props.getProperty("OrganizationCode");
      HashMap<String, IRuleFunctionHandler> handlerTable = null;
      // Files naming the same OrganizationCode share one table, so a later file's handler replaces
      // an earlier one with the same function name.
      if(YFCObject.isVoid(sOrgCode))
      {
        // handler table for global handlers
        handlerTable = globalHandlers;
      }
      else if(orgHandlerTable.containsKey(sOrgCode))
      {
        // one handler table for each org
        handlerTable = orgHandlerTable.get(sOrgCode);
      }
      else
      {
        handlerTable = new HashMap<String, IRuleFunctionHandler>();
        orgHandlerTable.put(sOrgCode, handlerTable);
      }
          
      Iterator iter = props.entrySet().iterator();
      
      while (iter.hasNext())
      {
        Map.Entry oEntry = (Map.Entry) iter.next();
        String key = (String) oEntry.getKey(); 
        String value = (String) oEntry.getValue();
        // These keys hold settings, not handler class names; for the other entries only the value
        // is used, and the table key is the handler's getFuncName.
        if(YFCObject.equals(key, "OrganizationCode") ||
            YFCObject.equals(key, "WEB-INF/classes/com/selnolia/apps/configurator/functionHandlers") ||
            YFCObject.equals(key, "functionHandlers")){
          continue;
        }
        // Values that do not resolve to an IRuleFunctionHandler are skipped without a log entry.
        Object o = OMWrapper.getObjectByName(value);
        if (o instanceof IRuleFunctionHandler)
        {
          IRuleFunctionHandler next = (IRuleFunctionHandler)o;
          if (log.isVerboseEnabled())
            log.verbose("Adding function handler : " + next.getFuncName());
          // Properties iteration order is not defined, so when two entries in one file give the
          // same function name, which one is kept is not fixed.
          handlerTable.put(next.getFuncName(), next);
        }      
      }
      
    }
    if (log.isVerboseEnabled()){
    printHandlers();
    log.verbose("Exit FunctionLoader  load handler <");
    }
  }

  
  /**
   * Returns a new map on each call: globals go in first, then the organization's handlers
   * overwrite any with the same name. For example, global "wslookup"→A plus org X "wslookup"→B
   * gives B for X, and an unknown or null org gets only the globals.
   */
  public HashMap<String, IRuleFunctionHandler> getFunctionHandlers(String catalogOrgCode)
  {
    HashMap<String, IRuleFunctionHandler> handlers = new HashMap<String, IRuleFunctionHandler>();
    handlers.putAll(globalHandlers);
    if(orgHandlerTable.containsKey(catalogOrgCode))
    {
      handlers.putAll(orgHandlerTable.get(catalogOrgCode));
    }
    return handlers;
  }
  
  /**
   * Called by loadHandlers only when verbose logging is on, and it writes through log.verbose.
   */
  public void printHandlers()
  {
    log.verbose(" Global Handlers ");
    Iterator<Map.Entry<String, IRuleFunctionHandler>> iter = globalHandlers.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry<String, IRuleFunctionHandler> entry = iter.next();
      log.verbose(" Name = " + entry.getKey() +", Handler = " + entry.getValue().getClass().getName());
    }
    Iterator<Map.Entry<String, HashMap<String, IRuleFunctionHandler>>> iiter = orgHandlerTable.entrySet().iterator();
    while (iiter.hasNext())
    {
      Map.Entry<String, HashMap<String, IRuleFunctionHandler>> ientry = iiter.next();
      log.verbose(" Organization Handlers for org: " + ientry.getKey());
      Iterator<Map.Entry<String, IRuleFunctionHandler>> iter1 = ientry.getValue().entrySet().iterator();
      while (iter1.hasNext())
      {
        Map.Entry<String, IRuleFunctionHandler> entry = iter1.next();
        log.verbose(" Name = " + entry.getKey() +", Handler = " + entry.getValue().getClass().getName());
      }
    }
    
    
  }

}
