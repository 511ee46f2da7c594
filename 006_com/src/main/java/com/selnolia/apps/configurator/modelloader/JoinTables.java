package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.apps.configurator.main.ConstraintTable;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;

/**
 * This class serves the function of
 * joining Constraint Tables to avoid repitition.
 */
public class JoinTables extends WalkModel
{

  private static final YFCLogCategory log =  YFCLogCategory.instance(JoinTables.class);

  /**
   * This constructor simply records the root of the tree to walk.
   */
  public JoinTables(IItemBean root)
  {
    super(root);
  }

  /**
   * Nothing is done once the whole tree has been walked.
   */
  public void onFinishTraversal() {}

  /**
   * Returns 0 for every item, so the outcome of joining never changes how the walk proceeds.
   */
  public int onItemEntry(IItemBean item) {

    // If we have already walked this node then
    // simply continue on with our traversal.
    if (item.getConstraintTables() != null)
      return 0;

    // create a collecting vector for new joins
    ArrayList constraintTables = new ArrayList();

    int length = item.getConstraintTableCount();
    for (int j=0; j < length; j++)
    {

      // Indexes that fail this check get no table, so the joined list can end up shorter than the
      // table count.
      if (item.isConstraintTableValid(j))
      {

        boolean found = false;
        ConstraintTable table = null ;

        try{
          table = new ConstraintTable((IModelBean) getRoot(), item, j);
        }catch(Exception ce){
          log.error("error joining tables" , ce);
          continue;
        }

        // only tables spanning more than one domain class are joined
        if (table.getDomainClasses()>1) {

          // go through the vector of collected tables,
          // and see which ones we can join with

          for (int i = constraintTables.size()-1; i >= 0 && !found; i--)
          {
            // see if this table can be joined with another
            ConstraintTable existingTable = (ConstraintTable) constraintTables.get(i);
            // The newest collected tables are tried first, and the first match absorbs the table,
            // so each table is joined at most once.
            if (existingTable.isJoinable(table))
            {
              existingTable.join(table);
              found = true;
            }
          }
        }

        // If was couldn't find a place to put this table, add it
        // into the collecting vector.
        if (!found)
          constraintTables.add(table);
      }
    }

    // set the item's constraint tables to be the new joined set
    item.setConstraintTables(constraintTables);
    return 0;

  }

  /**
   * Nothing is done when leaving an item.
   */
  public int onItemExit(IItemBean item) {
    return 0;
  }

}
