/*
 * Singleton that prepares the configurator runtime in three steps: it loads object map properties
 * into the ObjManager, initializes CacheFactory from an Ehcache XML file and cache type files, and
 * builds a FunctionLoader that callers later reach through getFunctionHandlerGetter. init runs all
 * three steps once, in that order, under a single flag. The initObjectMap, initEhcache and
 * initFunctionHandler methods run each step on its own with its own static flag; their no-argument
 * forms take the file names from YFSSystem properties. A small string attribute map is kept
 * alongside for callers to share values.
 */
package com.selnolia.apps.configurator.initializer;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IFunctionHandlerGetter;
import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.objmgr.OMFactory;
import com.selnolia.api.objmgr.ObjManager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ConfiguratorInitManager 
{

  private static final YFCLogCategory log = YFCLogCategory
      .instance(ConfiguratorInitManager.class);
  
  /**
   * Created eagerly when the class loads, so getInstance never returns null and every caller
   * shares this one object and its state.
   */
  private static ConfiguratorInitManager _instance = new ConfiguratorInitManager();
  
  /**
   * Stays null until init or initFunctionHandlerFromPropFile has built and loaded a
   * FunctionLoader.
   */
  private IFunctionHandlerGetter funHndlGetter = null;
  
  /**
   * Static and set only after all three steps of init succeed, so an init that throws can be
   * called again and will redo every step.
   */
  private static boolean _initialized = false;

  /**
   * Free-form name to value store; nothing in this class reads it except getAttribute.
   */
  private HashMap<String, String> attributeMap = new HashMap<String, String>();

  
  protected ConfiguratorInitManager(){
  }

  public static ConfiguratorInitManager getInstance(){
    return _instance;
  }

  
  /**
   * Throws instead of returning null, so callers must have run init or one of the
   * initFunctionHandler methods first.
   */
  public IFunctionHandlerGetter getFunctionHandlerGetter() throws ConfiguratorException
  {
    if (funHndlGetter == null)
    {
      String errorMsg = "Could not create function loader implementation";
      throw new ConfiguratorException(errorMsg);
    }
    return funHndlGetter;
  }
  
  public void setAttribute(String name, String value)
  {
    this.attributeMap.put(name, value);
  }
  
  public String getAttribute(String name)
  {
    return this.attributeMap.get(name);
  }

  
  /**
   * Synchronized together with the _initialized check, so concurrent or repeated calls run the
   * three steps at most once; later calls return right after the verbose log line.
   */
  public synchronized void init (String objMapProp, String ehCacheXml, String cacheTypesProp, String functionHandlersProp)throws Exception{
    if (log.isVerboseEnabled())
      log.verbose("Enter ConfiguratorInitManager  initialization  >");
    
    if (_initialized) {
      return;
    }
    
    try {
      initObjMap (objMapProp);
      initEhCache(ehCacheXml, cacheTypesProp);
      FunctionLoader _funLoader = new FunctionLoader(functionHandlersProp);
      _funLoader.loadHandlers();
      funHndlGetter = _funLoader;
      _initialized = true;
    }
    catch(Exception e){
      // Any failure in any step is rethrown as a ConfiguratorException that keeps the original
      // cause, and _initialized stays false.
      String errMsg ="Could not initialize ConfiguratorInitManager";
      log.error(errMsg);
      throw new ConfiguratorException(errMsg, e); 
    }
    finally{
      if (log.isVerboseEnabled())
        log.verbose("Exit ConfiguratorInitManager  initialization  < ");    
    }
    
  }
  
  private void initObjMap(String objMapProp) throws IOException{
    if (log.isVerboseEnabled()){
      log.verbose("Enter ConfiguratorInitManager  init Object map  >");
      log.verbose("Object map properties file name : " + objMapProp); 
    }
    ObjManager objMgr = OMFactory.getObjManager();
    // The default ObjectMap.properties from the classpath is always added first; an extra map, if
    // one is named, is added after it.
    InputStream is = this.getClass().getClassLoader().getResourceAsStream(defaultObjectMapfile) ;
    if (log.isVerboseEnabled())
      log.verbose("Object map properties file name : " + defaultObjectMapfile);
    objMgr.addToMap( is );
    
    InputStream isYFS = null;
    // if another object map is given, use it as well.
    if (!YFCCommon.isVoid(objMapProp)){
    isYFS = this.getClass().getClassLoader().getResourceAsStream( objMapProp) ;
    if (log.isVerboseEnabled())
      log.verbose("Object map properties file name : " + objMapProp);
    // A named extra map that is not found on the classpath is skipped without error.
    if (isYFS!=null)
      objMgr.addToMap(isYFS);
    }
    if (log.isVerboseEnabled())
      log.verbose("Exit ConfiguratorInitManager  init Object map  <");
    
  }
  private void initEhCache(String ehCacheXml, String cacheTypesProp){
    if (log.isVerboseEnabled()){
      log.verbose("Enter ConfiguratorInitManager  init enhanced cache  >");
      log.verbose(" Ehcache file name (EhCache.xml) : " + ehCacheXml + " : Ehcache cache types properties file name : "+ cacheTypesProp);
    }
    InputStream ehCacheIs = null;
    InputStream defCahceTypeIs = null;
    InputStream cahceTypeIs = null;
    
    if (!YFCCommon.isVoid(ehCacheXml)){
      ehCacheIs = this.getClass().getClassLoader().getResourceAsStream( ehCacheXml) ;
      // ClassLoader.getResourceAsStream takes names without a leading slash, so a name such as
      // "/EhCache.xml" finds nothing and is retried as "EhCache.xml".
      if (ehCacheIs == null && ehCacheXml.charAt(0) == '/' )
      {
        ehCacheIs = this.getClass().getClassLoader().getResourceAsStream( ehCacheXml.substring(1)) ;
      }	
    }
    else{
      // Customer Ehcache.xml not defined, use default.
      ehCacheIs = this.getClass().getClassLoader().getResourceAsStream( defaultEhcacheFile) ;
    }
    // The default cacheTypes.properties is opened in both branches below, whether or not a custom
    // types file is given.
    defCahceTypeIs = this.getClass().getClassLoader().getResourceAsStream( defaultCacheTypesFile) ;
    if (!YFCCommon.isVoid(cacheTypesProp)){
      cahceTypeIs = this.getClass().getClassLoader().getResourceAsStream(cacheTypesProp);
      if (cahceTypeIs == null && cacheTypesProp.charAt(0) == '/' )
      {
        cahceTypeIs = this.getClass().getClassLoader().getResourceAsStream( cacheTypesProp.substring(1)) ;
      }	
      if (log.isVerboseEnabled())
        log.verbose(" ehcache input stream : " + ehCacheIs + " : ehcache  cache types properties : "+ cahceTypeIs + ":" + defCahceTypeIs);
        
        // With a custom types file, CacheFactory is initialized only when both the Ehcache stream
        // and the custom stream were found, passing default types, Ehcache XML and custom types in
        // that order.
        if (cahceTypeIs != null && ehCacheIs != null){
        CacheFactory.init(defCahceTypeIs, ehCacheIs, cahceTypeIs);
        }
    }
    else{
      if (log.isVerboseEnabled())
        log.verbose(" ehcache input stream : " + ehCacheIs + " : ehcache  cache types properties : "+ defCahceTypeIs);
      // Without a custom types file, the two-argument form gets the Ehcache stream and the default
      // types.
      CacheFactory.init(ehCacheIs, defCahceTypeIs);
    }
    
    if (log.isVerboseEnabled())
      log.verbose("Exit ConfiguratorInitManager  init enhanced cache  <");
  }
  
  /**
   * These per-step flags are separate from _initialized, so a step already run by init can still
   * run once more through these methods.
   */
  private static boolean objectMapInitialized = false;
  
  private static boolean ehcacheInitialized = false;
  
  private static boolean funHandlerInitialized = false;
  
  /**
   * The flag is set only after initObjMap returns, so an IOException leaves it false and a later
   * call retries.
   */
  public void initObjectMap(String mapName) throws IOException {
    if (!objectMapInitialized){
      initObjMap(mapName);
      objectMapInitialized = true;
    }
  }
  
  public void initEhcache(String ehcache, String cachetypes) {
    if (!ehcacheInitialized){
      initEhCache(ehcache,cachetypes);
      ehcacheInitialized = true;
    }
  }
  
  public void initFunctionHandler(String functionHandler) throws Exception {
    if (!funHandlerInitialized){
      initFunctionHandlerFromPropFile(functionHandler);
      funHandlerInitialized = true;
    }
  }
  
  /**
   * Reads the extra map name from the yfs.objectmap.extension.file property; the default map is
   * loaded whatever that property holds.
   */
  public void initObjectMap() throws IOException {
    if (!objectMapInitialized){
      String mapName = YFSSystem.getProperty(_mapNameCustOverPropName);
      initObjMap(mapName);
    }
  }
  
  public void initEhcache() {
    if (!ehcacheInitialized){
      String ehcache =  YFSSystem.getProperty(_ehcacheCustOverPropName);
      String cachetypes =  YFSSystem.getProperty(_cachetypesCustOverPropName);
      initEhCache(ehcache,cachetypes);
    }
  }
  
  public void initFunctionHandler() throws Exception {
    if (!funHandlerInitialized){
      String functionHandler = YFSSystem.getProperty(_functionHandlerPropName);
      initFunctionHandlerFromPropFile(functionHandler);
    }
  }
  
  /**
   * Each call builds a new FunctionLoader and replaces funHndlGetter with it.
   */
  private void initFunctionHandlerFromPropFile(String fileName) throws Exception{ 
    FunctionLoader _funLoader = new FunctionLoader(fileName);
    _funLoader.loadHandlers();
    funHndlGetter = _funLoader;
  }
  
  /**
   * Names of YFSSystem properties read by the no-argument init methods.
   */
  private static String _mapNameCustOverPropName = "yfs.objectmap.extension.file";
  private static String _functionHandlerPropName = "yfs.function.handler.files";
  private static String _ehcacheCustOverPropName = "yfs.ehcache.override.files";
  private static String _cachetypesCustOverPropName = "yfs.cachetypes.extension.files";
  
  /**
   * Classpath resource names used when no override is given, or in addition to it.
   */
  private static String defaultObjectMapfile = "ObjectMap.properties";
  private static String defaultEhcacheFile = "EhCache.xml";
  private static String defaultCacheTypesFile = "cacheTypes.properties";
}
