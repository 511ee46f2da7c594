package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.OptionClassControlsHolder;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.main.Tab;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * <p>Gathers all of the picks inside a model into their "summary sections". The
 * summary sections are read from the "UI: SUMMARY SECTIONS" property.</p>
 */
public class GatherPicks extends WalkModel {
    protected ArrayList<Pick> m_picks = null;

    protected TreeMap<String,ArrayList<AbstractItemBean>> m_items =
            new TreeMap<String,ArrayList<AbstractItemBean>>();
    protected ArrayList<String> m_summarySections = new ArrayList<String>();

    protected ArrayList m_tabs = null;
    protected IModelBean m_model = null;
    protected OptionClassControlsHolder m_holder = null;

    private boolean apiFlow = false;

    /**
     * Create a new instance
     *
     * @param model the model.
     * @param tabs the tabs.
     */
    public GatherPicks(IModelBean model, ArrayList tabs) {
        super(model);
        // use the model's summary sections if set, else the tab names; each section starts with an empty list
        String tabNames = model.getStringProperty("UI: SUMMARY SECTIONS");
        m_holder = OptionClassControlsHolder.getInstance();
        m_model = model;
        if (tabNames != null) {
            // Names are split on commas, semicolons, CR and LF, and StringTokenizer skips empty
            // tokens. For example, "Base;;Options,\nExtras" gives three sections. A repeated name
            // is listed twice in m_summarySections but keeps only one, fresh, list in m_items.
            StringTokenizer st = new StringTokenizer(tabNames, ",;\r\n");
            while (st.hasMoreElements()) {
                String tok = st.nextToken();
                m_summarySections.add(tok);
                m_items.put(tok, new ArrayList());
            }
        }
        else {
            // When the property is absent, tabs must not be null, and sections follow the tab
            // order.
            for (int i = 0; i < tabs.size(); i++) {
                Tab aTab = (Tab)tabs.get(i);
                String tok = aTab.getName();
                m_summarySections.add(tok);
                m_items.put(tok, new ArrayList());
            }
        }
        // getTabName searches these tabs later, so they are kept even when the property supplied
        // the section names.
        m_tabs = tabs;
    }

    public void setApiFlow(boolean apiFlow) {
        this.apiFlow = apiFlow;
    }

    /**
     * Get the summary items
     *
     * <p>
     * Return a mapping of all the summary sections to the
     * item beans that go in that section.
     * </p>
     */
    public TreeMap<String,ArrayList<AbstractItemBean>> getSummaryItems() {
        // The TreeMap orders keys by name. Use getSummaryNames for the configured display order.
        return(m_items);
    }

    /**
     * Get the summary summary names
     *
     * <p>
     * This returns the list of section names so that
     * they can be printed in the proper order.
     * </p>
     *
     *
     *
     * @return an ArrayList of section names (<code> List[String]</code>)
     */
    public ArrayList<String> getSummaryNames() {
        return(m_summarySections);
    }

    /**
     * Using the name of the item, find the tab name.
     *
     * @param n The name of the item
     *
     * @return The tab it is under (<code>null</code> if not found)
     */
    public String getTabName(String n) {
        String ret = null;

        // The first tab in list order that claims the item wins, and the loop stops there.
        for (int i = 0; (ret == null) && (i < m_tabs.size()); i++) {
            Tab aTab = (Tab)m_tabs.get(i);

            if (aTab.isTabMember(n))
                ret = aTab.getName();
        }
        return ret;
    }

    /**
     * Add an item
     *
     * @param sect The section name
     * @param item The item to add.
     */
    public void addItem(String sect, IItemBean item) {
        // Check for ignore...
        if (!item.getIgnoreInQuote()) {
            // An item whose section has no list in m_items is silently dropped, which also covers
            // section names the constructor never registered.
            ArrayList<AbstractItemBean> section = m_items.get(sect);
            if (section != null) {
                // Items must be AbstractItemBean instances, or this cast throws
                // ClassCastException.
                section.add((AbstractItemBean)item);
            }
        }
        // ignored items still show when they are dynamic and marked for the summary.
        else {
            if (ConfiguratorUtils.isDynamicItem(m_model, item) &&
                    item.getShowInSummary()) {
                ArrayList<AbstractItemBean> section = m_items.get(sect);
                if (section != null)
                    section.add((AbstractItemBean)item);
            }
        }
    }

    /**
     * Use the ConfiguratorUtils to find if the item is dynamic.
     *
     * @param item The item to look for.
     * @return whether the item is dynamic.
     */
    protected boolean isDynamicItem(IOptionItemBean item) {
        return(ConfiguratorUtils.isDynamicItem(m_model, item));
    }

    /**
     * Finds if the given item is a "pick" (quantity > 0) and adds it to the section list.
     *
     * @param item the item to check for.
     * @return always 0, so the walk continues.
     */
    public int onItemEntry(IItemBean item) {
        AbstractItemBean elem;
        String sect;

        // Items with quantity zero or below are neither summarised nor picked.
        if (item.getQuantity() > 0) {
            elem = (AbstractItemBean)item;

            sect = elem.getStringProperty("UI: SUMMARY SECTIONS");
            // If UI:Summary sections is there use it, else default to the Tab.
            if ((sect == null) || sect.trim().length() == 0)
                sect = getTabName(elem.getFullName());

            // add to section
            if (sect != null) {
                // An item with no section and no owning tab is left out of the summary but can
                // still become a pick below.
                addItem(sect, item);
            }

            // Check for the rule pick...
            if (!item.getIsRulePick()) {

                // Rule picks appear in the summary but never in the pick list.
                String itemPid = item.getFullName();
                String value = null;
                boolean isDynamic = false;

                if (item instanceof IOptionItemBean) {
                    try {
                        IOptionItemBean ib = (IOptionItemBean)item;
                        IItemBean parent = m_model.getParentObject(ib.getId());

                        value = (ib == null) ? null : ib.getUEVSelection();
                        if (isDynamicItem(ib)) {
                            // In the API flow the dynamic pick replaces the plain pick. Outside
                            // it, isDynamic stays false, so the item is also added as a plain pick
                            // below.
                            if(apiFlow) {
                                m_picks.add(Pick.createDynamicItem(null, ib.getFullName(),
                                   item.getQuantity(), value, item.getId(), item.getNestedConfiguration(), item.getNestedProperties()));
                                isDynamic = true;
                            }
                            else {
                                Integer copyId = ib.getIntegerProperty("CONFIG: NESTED CONFIG ID");

                                m_picks.add(Pick.createDynamicItem(parent.getFullName(),
                                                                   ib.getId(),
                                                                   (copyId == null) ? -1 : copyId.intValue(),
                                                                   ib.getName()));
                            }
                        }
                    }
                    catch(ConfiguratorException ex) {
                        // On failure, value may still be null and the item still falls through to
                        // the plain pick.
                        ConfiguratorLogger.error(GatherPicks.class, "couldn't retrieve parent", ex);
                    }
                }
                if(!isDynamic) {
                    m_picks.add(Pick.add(item.getFullName(), item.getQuantity(), value, item.getNestedConfiguration(),
                            item.getNestedProperties()));
                }
            }
        }

        return 0;
    }

    /**
     * Walks the model and collects its picks.
     *
     * <p>
     * The pick list is reset, the model is walked and every pick found
     * is stored. Errors during the walk are logged.
     * </p>
     *
     * @return The picks found.
     */
    public ArrayList<Pick> getPicks() {
        // The pick list is rebuilt on each call. m_items is not cleared, so summary lists grow if
        // the model is walked again.
        m_picks = new ArrayList<Pick>();

        try {
            doWalk();
        }
        catch (ConfiguratorException ex) {
            // A failed walk returns whatever picks were gathered before the error.
            ConfiguratorLogger.error(GatherPicks.class, "Caught exception getting picks", ex);
        }

        return m_picks;
    }
}
