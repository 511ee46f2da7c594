package com.selnolia.api.apps.configurator;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;
import java.util.Stack;

/**
 * Walks the model tree structure from the specified node and handles
 * events from the walker
 */
public class WalkModel
{
	private static final YFCLogCategory log = YFCLogCategory.instance(WalkModel.class);
    
   /**
    * Stack collection of items
    */
   protected Stack m_itemStack = new Stack();
  
   /**
    * Root item
    */
   private IItemBean m_rootItem = null;
  
   /**
    * Current total indent
    */
   private int m_totalDepth = 0;
  
   /**
    * Current node in the tree
    */
   private int m_currentNode = 0;

   /**
    * Parent node
    */
   private int m_parentNode = 0;

   /**
    * Returned by doWalk when there is no root item
    */
   public final static int errorBadItem = -1;
  
   /**
    * Do nothing and continue walking
    */
   public final static int actionContinue = 0;

   /**
    * Do not walk this tree but continue others
    */
   public final static int actionSkipChildren = 1;
  
   /**
    * Stop all further walking and return
    */
   public final static int actionStop = 2;
  
   /**
    * Construct this object with no root
    */
   public WalkModel() {}
  
   /**
    * Construct this object with the specified root
    */
   public WalkModel(IItemBean root) {m_rootItem = root;}
  
   /**
    * Set the root of the tree structure
    */
   public void setRoot(IItemBean item) {m_rootItem = item; }

   /**
    * Returns the current item stack
    */
   public String[] getItemStack()
   {
      // Names are taken from the bottom of the stack up, so index 0 is the root and the last entry
      // is the current item.
      String[] ret = new String[m_itemStack.size()];

      for (int i = 0; i < m_itemStack.size(); i++)
      {
	 // Assumes every stacked item is an IPresItemBean; any other item type would throw
	 // ClassCastException.
	 IPresItemBean ib = (IPresItemBean)m_itemStack.get(i);
	 ret[i] = ib.getName(); 
      }
      return ret;
   }

   /**
    * Returns the current root item
    */
   public IItemBean getRoot() { return m_rootItem; }
  
   /**
    * Returns the parent of the currently processed item.  If this is the
    * root element, then the root is returned again
    */
   public IItemBean getParent()
   {
      // The parent is the second element from the top; with one item or none on the stack, the
      // root is returned.
      if (m_itemStack.size() > 1)  return (IItemBean) m_itemStack.get(m_itemStack.size() - 2);
      return m_rootItem;
   }

   /**
    * Return the parent node identifier
    */
   public int getParentNodeNumber() { return m_parentNode; }

   /**
    * Return the current item in traversal
    */
   public IItemBean getCurrentItem()
   {
      // Falls back to the root when no walk is in progress.
      if (m_itemStack.size() > 0) return (IItemBean) m_itemStack.get(m_itemStack.size() - 1);
      return m_rootItem;
   }

   /**
    * Returns the current depth of the walker, not including the 
    * root element
    */
   public final int getModelDepth() { return m_totalDepth; }
  
   /**
    * Current node number in the tree
    */
   public final int getNodeNumber() { return m_currentNode; }

   /**
    * Return the current path of names being traversed
    */
   public final String getCurrentPath()
   {
      StringBuffer assembledPath = new StringBuffer();
      String ret = null;
      
      // Joins the names with "."; a stack of model "A" and option class "B" gives "A.B".
      for (int i = 0; i < m_itemStack.size(); i++)
      {
	 IItemBean item = (IItemBean) m_itemStack.get(i);
	 if (i > 0) assembledPath.append(".");
	 assembledPath.append(item.getName());
      }
    
      ret = assembledPath.toString();
      assembledPath = null;
      return ret;
   }
  
   /**
    * Begins the tree walk
    *
    * @throws ConfiguratorException if things go wrong
    */
   public int doWalk() throws ConfiguratorException
   {
      // Node counters start at -1 so the root, numbered first, gets node 0.
      int ret = actionContinue;

      // Reset everything
      m_parentNode = -1; // start from -1 instead of 0
      m_currentNode = -1; //-1
      m_itemStack.clear(); 

      // Returns without calling onFinishTraversal when no root is set.
      if (m_rootItem == null) return errorBadItem;

      // Determine if we need to start doing options or not
      if ((ret = onStartTraversal(m_rootItem)) == actionContinue) 
	 ret = doWalk(m_rootItem, 0);

      // Runs after any result except a missing root, including a stop or skip returned by
      // onStartTraversal.
      onFinishTraversal();
      return ret;
   }

   /**
    * Called just before starting to walk the tree.
    *
    * @param item Item at the root of the tree structure
    *
    * @return return a code that indicates what to do
    */
   public int onStartTraversal(IItemBean item) throws ConfiguratorException
   {
      return actionContinue;
   }

   /**
    * Called just after completing the tree walk
    */
   public void onFinishTraversal() throws ConfiguratorException
   {}

   /**
    * Called when a new item is found
    *
    * @param item Item found whilst walking the tree
    *
    * @return return a code that indicates what to do
    */
   public int onItemEntry(IItemBean item) throws ConfiguratorException
   {
      return actionContinue;
   }
  
   /**
    * Called when an item exit is found
    * 
    * @param item Item that was had just been exited
    *
    * @return return a code that indicates what to do
    */
   public int onItemExit(IItemBean item) throws ConfiguratorException { return actionContinue; }
  
   /**
    * Called when the walker encounters a model object
    *
    * @param model Model
    *
    * @return return a code that indicates what to do
    */
   public int onModel(IModelBean model) throws ConfiguratorException { return actionContinue; }
  
   /**
    * Called when the walker encounters an option class
    *
    * @param oc Option class
    *
    * @return return a code that indicates what to do
    */
   public int onOptionClass(IOptionClassBean oc) throws ConfiguratorException { return actionContinue;}
  
   /**
    * Called when the walker encounters an option item
    *
    * @param oi Option item
    *
    * @return return a code that indicates what to do
    */
   public int onOptionItem(IOptionItemBean oi) throws ConfiguratorException { return actionContinue; }

   /**
    * Called when the walker encounters an item sub assembly
    *
    * @param s Subassembly item
    *
    * @return return a code that indicates what to do
    */
   public int onSubassembly(ISubAssembly s) throws ConfiguratorException { return actionContinue; }

   /**
    * Walks the tree starting at item and increments the depth if a child is found.
    */
   private int doWalk(IItemBean item, int totalDepth) throws ConfiguratorException
   {
      // The parent node is saved so it can be restored once this item's children have been walked
      // and siblings get the right parent.
      int ret = actionContinue;
      int savedParent = m_parentNode;

      // Push a new node
      m_currentNode = m_currentNode + 1; // ++
      m_itemStack.push(item);
      m_totalDepth = totalDepth;
    
      // Process this item; item types: 0 model, 1 option class, 2 option item, 3 subassembly
      if ((ret = onItemEntry(item)) == actionContinue) 
      {
	 // Type codes: 0 model, 1 option class, 2 option item, 3 subassembly. The type callback runs
	 // only when onItemEntry returned actionContinue.
	 if (item.getType() == IPresItemBean.MODEL)
	 {
	    IModelBean model = (IModelBean) item;
	    ret = onModel(model);
	 }
	 else if (item.getType() == IPresItemBean.OPTION_CLASS)
	 {
	    IOptionClassBean oc = (IOptionClassBean) item;
	    ret = onOptionClass(oc);
	 }
	 else if (item.getType() == IPresItemBean.OPTION_ITEM)
	 {
	    IOptionItemBean oi = (IOptionItemBean) item;
	    ret = onOptionItem(oi);
	 }
	 else if (item.getType() == IPresItemBean.SUBASSEMBLY)
	 {
	 	ISubAssembly subAssembly = (ISubAssembly) item;
	 	ret = onSubassembly(subAssembly);
	 }

	 // Continue processing items
	 m_parentNode = m_currentNode;
    
	 // A stop returns here without calling onItemExit; the item is popped first.
	 if (ret == actionStop) { m_itemStack.pop(); m_parentNode = savedParent; return ret; }  // Stops everything
      
	 if (ret == actionContinue)
	 {
	    if (item.getType() == IPresItemBean.MODEL)
	    {
	       IModelBean model = (IModelBean) item;
	       Iterator childIterator = model.getIterator();
	       while (childIterator.hasNext())
	       {
	       	  IItemBean child = (IItemBean)childIterator.next();
	       	  // The result of a child walk is ignored, so a stop returned deep in the tree only
	       	  // ends that child's own subtree; siblings are still walked.
	       	  doWalk(child, totalDepth + 1);
	       }
	    }
	    else if (item.getType() == IPresItemBean.OPTION_CLASS)
	    {
	    		IOptionClassBean optionClass = (IOptionClassBean) item;
	    		Iterator childIterator = optionClass.getIterator();
	    		while (childIterator.hasNext())
	    		{
	    			IItemBean child = (IItemBean)childIterator.next();
	    			doWalk(child, totalDepth + 1);
	    		}
	    }
      	else if (item.getType() == IPresItemBean.SUBASSEMBLY)
      	{
	    	ISubAssembly subAssembly = (ISubAssembly) item;
	    	IItemBean child = null;
	        try {
         	       // A subassembly whose model cannot be loaded is logged and skipped so the rest
         	       // of the tree is still walked.
         	       child = subAssembly.getModel();
	    	}
	    	catch (ConfiguratorException ce) {
	    		log.error("subassembly could not be loaded", ce);
	    	}
	    	if (child != null) {
	    		doWalk(child, totalDepth + 1);
	    	}
      

	    }
	    // Restores the depth and parent that the recursive calls overwrote.
	    m_parentNode = savedParent;
	    m_totalDepth = totalDepth;    
	 }	 
    
	 m_parentNode = savedParent;
	 onItemExit(item);
      }
      else if (ret == actionSkipChildren) {
	 onItemExit(item);
      }
    
      // There are no children or we need to walk in another direction, pop
      m_itemStack.pop();
      // Option items of type 2 have no children and finish here after their callbacks.
      return ret;
	
   }
}
