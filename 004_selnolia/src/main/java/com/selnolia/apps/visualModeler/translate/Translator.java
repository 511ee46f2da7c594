/*
 * Writes visual models out as XML files laid out by model group hierarchy, one file per model.
 * translate() collects a model and, when asked, the subassembly models it references, directly or
 * through other models. It stores each model's XML path first, then writes the files in reverse
 * order so referenced models are written before the models that use them. translateSpecifiedModels
 * does the same for a given list, skipping models with detected cycles and recording outcomes in a
 * compile job. performTranslation shares mWriter, mFilePath and mXMLFilePath across calls, so each
 * loop resets the writer and path before every model; afterwards the configurator cache for the
 * written paths is cleared.
 */
package com.selnolia.apps.visualModeler.translate;

import com.selnolia.api.i18nbase.FileNameUtil;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizVersion;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.visualModeler.bean.BizCompileAllJobBean;
import com.selnolia.apps.visualModeler.util.CycleDetection;
import com.selnolia.apps.visualModeler.util.ProductCategoryBindingHelper;
import com.selnolia.apps.visualModeler.util.StoreFrontCatalogOrg;
import com.selnolia.dcm.core.SelnoliaAppEnv;
import com.selnolia.dcm.core.Memory;
import com.selnolia.reference.apps.visualModeler.CompileAllController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Translator {
    private static final Logger log = Logger.getLogger(Translator.class);

  /**
   * Obtains a configurator for the given base paths; if the lookup throws, m_configurator stays
   * null and every later cache clear is skipped.
   */
  public Translator(String baseModelPath, String baseRulePath)
  {
      mHeader = "<?xml version=\"1.0\" encoding='UTF-8' ?>";
      try
      {
         m_configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class, baseModelPath, baseRulePath);
      }
      catch(Exception e)
      {
      }
  }

  public Translator()
  {
      mHeader = "<?xml version=\"1.0\" encoding='UTF-8' ?>";
      try
      {
         m_configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
      }
      catch(Exception e)
      {
      }
   }

  /**
   * Sets only the locale handed to toXML; no configurator is obtained, so no cache is cleared
   * after writing, and the other constructors leave the locale null.
   */
  public Translator(String locale)
  {
     mHeader = "<?xml version=\"1.0\" encoding='UTF-8' ?>";
     m_locale = locale;
  }
  public void setHeader(String aHeader)
  {
    mHeader = aHeader;
  }

  public String getHeader()
  {
    return mHeader;
  }

  public void setFooter(String aFooter)
  {
    mFooter = aFooter;
  }

  /**
   * Returns the current footer, or null if none was set.
   */
  public String setFooter()
  {
    return mFooter;
  }

  /**
   * When true, performTranslation first expands product category bindings for the root item, but
   * only if binding is enabled.
   */
  public void setUpdateCategory(boolean updateCategory)
  {
    mUpdateCategory = updateCategory;
  }

  public boolean getUpdateCategory()
  {
    return mUpdateCategory;
  }

  /**
   * Looks the model up by key and translates it together with its related subassembly models.
   */
  public void translate(Long aModelKey) throws ICCException, IOException
  {
    IBizModel model = (IBizModel) OMWrapper.getObject(IBizModel.class, aModelKey);
    translate(model);
  }


  /**
   * Linear search by model id that returns the first matching index or -1; the ret < 0 test ends
   * the loop at the first hit. Example: ids [10, 20, 30] and id 20 give 1.
   */
  private int
  getModelsListIndex(ArrayList modelList, long id)
  {
    int ret = -1;

    for (int i = 0; i < modelList.size() && ret < 0; i++)
    {
        IBizModel testModel = (IBizModel)modelList.get(i);
        if (testModel.getId().longValue() == id)
        {
            ret = i;
        }
    }

    return ret;
  }

  /**
   * Grows modelList in place while iterating, so each appended model is scanned on a later pass
   * and subassemblies are found at any depth. The index check keeps an id from being added twice,
   * which also stops endless growth when models refer to each other. Example: A uses B and B uses
   * C, so the list becomes [A, B, C].
   */
  private void
  buildModelsList(ArrayList modelList)
    throws ICCException
  {
    for (int i = 0; i < modelList.size(); i++)
    {
        IBizModel currentModel = (IBizModel)modelList.get(i);
        // Only items of the latest version are examined.
        IBizVersion latestVersion = (IBizVersion) currentModel.getLatestVersion();
        ArrayList children = latestVersion.getItems();

        for (int j = 0; j < children.size(); j++)
        {
            IBizItem item = (IBizItem)children.get(j);

            // item types 5, 6 and 7 refer to subassembly models
            if ((item.getItemType().intValue() == 5 || item.getItemType().intValue() == 6 || item.getItemType().intValue() == 7)
                && item.getSubassemblyId() != null && getModelsListIndex(modelList, item.getSubassemblyId().longValue()) < 0)
            {
                IBizModel model = (IBizModel) OMWrapper.getObject(IBizModel.class, item.getSubassemblyId());
                modelList.add(model);
            }
        }
    }
  }

  public void translate(IBizModel model, boolean translateRelated)
    throws ICCException, IOException
  {
      try
      {
          ArrayList modelList = new ArrayList();
          // The requested model is always first, so it is written last.
          modelList.add(model);

          //build the bottom up list of models to translate
          if (translateRelated)
          {
             buildModelsList(modelList);
          }

          // Paths are assigned and persisted for all models before any file is written.
          for (int i = 0; i < modelList.size(); i++)
          {
              IBizModel currentModel = (IBizModel)modelList.get(i);

              currentModel.setXMLFilePath(getXMLFilePath(currentModel));
              currentModel.update();
          }

          // Runs backwards so models appended later, the subassemblies, are written before the
          // models that contain them.
          for (int i = modelList.size() - 1; i >= 0; i--)
          {
              IBizModel currentModel = (IBizModel)modelList.get(i);
              // Clearing both forces performTranslation to open a new file for this model instead
              // of reusing the previous model's closed writer.
              mWriter = null;
              mFilePath = null;
              performTranslation(currentModel);
          }

          if (m_configurator != null)
          {
              for (int i = 0; i < modelList.size(); i++)
              {
                  IBizModel currentModel = (IBizModel)modelList.get(i);
                  // Clears the cache by the relative XML path, while performTranslation has
                  // already cleared it by the full file path.
                  m_configurator.clear(currentModel.getXMLFilePath());
              }
          }
      }
      catch (IOException ioe)
      {
        // Only IOException is logged here before being rethrown; ICCException passes up unlogged.
        ioe.printStackTrace();
        log.error("Caught an error translating...", ioe);
        throw ioe;
      }
  }

  public void translate(IBizModel model)
    throws ICCException, IOException
  {
    translate(model, true);
  }

//update the XML file path for all models before translating.
  public void
  translateSpecifiedModels(ArrayList modelList, BizCompileAllJobBean aCompileJob)
    throws ICCException, IOException
  {
      // Counts every model attempted, including failures and cycles, but it is stored in the job
      // only after a successful translation.
      int count = 0;

      for (int i = 0; i < modelList.size(); i++)
      {
          IBizModel currentModel = (IBizModel)modelList.get(i);

          currentModel.setXMLFilePath(getXMLFilePath(currentModel));
          currentModel.update();
      }

      // Iterating backwards lets remove(i) drop the current entry without shifting the indexes
      // still to be visited.
      for (int i = modelList.size() - 1; i >= 0; i--)
      {
          IBizModel currentModel = (IBizModel)modelList.get(i);
          String memused = "";

          mWriter = null;
          mFilePath = null;

          count++;
          try
          {
              CycleDetection cycledetection = new CycleDetection();
              // A non-empty error list means the model is not written at all.
              ArrayList errors = cycledetection.detectCycle(currentModel);

              if (errors != null && errors.size() > 0)
              {
                  Long modelCompileRecordKey = null;

                  if (aCompileJob != null)
                  {
                      // Cycle failures are recorded under the model path, whereas successes are
                      // recorded under locale/XML file path.
                      modelCompileRecordKey = aCompileJob.addModelRecord(currentModel.getPath(),
                                                                 new Long(CompileAllController.STATUS_FAILURE_CYCLE_DETECTED),
                                                                "Failed translating model: " + currentModel.getPath() + "." + currentModel.getName());

                      //build the cycle error list
                      aCompileJob.addDetectedCycles(modelCompileRecordKey,errors);
                  }

                  //skip translation of a model with cycles
                  modelList.remove(i);
              }
              else
              {
                  performTranslation(currentModel);
                  // Removing successes and cycle failures leaves only the models whose translation
                  // threw, so the final cache clear touches just those.
                  modelList.remove(i);
                  if (aCompileJob != null)
                  {
                      aCompileJob.addModelRecord(SelnoliaAppEnv.getCurrentSession().getLocale().toString() + "/" + currentModel.getXMLFilePath(),
                                                                 new Long(CompileAllController.STATUS_SUCCESS),
                                                                "Translated model: " + currentModel.getPath() + "." + currentModel.getName());
  //update the count
                      aCompileJob.setModelCount(new Long(count));
                      aCompileJob.update();
                  }

                  memused = Memory.getCurrMemory();
              }
            }
            catch(Exception e)
            {
                // Catching every exception per model lets the remaining models still run; the
                // failure is recorded in the job when one is given, and the model stays in
                // modelList.
                e.printStackTrace();
                Long modelCompileRecordKey = null;

                    if (aCompileJob != null)
                    {
                        modelCompileRecordKey = aCompileJob.addModelRecord(currentModel.getPath(),
                                                                 new Long(CompileAllController.STATUS_FAILURE),
                                                                "Failed translating model: " + currentModel.getPath() + "." + currentModel.getName());
                    }
            }
        }

        if (m_configurator != null)
        {
            for (int i = 0; i < modelList.size(); i++)
            {
                IBizModel currentModel = (IBizModel)modelList.get(i);
                m_configurator.clear(currentModel.getXMLFilePath());
            }
        }
    }

    /**
    * Get incrementally built XML filename based on the ItemName.
    */
    private String
    getXMLFilePath(IBizModel model)
      throws ICCException
    {
        // Yields the same relative path that performTranslation stores in mXMLFilePath, e.g.
        // orgCode/A/B/ followed by the encoded root item name.
        IBizItem rootItem = (IBizItem)model.getRootItem();
        String ret = null;
        ret = calculateDirectoryPath(model);

      // encode filename for potential foreign language names:
      ret += FileNameUtil.encodeFileName(rootItem.getItemName());
      return ret;
    }

    /**
     * Opens a writer only when mWriter is null, writes header, model XML and footer, closes the
     * writer, clears the configurator cache for the full file path and returns that path.
     */
    private String performTranslation(IBizModel model)
    throws ICCException, IOException
    {
        log.info("Starting perform translation on " + model.getName());
        IBizItem rootItem = (IBizItem)model.getRootItem();

        if (getUpdateCategory())
        {
            ProductCategoryBindingHelper pcb = new ProductCategoryBindingHelper();

            if (pcb.isBindingEnabled())
                pcb.expandProductCategoryBindings(rootItem.getId());
        }
        if (mWriter == null)
        {
            if (mFilePath == null)
                mFilePath = "/";

            // mXMLFilePath keeps the relative form, while mFilePath is then turned into the
            // absolute .xml path under the base path.
            mXMLFilePath = mFilePath = calculateDirectoryPath(model);

            // encode filename for potential foreign language names:
            mXMLFilePath += FileNameUtil.encodeFileName(rootItem.getItemName());


            log.debug("actually creating file");
            mFilePath = setUpFilePath(mFilePath, rootItem.getItemName());
            mWriter = getWriter(mFilePath);
        }

        if (log.isDebugEnabled())
        {
            log.debug("Start real writing to " + mFilePath);
        }

        // Each catch closes the writer first; IOException and ICCException are rethrown unchanged
        // and anything else is wrapped in an ICCException.
        try
        {
            StringBuffer outBuffer = new StringBuffer();

            if (mHeader != null)
            {
                log.debug("About to write header");
                mWriter.write(mHeader);
                log.debug("Wrote the header");
            }

            log.debug("Model to XML");
            // Indent 0, with m_locale null unless the locale constructor was used.
            model.toXML(outBuffer, 0, this.m_locale);

            log.debug("Write out XML buffer");
            mWriter.write(outBuffer.toString());

            if (mFooter != null)
            {
                mWriter.write(mFooter);
            }
            mWriter.close();

            if (m_configurator!= null)
                m_configurator.clear(mFilePath);
       }
       catch (IOException e)
       {
           mWriter.close();
           throw e;
       }
       catch (ICCException iccException)
       {
           mWriter.close();
           throw iccException;
       }
       catch (Exception ex)
       {
           mWriter.close();
           throw new ICCException(ex);
       }

       return mFilePath;
    }

  public static void main(String[] args)
  {
  }

  /**
   * Returns null for a null name or when opening the FileChangedWriter throws IOException; the
   * encoding comes from getCharacterEncoding, which subclasses may override.
   */
  protected FileChangedWriter getWriter(String aFileName)
  {
    if (aFileName == null)
      return null;

    FileChangedWriter writer = null;
    try
    {
      writer = new FileChangedWriter(aFileName, getCharacterEncoding());
      return writer;
    }
    catch (IOException e)
    {
      return null;
    }
  }

  protected String getCharacterEncoding()
  {
     return SelnoliaI18N.getSelnoliaEncoding();
  }

/*
  builds a path that directly corresponds to where the model
  is located in the model group hierarchy, under the directory of the
  storefront's catalog organization, where the configurator looks for it.
  */
  protected String calculateDirectoryPath(IBizModel aModel)
    throws ICCException
  {
    // Walks up from the model's parent group, prepending each encoded group name, and stops at a
    // group whose parent id is null or -1, so that top group's own name is left out. Example: Root
    // (parent -1) > A > B with the model in B gives sb = A/B/ and the result orgCode/A/B/.
    StringBuffer sb = new StringBuffer();

    IBizModelGroup mg = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class, aModel.getParentId());

    while ((mg.getParentId() != null) && (mg.getParentId().longValue() != -1))
    {
      sb.insert(0, FileNameUtil.encodeFileName(mg.getName()) + "/");
      mg = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class, mg.getParentId());
    }

    // The store front catalog org code is the leading directory, and the returned path always ends
    // with a slash.
    return FileNameUtil.encodeFileName(new StoreFrontCatalogOrg().getStoreFrontCatalogOrgCode()) + "/" + sb.toString();
  }

  protected String setUpFilePath(String aPath, String aFileName)
    throws ICCException
  {
      log.debug("setupfilepath");

    // Example: base /data, aPath org/A/ and name Item give /data/org/A/Item.xml; mkdirs creates
    // the missing directories first.
    String path = getBasePath() + "/" + aPath;
    File dir = new File(path);

    dir.mkdirs();

    // encode filename for potential foreign language names:
    String fileName = path + FileNameUtil.encodeFileName(aFileName) + ".xml";

    return fileName;
  }

  public String getBasePath()
  {
    return mBasePath;
  }

  public void setBasePath(String aPath)
  {
    mBasePath = aPath;
  }


  public String getXMLFilePath()
  {
      return mXMLFilePath;
  }

  /**
   * With the default / and no setBasePath call, files are placed under the filesystem root.
   */
  protected String mBasePath = "/";
  /**
   * mFilePath, mXMLFilePath and mWriter hold per-model state shared by the translate loops and
   * performTranslation.
   */
  protected String mFilePath = null;
  protected String mXMLFilePath = null;
  protected FileChangedWriter mWriter = null;
  protected String mHeader = null;
  protected String mFooter = null;
  protected boolean mUpdateCategory = false;

  protected String m_locale = null;

  public static final String TRANSLATE_DEFAULT_FILE_PATH = "/";

  /**
   * Null when construction failed or the locale constructor was used; each cache clear checks for
   * null first.
   */
  protected IConfigurator m_configurator = null;
}
