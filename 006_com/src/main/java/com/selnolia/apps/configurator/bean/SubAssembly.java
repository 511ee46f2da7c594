package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.ISubAssembly;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.modelloader.ModelManager;
import com.pelmevel.yfc.log.YFCLogCategory;

import org.xml.sax.Attributes;

/**
 * Subassembly implements a reference to another model.
 */
public class SubAssembly extends AbstractItemBean implements ISubAssembly {

  private static final YFCLogCategory log = YFCLogCategory
      .instance(com.selnolia.apps.configurator.bean.SubAssembly.class);

  private boolean modelLoaded = false;
  private int m_subassemblyType = 0;
  // 0 = model, 1 = class, 2 = item
  private String catalogOrganizationCode = null;

  public SubAssembly() {

  }

  public SubAssembly(String name, String description, String partId, String model, String itemId) {
    setName(name);
    setDescription(description);
    setSku(partId);

    // A non-numeric id throws NumberFormatException from the constructor.
    if (itemId != null && itemId.length() > 0) {
      setItemKey(Integer.parseInt(itemId));
    }

    // The ".xml" suffix is stripped only when it comes after the first character; "foo.xml"
    // becomes "foo". A null model fails here.
    if (model.lastIndexOf(".xml") > 0) {
      this.setModelName(model.substring(0, model.lastIndexOf(".xml")));
    } else {
      this.setModelName(model);
    }

  }
  /**
   * Initializes the model name from attrs.
   * 
   * @param attrs SAX attributes containing the model file attr.
   */
  public SubAssembly(String catalogOrgCode, Attributes attrs) {
    this(attrs.getValue("name"), attrs.getValue("description"), attrs.getValue("partid"),
        attrs.getValue("include"), attrs.getValue("id"));
    // The code is set after the delegated constructor, so the model lookup in getModel sees it.
    this.catalogOrganizationCode = catalogOrgCode;
    try {
      // A missing type attribute throws, is logged, and leaves the default type 0 (model); an
      // unknown type also stays 0.
      if (attrs.getValue("type").equalsIgnoreCase("model"))
        this.setSubassemblyType(0);
      else if (attrs.getValue("type").equalsIgnoreCase("class"))
        this.setSubassemblyType(1);
      else if (attrs.getValue("type").equalsIgnoreCase("item"))
        this.setSubassemblyType(2);
    } catch (Exception e) {
      log.error(" Error in SubAssembly " + e.toString());
    }

  }

  /**
   * @see com.selnolia.api.appservices.rulesEngine.IModelItem#getType()
   */
  public int getType() {
    return 3;
  }

  public int getSubassemblyType() {
    return m_subassemblyType;
  }

  public void setSubassemblyType(int type) {
    m_subassemblyType = type;
  }

  /**
   * Retrieves the name of the subassembly's model.
   * 
   * @return name of the subassembly's model.
   */
  public String getModelName() {

    try {
      return m_propList.getString("_subassemblyName");
    } catch (BadTypeException bte) {
      log.error("bad typpe found", bte);
      return null;
    }

  }

  /**
   * Sets the name of the subassembly's model file.
   * 
   * @param value name of the subassembly's model.
   */
  public void setModelName(final String value) {
    m_propList.set("_subassemblyName", value);
  }

  /**
   * Checks if this model's configuration item tree has been loaded.
   * 
   * @return the loaded flag.
   */
  public boolean isModelLoaded() {
    return modelLoaded;
  }

  /**
   * Sets the flag indicating whether this model's item tree has been
   * loaded.
   * 
   * @param flag the flag value
   */
  public void setLoaded(boolean flag) {
    modelLoaded = flag;
  }

  /**
   * Gets the underlying Item tree for this SubAssembly.
   * 
   * @return the IItemBean connection model structure.
   */
  public IItemBean getModel() throws ConfiguratorException {
    IItemBean ret = null;
    try {
      final ModelManager modelManager = ModelManager.getModelManager();
      IModelBean model = null;
      // Models are looked up by catalog organization code and model name.
      model = modelManager.getModel(catalogOrganizationCode, this.getModelName());
      ret = model;

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return ret;
  }

  public void print() {
  }

  public Object clone() {
    SubAssembly clone = (SubAssembly) super.clone();

    // Copy the property list and the rules.
    clone.setProperties((ConfigProperties) ((ConfigProperties) getProperties()).clone());
    clone.addRules(getRulesList());

    return clone;
  }

}
