/*
 * Handles configurator requests that create, copy or remove option items under option-class
 * controls. handleSelnoliaRequest makes two passes over the request parameters: first it creates
 * items for each instantiateControl_ parameter, then it applies the addConfigId, copyConfigId and
 * removeConfigId actions, and finally it calls handleExtensions. Every new item is built by
 * addOptionItem from its parent class's submodel properties. The shared picks map keys each item's
 * id as a string to an Integer quantity, with -2 used when no quantity is given.
 */
package com.selnolia.apps.configurator.controlHandlers;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IControlHandler;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.RequestMapper;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class DynamicInstantiationControlHandler extends StandardControlHandler
   implements IControlHandler {
  
  public void initializeControl(IModelBean model,IOptionClassBean control) {
  } 
  
  public void resetControl(IModelBean model,IOptionClassBean ocb) {
    ocb.getFullName();
    // Index 0 is removed repeatedly, so the loop ends only once the children list is empty.
    while (ocb.getChildren().size() > 0) {
      ocb.removeChild(0);
    }
  }
  
  /**
   * Decodes MIME Base64, which tolerates line breaks, and gunzips the bytes when they start with
   * the gzip magic 0x1f 0x8b. It then reads one serialized object and casts it to String,
   * returning null on any decode, stream or cast failure.
   */
  private static String decodeString(String encoded) {
    try {
      byte[] bytes = java.util.Base64.getMimeDecoder().decode(encoded);
      InputStream in = new ByteArrayInputStream(bytes);
      if (bytes.length >= 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
        in = new GZIPInputStream(in);
      }
      ObjectInputStream ois = new ObjectInputStream(in) {
        // Every class descriptor is rejected, so only values that need no class lookup, such as a
        // serialized String, can be read. Anything else raises InvalidClassException, which the
        // catch below turns into null.
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          throw new InvalidClassException(desc.getName(), "unexpected class in string value");
        }
        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
          throw new InvalidClassException("proxy", "unexpected class in string value");
        }
      };
      try {
        return (String) ois.readObject();
      } finally {
        ois.close();
      }
    } catch (IOException e) {
      return null;
    } catch (ClassNotFoundException e) {
      return null;
    } catch (IllegalArgumentException e) {
      // Thrown by the Base64 decoder on malformed input.
      return null;
    } catch (ClassCastException e) {
      return null;
    }
  }
  
  /**
   * Borrows the submodel from the configurator and returns its description, or null when no model
   * is found for that catalog org code and name.
   */
  private String getItemName(String catalogOrgCode, String modelName) throws ConfiguratorException {
    IConfigurator configurator =(IConfigurator) OMWrapper.getObject(IConfigurator.class);
    IModelBean model = configurator.getModel(catalogOrgCode, modelName);
    if (model != null) {
        String desc = model.getDescription();
        String id = model.getCacheKey();
        // The description and cache key are read before the model is released back under that key.
        configurator.releaseModel(model,id);
        return desc ;
    }
    return null;
  }
  
  /**
   * Creates one item under ocb and inserts it with addObject at position id (callers pass -1 or a
   * parsed request value), then seeds its pick with -2.
   */
  private OptionItemBean addOptionItem(IModelBean configModel,
                                        IOptionClassBean ocb,Map picks, int id) throws ConfiguratorException {
    int size = ocb.getChildren().size();
    OptionItemBean oib = new OptionItemBean();
    String submodelName = ocb.getStringProperty("CONFIG: SUBMODEL NAME"); 
    String submodelReturn = ocb.getStringProperty("CONFIG: SUBMODEL RETURN");
    String submodelDescription = ocb.getStringProperty("CONFIG: SUBMODEL DESCRIPTION");
    String submodelValidate = ocb.getStringProperty("CONFIG: VALIDATE SUBMODEL");
    
    // The name comes from the current child count, so a class with 3 children yields "item4".
    String newItemName = "item"  + (size+1);
    String newItemDesc = getItemName(ocb.getCatalogOrgCode(), submodelName);
    
    // Falls back from the loaded submodel's description to the class's SUBMODEL DESCRIPTION
    // property, then to "".
    if (newItemDesc == null) newItemDesc = submodelDescription == null ? "" : submodelDescription;
    
    oib.setName(newItemName);
    oib.setDescription(newItemDesc);
    oib.set("CONFIG: SUBMODEL NAME",submodelName);
    oib.set("CONFIG: SUBMODEL RETURN",submodelReturn);
    oib.set("UI: IGNORE IN QUOTE","yes");
    // The validate property is copied only when the class defines it.
    if (submodelValidate != null)    oib.set("CONFIG: VALIDATE SUBMODEL",submodelValidate);
    configModel.addObject(ocb,oib,id);
    // The pick key is the item's id as read after addObject.
    picks.put(Integer.toString(oib.getId()), new Integer(-2));
    return oib;
    
    
  }
  
  public void handleSelnoliaRequest(IModelBean model,RequestMapper request,Map picks)  throws ConfiguratorException {
    Enumeration names = request.getParameterNames();
    ModelBean configModel = (ModelBean) model;
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      if (name.startsWith("instantiateControl_") ) {
        String values[] = request.getParameterValues(name);
        // "instantiateControl_42" gives control id "42". A non-numeric suffix throws
        // NumberFormatException out of this method.
        int idx = name.indexOf("_");
        
        String controlIdStr = name.substring(idx+1); 
        
        
        int controlId = Integer.parseInt(controlIdStr);
        int i = 0;
        for (i = 0;i < values.length;i++) {
          String value = values[i];
          // Blank values are skipped; each other value is parsed as the position passed to
          // addObject.
          if (value == null || value.trim().length() <= 0) {
               continue;               
          }
          int itemId = Integer.parseInt(value);
          
          IOptionClassBean ocb = (IOptionClassBean) model.getObject(controlId);
          
          IOptionItemBean oib = addOptionItem(model,ocb,picks,itemId);          
          // The quantity is looked up by the new item's id, so item 57 reads "quantity57". A
          // non-blank value replaces the -2 set by addOptionItem, and a non-numeric one throws
          // NumberFormatException.
          String quantityString = request.getParameter("quantity"+oib.getId());
          if (quantityString != null && !quantityString.trim().equals("")) {
            Integer quantity = new Integer(quantityString);
            picks.put(Integer.toString(oib.getId()), quantity);
          } else {
            picks.put(Integer.toString(oib.getId()), new Integer(-2));
          }
          
        }
      }
    }
    // A fresh enumeration is needed because the first pass consumed it.
    names = request.getParameterNames();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      String value = request.getParameter(name);
      if (name.startsWith("addConfigId") &&  value != null && value.trim().length() > 0 ) {
        // The parameter's value is the id of the control that gets the new item.
        int controlId = Integer.parseInt(value);
        int itemId = Integer.parseInt(value);
        
        IOptionClassBean ocb = (IOptionClassBean) model.getObject(controlId);
        
        int size = ocb.getChildren().size() + 1;
        OptionItemBean oib = addOptionItem(model,ocb,picks,-1);          
      }
      else if(name.startsWith("copyConfigId") && value != null && value.trim().length() > 0) {
        // The value is the id of an existing item. The copy goes under the same parent and takes
        // its nested strings from parameters keyed by that id, so item 12 reads
        // "gzip_string_12._nestedConfiguration".
        IOptionItemBean item = (IOptionItemBean)  model.getObject(value);
        String nestedConfig = request.getParameter("gzip_string_" + item.getId()+ "._nestedConfiguration");
        String nestedProps = request.getParameter("gzip_string_" + item.getId()+ "._nestedProperties");
        IOptionClassBean parent = (IOptionClassBean) model.getParentObject(item.getId());
        OptionItemBean oib = addOptionItem(configModel,parent,picks,-1);          
        if (nestedConfig != null && nestedConfig.trim().length() > 0) {
          // decodeString returns null on failure, so the copy then gets a null nested
          // configuration.
          oib.setNestedConfiguration(decodeString(nestedConfig));
        }
        if (nestedProps != null && nestedProps.trim().length() > 0) {
          oib.setNestedProperties(decodeString(nestedProps));
        }
        picks.put(Integer.toString(oib.getId()), new Integer(-2));
      }
      else if(name.startsWith("removeConfigId") && value != null && value.trim().length() > 0) {
        // Detaches the item from its parent and drops its pick entry.
        IOptionItemBean item = (IOptionItemBean) model.getObject(value);
        IOptionClassBean parent = (IOptionClassBean) model.getParentObject(item.getId());
        parent.removeChild(item);
        picks.remove(Integer.toString(item.getId()));
      }
    }
    // Extensions run only after all built-in parameters have been applied.
    handleExtensions(model,request,picks);
  }
  
}
