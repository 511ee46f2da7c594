/*
 * Represents one node of a condition tree: an operator string joining an ordered list of child
 * fragments, which may themselves be BoolFragment nodes. getType returns BOOLOP so code walking
 * the tree can tell this node from relational ones. printData logs the operator, then recurses
 * into each child in insertion order. The foreach, bind and everywhere settings are only stored
 * and returned here.
 */
package com.selnolia.apps.configurator.model;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;

public class BoolFragment implements Fragment {

    private static final YFCLogCategory log = YFCLogCategory.instance(BoolFragment.class);
	/**
	 * getFragments hands out this live list, so anything added through it must also be a Fragment
	 * or the cast in printData fails.
	 */
	private ArrayList fragments = new ArrayList(10);
	private String boolop = null;  
	private String m_forEach = null;
	private String m_bind = null;
    private boolean m_everywhere = false;

	
	public BoolFragment() {
	}
	public BoolFragment(String boolop) {
		this.boolop = boolop;		
	}
	public void addFragment(Fragment frag) {
		fragments.add(frag);
	}
	public ArrayList getFragments() {
		return fragments;
	}
	public void setBoolOp(String boolop) {
		this.boolop = boolop;
	}
	public String getOperator() {
		return boolop;
	}
    public void setForeach(String forEach) {
        m_forEach = forEach;
    }
    public void setBind(String bind) {
        m_bind = bind;
    }
    public String getForeach() {
        return m_forEach;
    }
    public boolean getEverywhere() {
        return m_everywhere;
    }
    public void setEverywhere(boolean everywhere) {
        m_everywhere = everywhere;
    }
    public String getBind() {
        return m_bind;
    }
    public int getType() {
		return Fragment.BOOLOP;
	}
	
	public void printData() {
        if(log.isVerboseEnabled()) log.verbose(" <BoolOp boolop=" + this.boolop +">");
		for(int i=0; i<fragments.size(); i++) {			
			((Fragment)fragments.get(i)).printData();
		}
	}
}
