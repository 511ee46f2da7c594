/*
 * Stands in for a rule that may not have loaded. Until connect supplies the real IRule, most calls
 * fall back to the name given at construction or to null, false or zero, and evaluate only logs
 * any stored error text. Once connected, calls are forwarded to the real rule, while priority,
 * current item and parent item stay on the proxy. Before forwarding evaluate, the proxy pushes its
 * own item and parent into the shared IState, so connect, setState and the item setters must all
 * come before evaluate.
 */
package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.rules.AbstractConfigRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RuleProxy extends AbstractConfigRule implements IRule,
        Cloneable
{
    /**
     * Only connect sets this, and every forwarding method also checks m_realRule, so connect(null)
     * still leaves the proxy acting unloaded.
     */
    private boolean  m_initialized;
    private IRule    m_realRule;
    private String   m_className;
    private String   m_ruleName;
    private int      m_ruleIndex;
    private String   m_errorString;
    private IState   m_state;
    private IItemBean m_currentItem;
    private IItemBean m_parentItem;
    private long m_priority = 50;

    public RuleProxy(String className, String ruleName, int ruleIndex)
    {
        m_initialized = false;
        m_realRule = null;
        m_className = null;
        m_ruleName = null;
        m_ruleIndex = 0;
        m_errorString = null;
        m_state = null;
        m_currentItem = null;
        m_parentItem = null;

        // trim is called on className, so a null class name throws NullPointerException here.
        m_className = className.trim();
        m_ruleName = ruleName;
        m_ruleIndex = ruleIndex;
    }

    public int getRuleIndex()
    {
        return m_ruleIndex;
    }

    public void setErrorString(String errorString)
    {
        m_errorString = errorString;
    }

    private void logErrors()
    {
        // Nothing is logged until setState has supplied a state; each newline-separated line of
        // the error text is logged indented by six spaces.
        if( m_errorString != null && m_state != null )
        {
            StringTokenizer tokenizer = new StringTokenizer(m_errorString, "\n");
            while(tokenizer.hasMoreTokens())
            {
                String token = tokenizer.nextToken();
                if( m_state.getLog() != null )
                    m_state.log("      "+token);
            }
        }
    }

    public synchronized void connect(IRule realRule)
    {
        m_initialized = true;
        m_realRule = realRule;
    }

    public String getRuleName()
    {
        if(m_initialized && (m_realRule != null))
            return m_realRule.getRuleName();
        else
            return m_ruleName;
    }

    public boolean getHasFired()
    {
        if(m_initialized && (m_realRule != null))
            return m_realRule.getHasFired();
        else
            return false;
    }

    public void setHasFired(boolean hasFired)
    {
        if(m_initialized && (m_realRule != null))
            m_realRule.setHasFired(hasFired);
        else
            return;
    }

    public void setState(IState state)
    {
        // The state is kept on the proxy even when unconnected, so logErrors can still report a
        // failed load.
        m_state = state;
        if(m_initialized && (m_realRule != null))
            m_realRule.setState(state);
        else
            return;
    }

    public void setFunctionHandlers(HashMap map)
    {
        if(m_initialized && (m_realRule != null))
            m_realRule.setFunctionHandlers(map);
        else
            return;
    }

    public IState getState()
    {
        if(m_initialized && (m_realRule != null))
            return m_realRule.getState();
        else
            return null;
    }

    public ArrayList evaluate()
    {
        if(m_initialized && (m_realRule != null))
        {
            // The current object is compared by reference, and only a change replaces current and
            // parent and logs the "Firing rules on" header, so consecutive rules on one item log
            // it once. setState must have run first, or this line throws NullPointerException.
            if( m_state.getCurrentObject() != m_currentItem )
            {
                m_state.setCurrentObject((Object) m_currentItem);
                m_state.setParentObject((Object) m_parentItem);

                String message = " Firing rules on "+m_currentItem.getFullName();
                if( m_state.getLog() != null )
                    m_state.log(message);
            }
            if( m_state.getLog() != null ){
                String phaseLog = "";
                String phase = this.getFiringPhase();
                // A null or blank phase is shown as "[phase: *]"; a phase of "post" gives "[phase:
                // 'post']".
                if ( ( phase == null ) || ( phase.trim().length() == 0 ) )
                    phaseLog = "[phase: *]";
                else
                    phaseLog = "[phase: '"+phase+"']";
                m_state.log(" "+getRuleName()+" - priority = "+ getPriority() +" "+phaseLog);
            }

            return m_realRule.evaluate();
        }
        else
        {
                // When unconnected, the stored error lines are logged and null is returned in
                // place of a result list.
                logErrors();
            return null; // if it failed to load then do nothing
        }
    }
    public long getStartDate()
    {
        if(m_initialized && (m_realRule != null))
            return m_realRule.getStartDate();
        else
            return 0;
    }
    public long getEndDate()
    {
        if(m_initialized && (m_realRule != null))
            return m_realRule.getEndDate();
        else
            return 0;
    }
    /**
     * Priority lives only on the proxy, defaults to 50, and is never read from or passed to the
     * real rule.
     */
    public long getPriority(){ return m_priority; }
    public void setPriority(long p){ m_priority = p; }

    public String getClassification()
    {
        if(m_initialized && (m_realRule != null))
            return m_realRule.getClassification();
        else
            return null;
    }

    public IItemBean getCurrentItem()
    {
        return m_currentItem;
    }

    public void setCurrentItem(IItemBean currentItem)
    {
        m_currentItem =  currentItem;
    }

    public IItemBean getParentItem()
    {
        return m_parentItem;
    }

    public void setParentItem(IItemBean parentItem)
    {
        m_parentItem =  parentItem;
    }

    public void setResults(Hashtable results)
    {
        if(m_initialized && (m_realRule != null))
            return;
        else
            return;
    }

    public Object clone()
    {
        // The copy gets name, index, priority, error text and a clone of the real rule, but not
        // the state, current item or parent item, which must be set again before evaluate.
        RuleProxy ret = new RuleProxy(m_className, m_ruleName, m_ruleIndex);
        ret.setPriority(getPriority());

        if( m_errorString != null )
            ret.setErrorString(m_errorString);

        // Without a real rule the copy stays unconnected.
        if( m_realRule != null )
            ret.connect((IRule) m_realRule.clone());

        return ret;
    }

    public String getFiringPhase(){
       // The real rule is cast to AbstractConfigRule, so a connected rule of another IRule type
       // throws ClassCastException.
       if(m_initialized && (m_realRule != null))
            return ((AbstractConfigRule) m_realRule).getFiringPhase();
        else
            return null;
    }
}
