/*
 * Describes one rule: its name, firing phase, trigger flag, start and end dates, classification
 * and priority, plus one BoolFragment condition and its ModelActions. The constants list five
 * phases, onentry, preexpansion, expansion, postexpansion and inference, with codes 0 to 4 in that
 * order. The firing phase itself is kept as the string given to the constructor. printData logs
 * the rule header, the condition if there is one, and then the actions.
 */
package com.selnolia.apps.configurator.model;

import com.pelmevel.yfc.log.YFCLogCategory;

public class ModelRule
{
    private static final YFCLogCategory log = YFCLogCategory.instance(ModelRule.class);
    private static final String ONENTRY_PHASE_STRING = "onentry";
    private static final String PREEXPAND_PHASE_STRING = "preexpansion";
    private static final String EXPAND_PHASE_STRING = "expansion";
    private static final String POSTEXPAND_PHASE_STRING = "postexpansion";
    private static final String INFERENCE_PHASE_STRING = "inference";
    public static final int ONENTRY_PHASE = 0;
    public static final int PREEXPAND_PHASE = 1;
    public static final int EXPAND_PHASE = 2;
    public static final int POSTEXPAND_PHASE = 3;
    public static final int INFERENCE_PHASE = 4;
    private ModelActions actions;
    private BoolFragment boolFragment;
    private String ruleName;
    private String firingPhase;
    private boolean trigger;
    /**
     * Dates default to 0 and are kept as given; this class does not compare them.
     */
    private long m_startDate  = 0;
    private long m_endDate    = 0;
    private long m_priority;
    private String m_classification;

    /**
     * Leaves every field at its default, so actions must be set before printData is called.
     */
    public ModelRule()
    {
    }
    public ModelRule(String name, String phase, boolean trigger, long startDate, long endDate, String classification, long priority)
    {
        this.ruleName = name;
        this.firingPhase = phase;
        this.trigger = trigger;
		m_startDate = startDate;
		m_endDate = endDate;
        this.m_classification = classification;
        this.m_priority = priority;
    }
    public String getFiringPhase()
    {
        return this.firingPhase;
    }
    /**
     * Returns the trigger flag given to the constructor.
     */
    public boolean getFiringOnSuccess()
    {
        return this.trigger;
    }
    public BoolFragment getBoolFragment()
    {
        return this.boolFragment;
    }
    public ModelActions getActions()
    {
        return this.actions;
    }
    public void setActions(ModelActions actions)
    {
        this.actions = actions;
    }
    public long getStartDate()
    {
        return this.m_startDate;
    }
    public long getEndDate()
    {
        return this.m_endDate;
    }
    public String getRuleName()
    {
        return this.ruleName;
    }
    public String getClassification()
    {
        return this.m_classification;
    }
    public long getPriority()
    {
        return this.m_priority;
    }
    /**
     * Replaces any earlier fragment, so a rule holds at most one condition.
     */
    public void addBoolFragment(BoolFragment boolFragment)
    {
        this.boolFragment = boolFragment;
    }

    public void printData()
    {
        if (log.isVerboseEnabled()) log.verbose(" <RULE " + ruleName + " : " + firingPhase + " : " + trigger + ">");
        if( null != boolFragment )
            boolFragment.printData();
        // Unlike the fragment, actions are not checked for null here.
        actions.printData();
        if (log.isVerboseEnabled()) log.verbose("</RULE>");
    }
}
