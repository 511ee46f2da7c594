package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresMessageBean;
import com.selnolia.api.apps.configurator.IRuleFirer;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IRuleEngine;
import com.selnolia.api.appservices.rulesEngine.IRuleFilter;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.MessageBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.modelloader.RuleProxy;
import com.selnolia.apps.configurator.rules.AbstractConfigRule;
import com.selnolia.apps.configurator.util.SortedRuleArrayList;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Walks the model collecting the constraint tables and the rules,
 * then fires the rules and applies the constraints once the traversal is finished
 */
public class FireRules extends WalkModel implements IRuleFirer {
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(FireRules.class);

	private static final int MAX_FIRES = 100;

	private YTimestamp  m_configurationDate = null;
	private boolean     m_ignoreCustomerEntitlements = false;

	private IState m_state = null;
	private IRuleEngine	m_ruleEngine = null;
	private Map m_picks = null;
	private boolean m_usingXmlPicks = false;
	private ExpandPicks m_pickExpander = null;
	private String	m_firingPhase = null;

	private HashMap m_hints = new HashMap();
	private ArrayList	m_messages = new ArrayList();
	private ArrayList m_tables = new ArrayList();
	private Map m_remainingPicks = null;

	private String m_currency = null;
	private String m_customerId = null;
	private String m_enterpriseCode = null;
	private String m_organizationCode = null;

	private boolean m_hasErrors = false;

	private SortedRuleArrayList	m_rulesList = new SortedRuleArrayList();

	private int m_totalRuleCount = -1;
	private int m_firedRuleCount = -1;

	/**
	 * Rule filter that lets only rules belonging to the current firing phase run; installed around
	 * each runRules call and cleared after it.
	 */
	private class FilterRulePhases implements IRuleFilter {
		private String m_phase = null;
		public FilterRulePhases(String phase) {
			m_phase = phase;
		}

		public boolean isRuleRunnable(IRule aRule) {
			if (aRule instanceof AbstractConfigRule) {
				AbstractConfigRule cr = (AbstractConfigRule) aRule;
				String rulePhase = cr.getFiringPhase();
				if (rulePhase == null || rulePhase.length()<=0) {
					return true;
				}
				// A rule with no firing phase runs in every phase; otherwise the filter phase must
				// appear as a substring of the rule's phase, so phase "A" also matches a rule
				// phase of "AB". Rules that are not AbstractConfigRule instances are never
				// filtered out.
				if (rulePhase.indexOf(m_phase)<0) {
					return false;
				}
			}
			return true;
		}
	}

	// the name of the root model
	private String m_rootName = null;

	/**
	 * Constructor
	 * @param model - Model we are walking
	 */
	public FireRules(
					IModelBean model,
					IState st,
					HashMap handlers,
					Map picks,
					boolean usingXml,
					String currency,
					String customerId,
					String enterpriseCode,
					String organizationCode,
					YTimestamp configurationDate,
                    boolean ignoreCustomerEntitlements) throws ConfiguratorException {
		super(model);

		m_picks = picks;
		m_usingXmlPicks = usingXml;

		m_rootName = model.getName();

		m_ruleEngine = (com.selnolia.api.appservices.rulesEngine.IRuleEngine) OMWrapper.getObjectByName(
                                                                    "com.selnolia.api.appservices."+
                                                                    "rulesEngine.IRuleEngine"
								                                   );
		
		m_ruleEngine.setFunctionHandlers(handlers);
		m_currency = currency;

		m_customerId = customerId;
		m_enterpriseCode = enterpriseCode;
		m_organizationCode = organizationCode;

		m_state = st;

        m_configurationDate        =  configurationDate;
        m_ignoreCustomerEntitlements = ignoreCustomerEntitlements;

		m_pickExpander = new ExpandPicks(model,st,configurationDate);
	}
	/**
	 * Same as the other constructor, but also carries the picks left over from an earlier pass, so
	 * the first firing pass re-applies them through ApplyPicks.
	 */
	public FireRules(
							IModelBean model,
							IState st,
							HashMap handlers,
							Map picks,
							boolean usingXml,
							Map remainingPicks,
							String currency,
							String customerId,
							String enterpriseCode,
							String organizationCode,
                            YTimestamp configurationDate,
                            boolean ignoreCustomerEntitlements) throws ConfiguratorException {
		super(model);

		m_picks = picks;
		m_usingXmlPicks = usingXml;

		m_rootName = model.getName();

		m_ruleEngine = (com.selnolia.api.appservices.rulesEngine.IRuleEngine) OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IRuleEngine");
		m_ruleEngine.setFunctionHandlers(handlers);

		m_state = st;

		m_currency = currency;
		m_customerId = customerId;
		m_enterpriseCode = enterpriseCode;
		m_organizationCode = organizationCode;

		m_configurationDate        =  configurationDate;
        m_ignoreCustomerEntitlements = ignoreCustomerEntitlements;

		m_pickExpander = new ExpandPicks(model,st,configurationDate);

		m_remainingPicks = remainingPicks;
	}

	public void setFiringPhase(String phase) {
		m_firingPhase = phase;
	}

	/*
	 * Executed everytime an item is walked down
	 * @see com.selnolia.api.apps.configurator.WalkModel#onItemEntry(com.selnolia.api.apps.configurator.IItemBean)
	 */
    @SuppressWarnings({"unchecked"})
    public int onItemEntry(IItemBean item) {
        ArrayList tables = item.getConstraintTables();

		int count = 0;
        // An item is active when the configuration date is on or after its start date and its end
        // date is either 0 (open ended) or not before the configuration date.
        if (m_configurationDate.getTime()>=item.getStartDate()
           && (item.getEndDate() == 0 || item.getEndDate()>=m_configurationDate.getTime())
           && tables != null
           && tables.size() >0) {
			// Tables are filtered by their own date range and may be merged into one another
			// before being kept for the constraint pass.
			tables = filterTables(tables);
			if (tables.size()>0) m_tables.addAll(tables);
        }

		//do not walk this item's children (i.e. skip it)
		if(!item.getIsSelected()) 
		{
			// Returning 1 tells the walker not to descend into this unselected item's children;
			// the skip property may also set the flag that makes onItemExit ignore this item's own
			// rules.
			if(isSkipRulePropertyPresent(item)) 
				return 1;
		}
		
		return 0;
	}

	/*
	 * Executed everytime an item is walked up
	 * @see com.selnolia.api.apps.configurator.WalkModel#onItemExit(com.selnolia.api.apps.configurator.IItemBean)
	 */
	@SuppressWarnings({"unchecked"})
	public int onItemExit(IItemBean item) {
		// The flag set in isSkipRulePropertyPresent is consumed here, so only the skipped item's
		// own rules are left out; it must be reset before the next exit.
		if(bSkipRuleFireFlag) 
		{
			bSkipRuleFireFlag = false;
			return 0;
		}
		
		// process only when its not null
		ArrayList itemRules = item.getRulesList();
		if (	 m_configurationDate.getTime()>=item.getStartDate() 
		   && (item.getEndDate() == 0 || item.getEndDate()>=m_configurationDate.getTime())
		   && itemRules != null) {
			//grab all the rules and stick them in a list
			//for processing after the config walk is completed
			//the full name must be set on all rule proxies
			//may have to reset the parent here
			RuleProxy rp = (RuleProxy)itemRules.get(0);
							
			// local copy of the item is different from global copy of the item (can happen in some scenarios)
			if (rp.getCurrentItem() != item)
			{
				Iterator ri = itemRules.iterator();
				while (ri.hasNext()) {
					RuleProxy aRule = (RuleProxy)ri.next();

					//set the parent in case the current parent has changed (aka subConfig)
					aRule.setParentItem(getParent());
					aRule.setCurrentItem(item);
				}
			}

			m_rulesList.addAll(itemRules);
		}

		return 0;
	}

	@SuppressWarnings({"unchecked"})
	public void onFinishTraversal() throws ConfiguratorException {
		ConfigState configState = (ConfigState)m_state;

		IState newState = null;
		long firingStarted=System.currentTimeMillis();
		int index=0;
		int count=0;
		// Working copy: rules that fire are removed from it, so later passes only run rules that
		// have not fired yet.
		ArrayList rulesList = new ArrayList(m_rulesList);
        ConfigProperty cp = new ConfigProperty("_sequence", new Double(count), 1);
        ApplyPicks applyPicks = null;

		boolean repeatFiring = false;

		boolean picksChanged = false;

		m_totalRuleCount = rulesList.size();
		m_firedRuleCount = 0;

		try {
			String repeatFiringString = null;
			// Repeated firing is enabled only when the property is "yes" or "true", ignoring case;
			// a failure while reading it is logged and firing stays single-pass.
			if ((repeatFiringString = m_state.getStringProperty("CONFIG: REPEAT FIRING"))!=null) {
				if (repeatFiringString.equalsIgnoreCase("yes") || repeatFiringString.equalsIgnoreCase("true")) {
					repeatFiring = true;
				}
			}
		} catch (Exception e) {
            LOGGER.error("error firing rules",e);
		}

		//grab the sequence property if it exists
		if (m_state.getStateEntry(m_rootName, "_sequence") == null) {
            m_state.add(m_rootName, cp, 1);
		}
        else {
            cp=(com.selnolia.apps.configurator.model.ConfigProperty)(m_state.getStateEntry(m_rootName, "_sequence").getProperty());
        }

		// first loop through applying picks, running the rules and expanding the picks
		// start with the "_sequence" property at zero and increment for every firing
		// stop when there are no more rules in the list, or when we get an extra pass
		do {
			long start=System.currentTimeMillis();
			count=0;
			picksChanged = false;

            //apply the picks
			if (applyPicks==null || m_remainingPicks!=null && m_remainingPicks.size()>0) {
				applyPicks = new ApplyPicks(m_state,(com.selnolia.api.apps.configurator.IModelBean) this.getRoot(),m_picks,m_usingXmlPicks, m_configurationDate, m_ignoreCustomerEntitlements);

				if (m_remainingPicks != null) {
					applyPicks.setRemainingPicks(m_remainingPicks);
				}

				if (m_state.getLog()!=null) m_state.log("  Applying picks");

				applyPicks.doWalk();

				// Pick changes on pass 0 do not count as a reason to repeat, since no rules have
				// run yet at that point.
				if (index>0) {
					if (m_state.getLog()!=null) m_state.log("  done");
					if (applyPicks.getHasStateChanged()) {
						picksChanged = true;
					}
				}
				m_remainingPicks = applyPicks.getRemainingPicks();
			}

			if (m_state.getLog()!=null) m_state.log("Firing phase ["+ index+ "]:begin");

            //set the sequence property
            cp.setValue(new Double(index));
			//set the RT field
			this.getRoot().set("_sequence",(double)index);

			// set up to run the rules
			if (m_firingPhase!=null && m_firingPhase.trim().length()>0) {
				m_ruleEngine.addFilter(new FilterRulePhases(m_firingPhase.trim()));
			}

			newState = m_ruleEngine.runRules(m_state,rulesList,m_configurationDate);

			// unset the filter
			if (m_firingPhase!=null && m_firingPhase.trim().length()>0) {
				m_ruleEngine.clearFilters();
			}

			if (newState.getIsError()) {
				m_hasErrors = true;
			}
			if (m_state.getLog()!=null) {
				long diff = System.currentTimeMillis() - start;
	    		m_state.log("took "+diff+ "ms.");
			}

			if (m_state.getLog()!=null) m_state.log(" Summary of rules fired during this pass");

			// Walking backwards keeps the indices valid while fired rules are removed. Stopping
			// early on getStopFiring leaves the remaining fired rules in the list and out of the
			// count.
			for (int i = rulesList.size()-1; i >= 0 && !m_state.getStopFiring();i--) {
				IRule aRule = (IRule)rulesList.get(i);
				if (aRule.getHasFired()) {
					if (m_state.getLog()!=null) m_state.log("  rule: " + aRule.getRuleName());
					count++;
					rulesList.remove(i);
				}
			}

			//Apply the constraints
			if (m_state.getLog()!=null) m_state.log("  Applying Constraints");
			applyConstraints(false);
			if (m_state.getLog()!=null) m_state.log("  done");

			if (m_state.getLog()!=null) m_state.log("  Expanding Picks");

			m_pickExpander.doWalk();

			if (m_state.getLog()!=null) m_state.log("  done");
			if (m_pickExpander.getHasStateChanged()) {
				picksChanged = true;
			}

			if (m_state.getLog()!=null) {
				if (picksChanged) {
					m_state.log("Firing phase ["+ index+ "]:end (rules fired=" + count + ") picks were added");
				}
				else {
					m_state.log("Firing phase ["+ index+ "]:end (rules fired=" + count + ")");
				}
			}
			index++;

			//repeat if config evaluates to true and either picks changed or we fired rules
		} while (repeatFiring && (picksChanged || count > 0) && !m_state.getStopFiring() && rulesList.size()>0 && index < MAX_FIRES);

		// Without repeated firing, picks, constraints and pick expansion are still iterated until
		// the state settles, but no rules run again. index carries on from the rule passes, so the
		// MAX_FIRES limit covers both loops together.
		if (!repeatFiring && (picksChanged || count > 0) && !m_state.getStopFiring()) {
			boolean hasStateChanged = false;
			if (m_state.getLog()!=null) m_state.log("Applying picks");
			do {
				if (m_remainingPicks!=null && m_remainingPicks.size()>0) {
					applyPicks = new ApplyPicks(m_state,(com.selnolia.api.apps.configurator.IModelBean) this.getRoot(),m_picks,m_usingXmlPicks,m_configurationDate, 
                                                                                          m_ignoreCustomerEntitlements
                                               );

					if (m_remainingPicks != null) {
						applyPicks.setRemainingPicks(m_remainingPicks);
					}

					if (m_state.getLog()!=null) m_state.log("  Applying picks");

					applyPicks.doWalk();

					if (index>0 && m_state.getLog()!=null) {
						m_state.log("  done");
					}
					m_remainingPicks = applyPicks.getRemainingPicks();
					hasStateChanged  = applyPicks.getHasStateChanged();
				}

				//Apply the constraints
				if (m_state.getLog()!=null) m_state.log("  Applying Constraints");
				applyConstraints(false);
				if (m_state.getLog()!=null) {
					m_state.log("  done");
					m_state.log("  Expanding Picks");
				}

				m_pickExpander.doWalk();
				if (m_state.getLog()!=null) m_state.log("  done");
				if (m_pickExpander.getHasStateChanged()) {
					hasStateChanged = true;
				}
				index++;
			} while (hasStateChanged && index < MAX_FIRES);
			if (m_state.getLog()!=null) m_state.log("done");

		}

		//Apply the constraints
		if (m_state.getLog()!=null) m_state.log("Applying Constraints");
		// The final constraint pass is the only one that may auto-resolve unmet constraints.
		applyConstraints(true);
		if (m_state.getLog()!=null) m_state.log("done");

		//if we have any subconfigurations that need to be configured
		//run the subconfigurator here
		if (applyPicks!=null) {
			// Subconfigurations are handled only if picks were applied at least once, which the
			// first pass always does.
			applyPicks.handleSubConfigurations(configState,m_currency, m_customerId, m_enterpriseCode, m_organizationCode);
		}

		//apply any outstanding messages
		applyMessages();

		// apply all outstanding messages after subconfigurations
		m_pickExpander.applyMessages();

        //set a marker if there are errors in the model that are not propagated to the item due to subconfigs/subcomponenets
	
		if(configState.getModel().getHasErrors())
		{
		    configState.add(configState.getModel().getName(), new ConfigProperty("_errorsInModel", new Integer(1), 1), 1);
		}
		else {
			configState.add(configState.getModel().getName(), new ConfigProperty("_errorsInModel", new Integer(0), 1), 1);
		}

		if (m_state.getLog()!=null) {
			long diff = System.currentTimeMillis() - firingStarted;
			m_state.log("took "+diff+ "ms.");
		}

		// set the total number of rules applied and not applied
		m_firedRuleCount = m_totalRuleCount-rulesList.size();
	}

	public boolean getHasErrors() {
		return m_hasErrors;
	}

	public void applyMessages() {
		Iterator messageReferences = m_messages.iterator();
		IItemBean messageItem = null;
		IModelBean model = (IModelBean)this.getRoot();
		MessageBean msg = null;

		ItemReference ref = null;

		// A reference whose item cannot be found or whose message fails is logged and skipped, so
		// the other messages still apply.
		while (messageReferences.hasNext()) {
			ref = (ItemReference)messageReferences.next();
			try {
				messageItem = model.getObject(ref.getPickName());
				msg = new MessageBean(messageItem,null,ref.getMessageType(),ref.getMessage());

				model.setMessage(msg);

			} catch (Exception ce) {
                LOGGER.error("error firing rules",ce);
			}
		}
	}

	/*
	 * Applies all the matching Tables that this item needs to its choices
	 */
	@SuppressWarnings({"unchecked"})
	void applyConstraints(boolean resolve) throws ConfiguratorException {
		ConstraintTable table = null;

		if (m_tables.size() > 0) {
			boolean resolveConstraints=false;
			String resolveItemName=null;

			// If the state has been set to auto resolve constraints
			//    we need to determine which Item to resolve
			if (resolve) {
				if (m_state.exists("_model.resolveConstraints") && m_state.exists("_model.resolveItemName")) {
					IStateEntry resolveConstraintsEntry = m_state.getStateEntry("_model.resolveConstraints");
					IStateEntry resolveItemNameEntry = m_state.getStateEntry("_model.resolveItemName");
					IProperty prop = resolveConstraintsEntry.getProperty();
					IProperty itemNameProp = resolveItemNameEntry.getProperty();

					String itemName = itemNameProp.getValue().toString();
					// Auto-resolve needs a type-0 property whose value is exactly "yes" or "true"
					// (case-sensitive, unlike the repeat-firing check).
					if (prop != null && prop.getType() == 0
							&& (prop.getValue().toString().equals("yes")
								|| prop.getValue().toString().equals("true")
								)
						&& itemName != null) {

						resolveConstraints=true;
						resolveItemName=itemName;
					}
				}
			}

			// Messages and hints are rebuilt from scratch on every call, so only the results of
			// the last constraint pass survive.
			m_messages.clear();
			m_hints.clear();

			Collection hintReferences = null;
			Iterator refs = null;
			ItemReference ref = null;

			//create the array of pick names - is used for all tables
			ArrayList picks = this.getPicks();

	        for (int i=0;i<m_tables.size();i++) {
				table = (ConstraintTable)m_tables.get(i);
	            int count = 0;
				table.setEvaluationTime(m_configurationDate);
				table.setModel(((com.selnolia.api.apps.configurator.IModelBean) this.getRoot()));
				count = table.perform(picks,m_state);

				// If the constraints have not been satisfied and we are set to autoresolve
				//    then try to resolve
				if (count > 0 && resolveConstraints && table.getMessageType() != IPresMessageBean.SUGGESTION_ACTION) {
					table.resolve(picks,resolveItemName,m_state);
				}

				// handle the Hints
				addHints(table.getHints());

				// handle the Messages
				addMessages(table);
			}

			hintReferences = m_hints.values();
			refs = hintReferences.iterator();
			IItemBean item = null;
			IModelBean model = (com.selnolia.api.apps.configurator.IModelBean) this.getRoot();
			String n ;

			while (refs.hasNext()) {
				ref = (ItemReference) refs.next();
				try {
					n = ref.getPickName();
					item = model.getObject(n);

					if (item != null) {
						item.setIsConstrained(true);
						item.setConstraintType(ref.getMessageType());
						item.setConstraintMessage(ref.getMessage());
						// Message types above 1 mark the item as resolvable. The old property is
						// removed first so the new transient one replaces it.
						if ( ref.getMessageType() > IPresMessageBean.WARNING_ACTION )
						{
							ConfigProperty resolvableProperty = new ConfigProperty("_resolvableConstraint", "yes", 0);
							item.getProperties().remove("_resolvableConstraint");
							resolvableProperty.setTransient();
							item.set(resolvableProperty);
						}
					}
				} catch (Exception ce) {
                    LOGGER.error("error firing rules",ce);
				}
			}
		}
	}

	// takes a set of hints and adds them to the master list of hints
	// checks that there is only one hint per item and that it is the
	// highest rated hint

	private void addHints(ArrayList newHints) {
		if (newHints != null) {
			ItemReference ref = null;
			ItemReference item = null;
	    	for (int i=0; i<newHints.size();i++) {
	    		ref = (ItemReference)newHints.get(i);
	    		item = null;

                                
                        if (ref == null){
                                if (LOGGER.isVerboseEnabled()) {
                                        LOGGER.verbose("The ItemReference is null,  Skipping the step to avoid throwing an exception. Should be reviewed for funtionality");
                                }
                        } 
                        else if ( (item = (ItemReference)m_hints.get(ref.getPickName())) != null) {
	    			// check to see if higher priority constraint
	    			if (ref.getMessageType() > item.getMessageType()) {
	    				m_hints.put(ref.getPickName(),ref);
	    			}
	    		} else {
	    			m_hints.put(ref.getPickName(),ref);
	    		}
	    	}
		}
 	}

	/**
	 * adds the messages created by the given table to the master list
	 */
	private void addMessages(ConstraintTable table) {
		ArrayList newMessages = table.getMessages();
		if (newMessages != null) {
			ItemReference ref = null;
			ItemReference item = null;
	    	for (int i=0; i<newMessages.size();i++) {
	    		ref = (ItemReference)newMessages.get(i);

	    		item = null;
	    		m_messages.add(ref);
	    	}
		}
 	}

	//checks if the pick is valid to be placed in a constraint.  It must not only be viewable, but
	//all of its parents must be viewable
	public boolean isConstraintPick(String itemName) {
		// An item that cannot be found, or any lookup failure, makes the pick unusable. A rule
		// pick is accepted even when it is not viewable.
		boolean ret = true;
		try {
			ConfigState configState = (ConfigState)m_state;
			IModelBean model = configState.getModel();
			IItemBean item = model.getObject(itemName);
			if (item.getIsRulePick()) return true;
			do {
				if (!item.getIsViewable()) ret = false;
				// Id 0 is treated as the root and ends the climb up the parents.
				if (item.getId() == 0) item = null;
				else {
					item = model.getParentObject(item.getId());
				}

			} while (item != null && ret);

		} catch (Exception ce) {
			ret = false;
		}
		return ret;
	}

	@SuppressWarnings({"unchecked"})
	public ArrayList getPicks() {
        ArrayList picks = new ArrayList();
		IListType l = null;
		try {
			//look up state for the pick list property
			IModelBean m = (com.selnolia.api.apps.configurator.IModelBean) this.getRoot();
			l = m.getListProperty("_pickItems");
		} catch (BadTypeException bte) {
            LOGGER.error("error firing rules",bte);
		}
		// When the root has no "_pickItems" list, or reading it fails, the result is an empty
		// list.
		if (l != null) {
			List list = l.getValues();
			picks = new ArrayList(list.size());
			for (int i=0;i<list.size();i++) {
				String aPick = (String)list.get(i);
				if (isConstraintPick(aPick))	picks.add(aPick);
			}
		}
		return picks;
	}
	public int getTotalNumberOfRules(){
		return m_totalRuleCount;
	}

	public int getNumberOfFiredRules(){
		return m_firedRuleCount;
	}

	@SuppressWarnings({"unchecked"})
	public ArrayList getMessages() {
		ConfigState configState = (ConfigState)m_state;
		IModelBean model = configState.getModel();
		return model.getMessages();
	}

	@SuppressWarnings({"unchecked"})
    private ArrayList filterTables(List tables) {
		// put in a rule to filter out any tables that are inactive
		ArrayList filteredList = new ArrayList();
		Iterator iter = tables.iterator();

		while (iter.hasNext()) {
			ConstraintTable table = (ConstraintTable)iter.next();
            // The end date must not be before the configuration date; unlike items, an end date of
            // 0 is not treated here as open ended.
            if (table != null && table.getStartDate()<=m_configurationDate.getTime() && table.getEndDate()>=m_configurationDate.getTime()) {
				// join the table into an already filtered table that can take it,
				// otherwise keep it as a separate table
				boolean found = false;
				// Only tables with more than one domain class are considered for joining; the
				// search runs newest first and stops at the first joinable table.
				if (table.getDomainClasses() > 1) //Optimize
				{
					// Don't search from beginning, later items will more likely match
					//  Search backwards
					for (int i=filteredList.size()-1; i>=0 && !found; i--)
					{
						ConstraintTable existingTable = (ConstraintTable)filteredList.get(i);
						if (existingTable.isJoinable(table))
						{
							existingTable.join(table);
							found = true;
						}
					}
				}	//END Optimize
				if (!found)
				{
					filteredList.add(table);
				}
            }
		}
		return filteredList;
	}
	
	public boolean isSkipRulePropertyPresent(IItemBean item)
	{
		//check for the value of the CONFIG_STOP_CHILD_RULE_FIRE_NOT_INCLUDING_SELF property
		//if its present and has the value as true or yes
		//do not walk down the items children
		//but walk down the item itself.
		//then on the onItemExit change the behavior accordingly
		String property = item.getStringProperty(CONFIG_STOP_CHILD_RULE_FIRE_NOT_INCLUDING_SELF);;
		if(property != null)
		{
			if("true".equalsIgnoreCase(property) || "yes".equalsIgnoreCase(property))
				return true;
		}
		
		//now check for value of the CONFIG_STOP_CHILD_RULE_FIRE_INCLUDING_SELF
		//if its true then skip walking down the children as well as walking/executing the skipped item.
		property = item.getStringProperty(CONFIG_STOP_CHILD_RULE_FIRE_INCLUDING_SELF);
		if(property != null)
		{
			if("true".equalsIgnoreCase(property) || "yes".equalsIgnoreCase(property))
			{
				bSkipRuleFireFlag = true; //needed some information b/w onItemEntry and onItemExit
				return true;
			}
		}
		return false;
	}
	
	private boolean bSkipRuleFireFlag = false;
	/**
	 * Both property names are compared case-insensitively against "true" or "yes" on an unselected
	 * item.
	 */
	public static String CONFIG_STOP_CHILD_RULE_FIRE_INCLUDING_SELF = "CONFIG: ON UNSELECT SKIP CHILD RULE AND CURR RULE FIRING";
	public static String CONFIG_STOP_CHILD_RULE_FIRE_NOT_INCLUDING_SELF = "CONFIG: ON UNSELECT SKIP CHILD RULE FIRE BUT FIRE CURR RULE";

}
