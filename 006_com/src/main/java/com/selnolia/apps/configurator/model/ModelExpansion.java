/*
 * Picks an item of the configuration model at a given quantity when the rules engine runs this
 * action. perform hands the stored item name and integer quantity to performExpansion.
 * performExpansion resolves the name against the model or the current object. It checks that the
 * item is entitled and in date on the configuration date kept in the state, and clears any
 * conflicting pick in a single-select option class. It then calls setPick, and either removes the
 * item's state entries (quantity 0) or adds the item's properties to the state. Min and max are
 * stored and returned, but nothing here reads them.
 */
package com.selnolia.apps.configurator.model;

import com.selnolia.api.apps.configurator.IConfigState;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.appservices.rulesEngine.IAction;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ModelExpansion implements IAction
{
    private static final YFCLogCategory log = YFCLogCategory.instance(ModelExpansion.class);

    protected double m_min = 0.0;
    protected double m_max = 0.0;
    /**
     * The quantity as text, either the formula given to the first constructor or the number given
     * to the second; it is used only for logging here.
     */
    protected String m_quantity = null;
    /**
     * The whole-number quantity that perform passes to performExpansion.
     */
    protected int    m_qty      = 0;
    protected String m_item     = null;

    /**
     * Stores the quantity only as formula text; m_qty keeps its default.
     */
    public ModelExpansion(double min,double max, String qtyFormula, String item)
    {
        m_min = min;
        m_max = max;
        m_quantity = qtyFormula;
        m_item = item;
    }
    
    public ModelExpansion(double min,double max, double qty,  String item)
    {
        m_min = min;
        m_max = max;
        // Math.floor rounds down, so 2.7 gives 2 while m_quantity keeps "2.7", and -0.5 gives -1.
        m_qty = (int) Math.floor(qty);
        m_quantity = "" + qty;
        m_item = item;
    }
	public void printData() {}
	
	public String getItem(){ return m_item; }
	public double getMinValue(){ return m_min; }
	public double getMaxValue(){ return m_max; }
	public String getQuantity(){ return m_quantity; }
	
    /**
     * Resolves itemName, checks the item's entitlement and date window, and sorts out a
     * conflicting selection in the parent option class. It then picks the item at qty through
     * setPick and adds its properties to the state, or removes its entries when qty is 0. Any
     * exception is passed back to the caller.
     */
    public void performExpansion(IConfigState state, int qty, String itemName) throws Exception
    {
        IItemBean item = null;
        IItemBean currentObject = (IItemBean) state.getCurrentObject();
        // The configuration date is read as a Long from the "model" entry's property; a missing
        // entry or a value of another type throws here.
        long m_time = (Long) state.getStateEntry("model", "_configurationDate").getProperty().getValue();
        boolean skipAssignment = false;
        
        // "*." is replaced by the model name, so "*.cpu" in a model named "PC" becomes "PC.cpu". A
        // name of exactly "." means the current object. ".fan" is appended to the current object's
        // full name. Any other name is looked up as it stands.
        if ( itemName.startsWith("*.") )
        {
            item = state.getModel().getObject( state.getModel().getName()+"."+itemName.substring(2) );
        }
        else if (itemName.startsWith("."))
        {
            if (itemName.equals("."))
            {
                item = currentObject; 
            }
            else
            {
                item = state.getModel().getObject(currentObject.getFullName() + itemName);
            }
        }
        else
        {
            item = state.getModel().getObject(itemName);
        }
        
        // A start or end date of zero or less leaves that side open; both bounds are inclusive
        // against the configuration date.
        if(item != null && item.getEntitlement() && (item.getStartDate() <= 0 || m_time >= item.getStartDate())
                && (item.getEndDate() <= 0 || m_time <= item.getEndDate()))
        {
            
            // The conflict check runs only when the item's parent is an option class.
            IItemBean parentItem = state.getModel().getParentObject( item.getId() );
            // type 1 is an option class
            if( parentItem != null && parentItem.getType() == IPresItemBean.OPTION_CLASS)
            {
                IOptionClassBean ocb = ( IOptionClassBean )parentItem;
                // Only single-select classes that already have a selection can conflict.
                if( ocb.getIsSingleSelect() && ocb.getSelectedChildren() > 0 )
                {
                    IItemBean child = ocb.getSelectedChild();
                    // there's a different option already selected
                    if( child != null && child.getId() != item.getId() )
                    {

                        // Drops entries whose path equals the old child's full name exactly;
                        // entries below that path stay. The loop walks backward so each removal
                        // does not shift the indices still to visit.
                        ArrayList properties = state.getProperties();
                        String oiPath = child.getFullName();
                        for( int i=properties.size()-1; i>=0;i--)
                        {
                            IStateEntry se = (IStateEntry)properties.get(i);
                            if( se.getPath().equals(oiPath) )
                            {
                                properties.remove(i);
                            }
                        }
                        // The displaced child is marked removed at quantity 0. If a user rather
                        // than a rule picked it, the option class is flagged as overridden.
                        child.setIsPickRemoved( true );
                        child.setQuantity(0);
                        // what if it's a pick from the user ?
                        if( !child.getIsRulePick() )
                        {
                            ocb.setIsOverridden( true );
                            if (state.getLog() != null)
                                state.log("          overriding users selection of '" + child.getFullName() + "' with item '" + m_item +"'");
                        }
                    }
                    else if (child != null && child.getId() == item.getId())
                    {
                        // the quantity is exactly the same and hence the expansion 
                        // need not to be run again.
                        
                        if (qty == child.getQuantity())
                        {
                            // Same item at the same quantity: setPick and the property updates are
                            // skipped.
                            skipAssignment = true;
                            
                        }
                        else
                        {
                            ocb.setIsOverridden( true );
                            if (state.getLog() != null)
                                state.log("          overriding users selection of item '" + m_item +"' with a different qty");            
                        }
                    }
                    
                }
            }
            // The same three name forms as above are resolved again, this time through setPick,
            // which returns the item it picked.
            if(!skipAssignment)
            {
                if ( itemName.startsWith("*.") )
                {
                    item = state.getModel().setPick( state.getModel().getName()+"."+itemName.substring(2),qty,state);
                }
                else if (itemName.startsWith("."))
                {
                    if (itemName.equals("."))
                    {
                        item = state.getModel().setPick( currentObject.getFullName(),qty, state); 
                    }
                    else
                    {
                        item = state.getModel().setPick(currentObject.getFullName() + itemName,qty,state);
                    }
                }
                else
                {
                    item = state.getModel().setPick( itemName,qty, state);
                }
                if (item != null)
                {
                    IPropertyList props = item.getProperties();
                    Set keys = props.keySet();
                    Iterator i = keys.iterator();
                    IProperty val = null;
                    double amount = 0;

                    if (qty == 0)
                    {
                        // Loops over a snapshot of the state's entries, so that removals through
                        // state.remove cannot shift the indices being walked.
                        ArrayList properties = new ArrayList(state.getProperties());
                        for (int index = (properties.size() - 1); ((properties != null) && (properties.size() > 0) && (index >= 0)); --index)
                        {
                            IStateEntry se = (IStateEntry) properties.get(index);

                            String path = item.getFullName();

                            // Matches the item's own path and everything below it: for "PC.cpu" it
                            // matches "PC.cpu" and "PC.cpu.fan", but not "PC.cpux".
                            if (se.getPath().equals(path) || se.getPath().startsWith(path + "."))
                            {
                                String fullPropName = se.getPath() + "." + se.getName();

                                if (state.getLog() != null)
                                    state.log("          removing '" + fullPropName + "' from pool");
                                state.remove(fullPropName);
                            }
                        }
                        if (state.getLog() != null)
                            state.log("          item '" + m_item +"' -> '"+item.getFullName()+"' unselected");
                    }
                    else
                    {
                        // Flags the pick as made by a rule, the flag the conflict check above
                        // reads to decide whether a user's choice was overridden.
                        item.setIsRulePick( true );

                        // For example, a ratio of 0.5 and qty 3 give 1.5, which the int cast below
                        // turns into 1 when a property is added.
                        amount = item.getRatio() * qty;
                        while (i.hasNext())
                        {
                            IProperty prop = props.get((String) i.next());
                            IStateEntry se = null;

                            if ((se = state.getStateEntry(item.getFullName(), prop.getName())) != null)
                            {
                                // An existing entry is compared by reference and only has its
                                // property replaced; its amount is not recomputed.
                                if (se.getProperty() != prop)
                                {
                                    se.setProperty(prop);
                                }
                            }
                            else
                            {
                                state.add(item.getFullName(), prop, (int) amount);
                            }
                        }
                        if (state.getLog() != null)
                            state.log("          item '" + m_item +"' -> '"+item.getFullName()+"' selected");
                    }
                }
                else if (state.getLog() != null)
                    state.log("          couldn't find '" + m_item + "'");
            }
        }
        else
        {
            if (state.getLog() != null)
                state.log("          couldn't find '" + m_item + "'");
        }
    }
  
    /**
     * Runs the expansion with m_qty and m_item. Exceptions, including a failed cast to
     * IConfigState, are logged and not rethrown, so the rule run goes on.
     */
    public void perform(IState currentState)
    {
        try
        {
            IConfigState state = (IConfigState) currentState;
            if (log.isVerboseEnabled())
                log.verbose("PICK: "+ m_min + " " + m_max + " " + m_quantity + " " + m_item);
            if (currentState.getLog() != null)
                currentState.log("          expansion picking '" + m_item + "' qty=" + m_quantity);
            performExpansion((IConfigState)currentState, m_qty, m_item);
        }
        catch (Exception e)
        {
            log.error("model expansion error", e);
        }
    }

    public boolean getIsError ()
    {
        return false;
    }

}
