package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Traverses the model and resets the following:
 *
 * - fullname
 * - id
 * - quantity, constraint and rule pick flags
 * - start and end dates, bounded by the parent
 * - price
 * - _amEntitled
 * - tabLevel
 * - the ratio
 * - UEV values if not already defined
 *
 */
public class FixNames
    extends WalkModel {

    private static final YFCLogCategory log = YFCLogCategory.instance(FixNames.class);
    /**
     * Set by onOptionClass and read by the option items visited after it; it stays set for the
     * rest of the walk once set.
     */
    protected boolean m_isUev = false;

    /**
     * Constructor that takes the root of the model
     *
     * @param root The first item element of the model
     *
    **/
    public FixNames(IItemBean root) {
        super(root);
    }

    /**
     * Does nothing
     *
    **/
    public void onFinishTraversal() {
    }

    /**
     * Gets called when an option item was hit.  This clears the pick removed flag and
     * initializes the UEV values
     *
     * @param oib option item bean to adjust
     *
    **/
    public int onOptionItem(IOptionItemBean oib) {
        // The flag is cleared for every option item, whether or not UEV handling is on.
        oib.setIsPickRemoved(false);
        if (m_isUev) {
            try {
                String assign = oib.getStringProperty("UI: UEV ASSIGNMENT PROPERTY");
                String suppressInitStr = oib.getStringProperty("UI: UEV SUPPRESS INITIALIZATION");
                String val;
                boolean useDefaultValue = false;
                boolean suppressInit = false;
                IProperty assignmentProperty;
                if (suppressInitStr != null) {
                    // Only "yes" or "true", in any case, suppresses initialization; other values
                    // leave it off.
                    if (suppressInitStr.equalsIgnoreCase("yes") || suppressInitStr.equalsIgnoreCase("true")) {
                        suppressInit = true;
                    }
                }
                if (assign != null && oib.getProperties().exist(assign)) {
                    assignmentProperty = oib.getProperties().get(assign);
                    // property types: 0 string, 1 numeric, 3 integer, 6 date
                    if (assignmentProperty.getType() == 1) {
                        Double v = oib.getNumericProperty(assign);
                        // For UEV type 3 a numeric value is truncated to an int, so 2.9 becomes
                        // "2".
                        if (oib.getUEVType() == 3) {
                            val = Integer.toString((int)v.doubleValue());
                        } else {
                            val = v.toString();
                        }
                    } else if (assignmentProperty.getType() == 0) {
                        val = oib.getStringProperty(assign);
                    } else if (assignmentProperty.getType() == 3) {
                        Integer v = oib.getIntegerProperty(assign);
                        val = v.toString();
                    } else if (assignmentProperty.getType() == 6) {
                        Long v = oib.getDateProperty(assign);
                        val = v.toString();
                    } else {
                        val = null;
                    }
                    if (val != null) {
                        oib.setUEVSelection(val);
                        // A value taken from the assignment property skips the default
                        // initialization below.
                        useDefaultValue = true;
                    }
                }
                if (!useDefaultValue) {
                    switch (oib.getUEVType()) {
                        case 0:
                            if (!oib.getProperties().exist("UI: UEV STRING VALUE") && !suppressInit) {
                                oib.set("UI: UEV STRING VALUE", "");
                            }
                            break;

                        case 1:
                            if (!oib.getProperties().exist("UI: UEV NUMERIC VALUE") && !suppressInit) {
                                oib.set("UI: UEV NUMERIC VALUE", 0.0);
                            }
                            break;

                        case 3:
                            // The integer value is derived from an existing numeric value even
                            // when initialization is suppressed; the default 0 is used only when
                            // it is not suppressed.
                            if (!oib.getProperties().exist("UI: UEV INTEGER VALUE")) {
                                if (oib.getProperties().exist("UI: UEV NUMERIC VALUE")) {
                                    IProperty propVal = oib.getProperties().get("UI: UEV NUMERIC VALUE");
                                    // Assumes the numeric property holds a Double; any other value
                                    // throws ClassCastException, which the catch below logs.
                                    Double d = (Double)(propVal.getValue());
                                    int v = (int)d.doubleValue();
                                    oib.set("UI: UEV INTEGER VALUE", v);
                                } else if (!suppressInit) {
                                    oib.set("UI: UEV INTEGER VALUE", 0);
                                }
                            }
                            break;
                        case 6:
                            if (!oib.getProperties().exist("UI: UEV DATE VALUE") && !suppressInit) {
                                oib.setDate("UI: UEV DATE VALUE", new Long(0));
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                log.error("error fixing names", e);
            }
        }

        return(0);
    }

    /**
     * Gets called when an option class was hit.  This resets the overridden and rendered
     * flags and turns on the UEV handling for the option items
     *
     * @param ocb option class bean to adjust
     *
    **/
    public int onOptionClass(IOptionClassBean ocb) {

        String behavior = OptionClassControls.getControlBehavior(ocb.getCatalogOrgCode(), ocb.getControlName());

        ocb.setIsOverridden(false);
        ocb.setIsRendered(false);

        // Both branches set the flag, so UEV handling is on for every option class whatever its
        // control behavior.
        if (behavior != null && behavior.indexOf("entry") >= 0) {
            m_isUev = true;
        } else {
            m_isUev = true;
        }

        return (0);
    }

    /**
     * Resets the full name, id, flags, dates, price, entitlement, tab level and ratio of the item
     *
     * @param item
    **/
    public int onItemEntry(IItemBean item) {

        String fullName = getCurrentPath();
        IItemBean parent = null;

        // modify the fullname
        if (item.getProperties().exist("_fullName")) {
            // The property is removed before being set again, so the value goes back in with the
            // new full name.
            item.getProperties().remove("_fullName");
            item.set("_fullName", fullName);
        } else {
            item.setFullName(fullName);
        }

        item.set("UI: READONLY", "false");

        item.getLeadTime();
        // The id is the walk's node number, so ids follow traversal order.
        item.setId(getNodeNumber());
        item.setQuantity(0);
        item.setIsConstrained(false);
        item.setConstraintType(0);
        item.setIsRulePick(false);
        item.getIsViewable();

        // copy down the start and end dates from the parent (IF the item is within the bounds)
        if ((parent = getParent()) != null) {
            long parentStart = parent.getStartDate();
            long parentEnd = parent.getEndDate();

            long itemStart = item.getStartDate();
            long itemEnd = item.getEndDate();

            // test to see if the item is within the bounds.  If it is not then
            // we set the bounds to the furthest point to not influence the results the
            // parent model
            if (parentEnd < itemStart) {
                itemStart = itemEnd = parentEnd;
            } else if (parentStart > itemEnd) {
                itemStart = itemEnd = parentStart;
            } else if (parentStart > itemStart || parentEnd < itemEnd) {
                // within the bounds, adjust according to parent
                // but guard against a negative result
                if (! ((itemStart <= parentStart) && (itemEnd >= parentEnd))) {
                    if (itemEnd > parentEnd) {
                        itemEnd = parentEnd;
                    }
                    if (itemStart < parentStart) {
                        itemStart = parentStart;
                    }
                } else {
                    itemStart = parentStart;
                    itemEnd = parentEnd;
                }
            } else {
                // leave the dates alone, because they are within the
                // bounds of the parent item
            }

            // The old date properties are removed before the setters write the adjusted dates.
            item.getProperties().remove("_startDate");
            item.getProperties().remove("_endDate");
            item.setStartDate(itemStart);
            item.setEndDate(itemEnd);
        }


        if (!item.getProperties().exist("UI: PRICE")) {
            item.setPrice(0.0);
        }

        if (!item.getProperties().exist("_amEntitled")) {
            item.setEntitlement(true);
        }

        if (!item.getProperties().exist("_tabLevel")) {
            item.setTabLevel(getModelDepth());
        } else {
            item.getProperties().remove("_tabLevel");
            item.set("_tabLevel", getModelDepth());
        }

        // calculate the ratio on this thing
        try {
            double newRatio = 0.0;
            if (getParent() == null) {
                newRatio = 1.0;
            } else {
                newRatio = getParent().getRatio();
            }
            // Ratios multiply down the tree; a parent ratio of 2 and a raw ratio of 3 give 6. The
            // root starts from 1.0.
            newRatio *= item.getRawRatio();
            item.getProperties().remove("ratio");
            item.setRatio(newRatio);
        } catch (Exception e) {
            log.error("error fixing names", e);
        }
        if (log.isVerboseEnabled()) {
            log.verbose( "FixNames- ratio: " + fullName + " r=" + item.getRatio() + " rr=" + item.getRawRatio());
        }

        return (0);
    }

    /**
     * Does nothing
     *
     * @param item
     *
    **/
    public int onItemExit(IItemBean item) {
        return(0);
    }

    /**
     * Resets the pick lists, sequence and read only flag of the model and sets the
     * default JSP file name if none is defined
     *
     * @param model
    **/
    public int onModel(IModelBean model) {
        ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
        try {
            IListType pickItems = (IListType)OMWrapper.getObject(com.selnolia.api.appservices.rulesEngine.IListType.class);

            // Both pick lists are replaced with new empty lists on every walk, so earlier picks
            // are dropped.
            pickItems.setListName("_pickItems");
            pickItems.setListValue("");
            model.set("_pickItems", pickItems);


            IListType picks = null;
            picks = (IListType)OMWrapper.getObject(com.selnolia.api.appservices.rulesEngine.IListType.class);
            picks.setListName("_picks");
            picks.setListValue("");
            model.set("_picks", picks);
            model.set("_sequence", 0.0);
            model.set("UI: MODEL READONLY", "false");
            if (!model.getProperties().exist("UI: JSP FILENAME")) {
                // The default template is set only when the model does not already name one.
                String val = ConfiguratorContext.getProperty("C3_Configurator.configuratorDefaultTemplate");
                model.set("UI: JSP FILENAME", val);
            }
            
        } catch (ObjMgrException ex) {
            log.error("error fixing names", ex);
        }

        return(0);

    }

}
