/*
 * Declares a visual model that carries an id, name, description, parent group and model type,
 * caches its properties, lists and rules, and can translate itself to XML. translateModel(boolean)
 * takes a flag for whether related models are translated too.
 */
package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.IAccModelsAndSubassemblies;

import java.util.ArrayList;

public interface IBizModel extends IBizCmgtElement, IPresModel
{
  public int load(String aPath)
    throws ICCException;

  public void setName(String aName) throws ICCException;

  public void setId(Long id) throws ICCException;

  public void setDescription(String d) throws ICCException;

  public void setParentId(Long id) throws ICCException;

  public void setModelType(Long modelType) throws ICCException;

  public int delete() throws ICCException;
  public void setModelBean(IAccModelsAndSubassemblies modelBean);
  /**
   * Translator sets this to the catalog-org code, the encoded model group path and the encoded
   * root item name, with no base path and no .xml suffix. It then calls update() so the path is
   * stored before any file is written.
   */
  public void setXMLFilePath(String XMLFilePath) throws ICCException;

  public void addPropertyToCache(IBizProperty p);

  public void addListToCache(IBizConfigList l);

  public void addRuleToCache(IBizRule r);

  public boolean translateModel() throws ICCException;

  /**
   * Appends to outBuffer rather than returning a string; the translator passes indent 0 and writes
   * its own header and footer around the result.
   */
  public void toXML(StringBuffer outBuffer, int indent, String locale) throws ICCException;

  public ArrayList getAllItems() throws ICCException;

  public ArrayList getInputProperties() throws ICCException;
  public ArrayList getOutputProperties() throws ICCException;
  /**
   * Both setters take a list of property names, while the getters return untyped lists.
   */
  public void setInputProperties(ArrayList propNames) throws ICCException;
  public void setOutputProperties(ArrayList propNames) throws ICCException;

  public void setUpdateProductCategories(boolean updateProductCategories);
  public boolean getUpdateProductCategories();
  public boolean translateModel(boolean translateRelated) throws ICCException;
}
