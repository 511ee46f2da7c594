package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.apps.configurator.main.ConstraintTable;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;

/**
 * Prepares the data structures used for physically enforcing
 * constraints.  It is used just after the model has been loaded
 * from the model factory.  The usual practice after a model is loaded
 * is to do a walk of the tree, starting at the top.  These structures
 * are typically initialized as the nodes of the tree are explored.
 * <p>
 * The reason these data structures are created after the model has been
 * loaded is to avoid additional costs in time and space that would be
 * incurred while each item is first being parsed from the model file.
 */
public class LoadConstraintTables extends WalkModel 
{

  private static final YFCLogCategory log =  YFCLogCategory.instance(LoadConstraintTables.class);

  /**
   * This constructor simply records the root of the tree to walk.
   */
  public LoadConstraintTables(IItemBean root) {
    super(root);
  }

  public void onFinishTraversal() {}

  /**
   * For this item, loads a constraint table for each of its table indexes,
   * if the item has none yet. The loaded tables are collected in a list,
   * and then set as the item's constraint tables.
   */
  public int onItemEntry(IItemBean item) 
  {
    // An item that already has tables is left untouched, so a second walk changes nothing.
    if (item.getConstraintTables() == null)
    {

      // create a collecting vector for new loads
      ArrayList constraintTables = new ArrayList();

      int length = item.getConstraintTableCount();
      // One entry is added per index, so list position j matches table index j.
      for (int j=0; j < length; j++)
      {

          ConstraintTable table = null;

          try{
              table = new ConstraintTable((IModelBean) getRoot(), item, j);
          }catch(Exception ce){
              log.error("error loading tables" , ce);
          }

          // A table that failed to build is stored as null to keep the positions aligned, so
          // readers of this list must handle null entries.
          constraintTables.add(table);
      }

      // set the item's constraint tables to be the newly loaded set
      item.setConstraintTables(constraintTables);
    }
    // Returns 0 for every item, so loading never changes how the walk proceeds.
    return 0;

  }

  /**
   * Does nothing.
   */
  public int onItemExit(IItemBean item) {
    return 0;
  }

}
