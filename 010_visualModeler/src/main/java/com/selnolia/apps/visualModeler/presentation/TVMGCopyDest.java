/*
 * Represents a model-group tree node offered as a destination for a copy operation, with choices
 * filtered by the kind of item being copied. The parameter constructors read "sourceType" from a
 * parameter string and reject it if it is missing or empty. That type then decides which children
 * the shared ModelGroupTree returns and whether a node is selectable.
 */
package com.selnolia.apps.visualModeler.presentation;

import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.exception.ICCException;
import com.selnolia.apps.visualModeler.util.ModelGroupTree;
import com.selnolia.apps.visualModeler.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

public class TVMGCopyDest extends TreeViewModelGroup {
  /**
   * Type of the item being copied; it drives the child lookup and selectability.
   */
  protected String sourceType;

  public TVMGCopyDest(IBizModelGroup mg, String params) throws ICCException {
    super(mg);
    String type = UtilityFunctions.getValue(params, "sourceType");
    
    if(type == null || type.length()<1){
      UtilityFunctions.constructAndThrowException("Source type not specified for copy operation");
    }
    sourceType = type;
  }
  
  /**
   * Takes only the source type, so getChildren() returns null while m_modelGroup is null.
   */
  public TVMGCopyDest(String params) throws ICCException {
    String type = UtilityFunctions.getValue(params, "sourceType");
    
    if(type == null || type.length()<1){
      UtilityFunctions.constructAndThrowException("Source type not specified for copy operation");
    }
    sourceType = type;
  }

  /**
   * Leaves sourceType null, so setSourceType must be called before getChildren(Long),
   * getSelectable or getTopLevelEntities.
   */
  public TVMGCopyDest(IBizModelGroup mg) throws ICCException {
    super(mg);
  }
  
  public List getTopLevelEntities() throws ICCException 
  {
      ModelGroupTree mgTree = ModelGroupTree.getInstance();

      return mgTree.getTopLevelCopyDestEntities(sourceType);
  }

    /**
     * Returns null, not an empty list, when no model group is attached; otherwise looks up
     * children by the group's id.
     */
    public List getChildren() throws ICCException {
      if(m_modelGroup == null) {
        return null;
      }
      Long id = m_modelGroup.getId();
 
      return getChildren( id );
    }

    public List getChildren(Long key) throws ICCException {
       ModelGroupTree mgTree = ModelGroupTree.getInstance();
       ArrayList alChildren = null;

       // Which children are offered as copy destinations depends on the type being copied
       if(sourceType.equals("MG") || sourceType.equals("Mod") || sourceType.equals("OCSA") || sourceType.equals("OISA")) {
         alChildren = mgTree.getChildMGs(key, sourceType);
       }
       else if (sourceType.equals("OC") || sourceType.equals("OCSARoot") || sourceType.equals("OCSAReference") || sourceType.equals("ModRoot")){
         alChildren = mgTree.getChildMGsModelsAndOCSAs(key, sourceType);
       }
       else {
         // Any other type, including an unrecognised one, falls through to groups plus root items.
         alChildren = mgTree.getChildMGsAndRootItems(key, sourceType);
       }

       // Sorting happens before return, so callers receive ordered entries.
       mgTree.sortTreeViewEntities(alChildren);
       return alChildren;
    }

    /**
     * Every node reports itself openable whatever the source type.
     */
    public int getOpenable() {
       return 1;
    }

    public boolean getSelectable() {
       // Only the four types that list child model groups alone make a node selectable; for
       // example "OC" yields false.
       if(sourceType.equals("MG") || sourceType.equals("Mod") || sourceType.equals("OCSA") || sourceType.equals("OISA")) {
         return true;
       }
       return false;
    }

  public String getSourceType() {
    return sourceType;
  }

  /**
   * Returns the value just stored.
   */
  public String setSourceType(String sourceType) {
    this.sourceType = sourceType;
    return sourceType;
  }
}
