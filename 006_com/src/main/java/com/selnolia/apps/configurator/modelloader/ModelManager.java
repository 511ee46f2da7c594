package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.BadCacheElementException;
import com.selnolia.api.apps.configurator.CacheConsistencyException;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigCache;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.ModelNotFoundException;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.util.CustomClassLoaderContext;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.Reader;
import java.util.Locale;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * ModelManager  returns a Model tree
 * for given sourcepath and model file
 *
 */
public class ModelManager
{

	private static final YFCLogCategory log = YFCLogCategory.instance(ModelManager.class);

	// default directory for the model location
	private static String BASE_DIR = "WEB-INF/data/config";

	private IConfigCache m_modelCache = null;
	private String m_modelPath = null;

	// The CustomClassLoaderContext
	private CustomClassLoaderContext customClassLoaderContext = new CustomClassLoaderContext();

	/**
	 * Reuses one manager per context, kept under the "modelmanager" attribute.
	 */
	public static synchronized ModelManager getModelManager() throws ConfiguratorException
	{
		ConfiguratorContext context = (ConfiguratorContext)ContextHolder.get();

		ModelManager modelManager = (ModelManager)context.getContextAttribute("modelmanager");
		if (modelManager == null)
		{
			modelManager = (ModelManager)OMWrapper.getObject(ModelManager.class);
			context.setContextAttribute("modelmanager", modelManager);
		}
		return modelManager;
	}

	public ModelManager() throws ConfiguratorException
	{
		try{
			String modelLocation = System.getProperty("config.modeldir");

			// instantiate the cache
			m_modelCache = (IConfigCache) OMWrapper.getObject(IConfigCache.class);

			// The "config.modeldir" system property overrides the default directory.
			if (modelLocation != null)
				m_modelPath = modelLocation;
			else
				m_modelPath = BASE_DIR;
		}catch(Exception ie){

			throw new ConfiguratorException("Unable to instantiate a model cache");

  	}
	}

	public IPropertyList getStatus()
	{
		IPropertyList ret = null;

		if ( m_modelCache != null)
			ret = m_modelCache.getStatus();
		if ( ret == null )
		{
			ret = new ConfigProperties();
			ret.set("configCache","no model cache");
		}
		return ret;
	}

	public void clearAll()
	{
		if ( m_modelCache != null )
			m_modelCache.clear(false);
	}

	public void clear()
	{
		if ( m_modelCache != null )
			m_modelCache.clear(true);
	}

	public void clear(String key) throws CacheConsistencyException
	{
		if ( m_modelCache != null )
			m_modelCache.clear(key);
	}

	/**
	 * The model is reset before it goes back into the cache. Any failure is only logged, so the
	 * caller is never told about it.
	 */
	public void releaseModel(IItemBean model, String name) throws BadCacheElementException
	{
		if ( m_modelCache != null )
		{
			IModelBean aModel = (IModelBean)model;
			try
			{
				aModel.reset();
				m_modelCache.put(aModel);
			} catch ( Throwable t)
			{
				t.printStackTrace();
				log.info("model might be in use by more than a single thread "+aModel);
			}
		}
	}




	public IModelBean getModel(String catalogOrgCode, String modelName) throws ConfiguratorException
	{

		String localeString = "";
		ConfiguratorContext ctx = (ConfiguratorContext) ContextHolder.get();
		if ((ctx != null) && (ctx.getCurrentLocale() != null))
		{
			// Builds a name such as "en_US". A locale with no country gives "en_", which then
			// names a directory that may not exist.
			localeString = ctx.getCurrentLocale().getLanguage()+
					"_"+
					ctx.getCurrentLocale().getCountry();
		}
		else{
			localeString = Locale.getDefault().toString();
			log.warn("defaulting locale");
		}

		return getModel(catalogOrgCode, modelName, localeString);
  }

	public IModelBean getModel(String catalogOrgCode, String rawModelName, String localeString) throws ConfiguratorException
  {
		// Make sure there aren't file seperator problems with machines
		// that are running off of different file seperator charachters
		String modelName = rawModelName.replace('\\', '/');

		String defaultLocale = SelnoliaI18N.getDefaultLocaleString();

		IModelBean model = null;

		try
		{
			// Loading fails with ModelNotFoundException or returns null when nothing resolves.
			model =  loadModel(catalogOrgCode, modelName+".xml", localeString);
		}
		catch(ModelNotFoundException e)
		{
			// fall back on the default locale
			if ((model == null) && (!localeString.equals(defaultLocale)))
			{
				model = loadModel(catalogOrgCode, modelName+".xml", defaultLocale);
			}
		}

    return model;
	}

	private File getModelsPath(String localeString)
	{

		ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
		File temp = null ;

		// if context null path does not exists in expected place
		// since the context not initialized and set properly in a shell
		// code.
		if(configContext != null)
		{
			// Only the default relative directory goes through the context's file-name adjustment.
			// A configured path is used as given.
			if(m_modelPath.equals(BASE_DIR)){
				temp = new File(configContext.adjustFileName(m_modelPath),localeString);
			}else{
				temp = new File(m_modelPath,localeString);
			}

			if(log.isVerboseEnabled())
				log.verbose("Using ("+localeString+") Model Source");
		}

		// Without a context, the path is resolved relative to the working directory.
		if (temp == null)
		{
			if(log.isVerboseEnabled()){
				log.verbose("Context path null - /data/config/ does not exists ..using default dir ");
			}

			File f = new File(".",m_modelPath);
			temp = new File(f,localeString);
		}

		if(log.isVerboseEnabled()){
			log.verbose(" Model Source Path ="+temp.toString());
		}
		return temp ;
	}

	private static void closeInputSource(InputSource source)
	{
		try{
			Reader in = source.getCharacterStream();
			if(null != in)
				in.close();
		}catch(Exception closeEx){
			log.warn(" Exception in closing the inputsource  "+closeEx.toString());
		}
	}

	/**
	 * Given the name of the model file, loads a model tree from the file, and
	 * returns a pointer to the root of the model tree.
	 */
	protected IModelBean loadModel(String catalogOrgCode, String modelFileName, String locale) throws ConfiguratorException
	{
		File URI = getModelsPath(locale);
		// object to model
		IModelBean loadedModel = null;
		ModelFileResolver mfr  = null ;
		File modelFile = null ;


		try
		{
			mfr = new ModelFileResolver(catalogOrgCode, URI);
			InputSource modelReader = mfr.getInputSource(modelFileName);

			if (null == modelReader)
			{
				log.error("Failed loading model \""+modelFileName+"\" from locale and also default locale");
				throw new ModelNotFoundException("Failed loading model \""+modelFileName+"\"");
			}

			// A null resolved name here throws NullPointerException, which is reported as
			// ModelNotFoundException.
			modelFile = new File(mfr.getResolvedName());

			if (modelFile == null)
				return loadedModel;

			// what is the time stamp of the file?
			long lastModified = modelFile.lastModified();

			// the name of the resolved model file
			String resolvedModelName = mfr.getResolvedName();

			// if no cache, return null
			if (m_modelCache == null)
			{
				return loadedModel;
			}

			// The cache is locked for the whole check, parse and put, so two threads don't parse
			// the same file at once.
			synchronized(m_modelCache)
			{
 				IModelBean parsedModel = null;

				if ((loadedModel = m_modelCache.get(resolvedModelName)) != null)
				{
					// Have we loaded a model before this file was last modified?
					long modelTime = loadedModel.getLastModified();
					// A cached model is reused unless the file on disk is newer than the time it
					// was loaded.
					if (modelTime >= lastModified)
					{
						// no need to re-load it
						closeInputSource(modelReader);
						return loadedModel;
					}
					else
						log.verbose("CACHE old, reloading "+resolvedModelName);
				}

				parsedModel = (IModelBean)parseModel(catalogOrgCode, modelFile, modelReader);
				if (parsedModel != null)
				{
					// Strips the extension for the model name, so "dir/m.xml" becomes "dir/m".
					int ix = modelFileName.lastIndexOf(".xml");
					String stripXml = ix > 0 ?modelFileName.substring(0, ix) : modelFileName;
		  		parsedModel.setCacheKey(mfr.getResolvedName());
		  		parsedModel.setLastModified(lastModified);
  		  	parsedModel.setFileSize(modelFile.length());
  		  	parsedModel.setModelName(stripXml);
				}

				// The model is read back from the cache after the put, so the caller gets whatever
				// the cache holds for this key.
				m_modelCache.put(parsedModel);
				loadedModel = m_modelCache.get(resolvedModelName);
			}

		} catch (ConfiguratorException confEx)
		{
			throw confEx;
		}catch (Exception e)
		{
			log.error("Failed loading model \""+modelFileName+"\"");
			throw new ModelNotFoundException("Failed loading model \""+modelFileName+"\"");
		}
		return loadedModel;
	}

	/**
	 * Given the name of the model file, create a new model tree from the URI, and
	 * return a pointer to the root of the model tree.
	 * <p>
	 */
	protected IItemBean parseModel(String catalogOrgCode, File fileInfo, InputSource modelReader) throws ConfiguratorException
	{
		// object to model
		IItemBean loadedModel = null;
		InputSource modelSource = null;

		try
		{
			// instantiate a new parser
			XMLReader modelParser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");

			// connect the model maker to the parser
			ModelMaker modelMaker = new ModelMaker(catalogOrgCode, modelParser);
			modelMaker.setLastModified(fileInfo.lastModified());
			// Set the CustomClassLoaderContext in the model maker
			modelMaker.setCustomClassLoaderContext(customClassLoaderContext);

			modelParser.setContentHandler(modelMaker);
			modelParser.setErrorHandler(modelMaker);
			modelSource = modelReader;
			if(modelSource == null ){
				throw new ModelNotFoundException(" Model Source is null - Couldn't find the model "+	fileInfo.toString() );
			}

			// SAX needs a system id to resolve relative references. This fallback name is used
			// when none was set.
			if (null == modelSource.getSystemId())
				modelSource.setSystemId("ModelManager");


			// do the parse
			if ( null == modelParser )
				log.error("XMLReader is NULL");

			modelParser.parse(modelSource);

			// retrieve the built model
			loadedModel = modelMaker.getModel();

			if (null == loadedModel)
					log.warn(" Failed loading model \"" +fileInfo.toString());

		} catch (SAXParseException saxE )
		{
			StringBuffer msg = new StringBuffer().append("Error Parsing Model"+fileInfo.toString());
			msg.append("\n at line: "+saxE.getLineNumber()).append("column: "+saxE.getColumnNumber());
			msg.append("Details: "+saxE.getMessage());
			log.error(msg.toString());

			Exception e=saxE.getException();
			// A recursion error wrapped inside a parse error is rethrown unwrapped, so callers can
			// tell it apart.
			if(e instanceof RecursiveModelException){
				RecursiveModelException rme = (RecursiveModelException)e;
				throw rme;
			}

			saxE.printStackTrace();
			throw new ModelParseException(msg.toString());


		}catch (NullPointerException nullEx)
		{
			// A NullPointerException is only logged. Execution goes on with loadedModel as null.
			log.error(" Missing model ? "+nullEx.toString());

		} catch (ConfiguratorException confE){
			throw confE ;
		}catch (SAXException saxE)
		{
			Exception e=saxE.getException();
			if(e != null && e instanceof RecursiveModelException){
				RecursiveModelException rme = (RecursiveModelException)e;
				throw rme;
			}
			throw new ModelParseException(saxE.toString());
		}
		catch (Exception e)
		{
			log.error(" reason::"+e.toString());

			if(e instanceof RecursiveModelException){
				RecursiveModelException rme = (RecursiveModelException)e;
				throw rme;
			}else{
				throw new ModelParseException(e.toString());
			}
		}finally{

			 // The reader is always closed, whatever the outcome, so the file handle is released.
			 try{
			 	if(null != modelSource){

					Reader in = modelSource.getCharacterStream();
					if(null != in)
						in.close();
				}
			}catch(Exception closeEx){
					log.warn(" Exception in closing the inputsource  "+closeEx.toString());
			}
		}


		/** walk through the model, and do some preliminary processing on its data
     * -- fix names for functions
     * -- construct object maps
     * -- load constraint tables
     */
		try{

			if (loadedModel != null && loadedModel instanceof ModelBean)
			{
				ModelBean m = (ModelBean)loadedModel;

				// do a pass to fix function names (which can be called from anywhere)
				// and create object maps
				FixNames fixNames = new FixNames(m);
				LoadConstraintTables loadTables = new LoadConstraintTables(m);

				// reset its error flag
				m.setHasErrors(false);

				//do the walk
				fixNames.doWalk();
				m.createObjectMaps();
				//load its constraint tables
				loadTables.doWalk();

   		}
			return loadedModel;
		}catch(Exception e)
		{
			e.printStackTrace();
			throw new ConfiguratorException(e);
		}

	}
}
