package com.selnolia.apps.configurator.model;

public class RelationalFragment implements Fragment
{
    /**
     * FRAG_* settles only this fragment when an operand is null; RULE_* settles the whole rule.
     * The default is FRAG_FALSE.
     */
    public static final int FRAG_FALSE = 0;
    public static final int FRAG_TRUE  = 1;
    public static final int RULE_FALSE = 2;
    public static final int RULE_TRUE  = 3;
    
    private boolean  negate        = false;
    
    private String    leftFunc     = null;
    private String     leftProp     = null;
    
    private String    rightFunc    = null;
    private String     rightProp    = null;
    
    private int nullAction = FRAG_FALSE;
    private String relOp = null;
    
	public RelationalFragment()
    {
	}
	  /**
	   * setNegated allows the setting of negation for this bool fragment.
	   * For example, if aValue is true boolean values evaluated for this
	   * fragment will be negated. If aValue is false boolean values for this 
	   * fragment will be un-negated.
	   *
	   * @param aValue true if this fragment should be negated false 
	   * if this fragement should be un-negated
	   */
	public void setNegated( boolean aValue)
    {
		negate = aValue; 		
	}
	  /**
	   * isNegated returns true if this fragment is negated or false 
	   * if it isn't.
	   *
	   * @return true if this fragment is negated and false if it isn't.
	   */
	public boolean isNegated()
    {
		return negate;
	}
    public void setLeftFunc( String func )
    {
        this.leftFunc = func;
    }
    public String getLeftFunc()
    {
        return this.leftFunc;
    }
    public void setLeftProp( String prop )
    {
        this.leftProp = prop;
    }
    public String getLeftProp()
    {
        return this.leftProp;
    }
    public void setRightFunc( String func )
    {
        this.rightFunc = func;
    }
    public String getRightFunc()
    {
        return this.rightFunc;
    }
    public void setRightProp( String prop )
    {
        this.rightProp = prop;
    }
    public String getRightProp()
    {
        return this.rightProp;
    }
    public void setNullAction( int action)
    {
        this.nullAction = action;
    }
    /**
     * Matching is exact and case-sensitive; any unknown string falls back to FRAG_FALSE, and a
     * null string throws.
     */
    public void setNullAction( String action )
    {
        if (action.equals("rulefalse"))
        {
            this.nullAction = RULE_FALSE;
        }
        else if (action.equals("ruletrue"))
        {
            this.nullAction = RULE_TRUE;
        }
        else if (action.equals("fragfalse"))
        {
            this.nullAction = FRAG_FALSE;
        }
        else if (action.equals("fragtrue"))
        {
            this.nullAction = FRAG_TRUE;
        }
        else
        {
            this.nullAction = FRAG_FALSE;
        }
    }
    public int getNullAction()
    {
        return this.nullAction;
    }
    public void setRelationalOperator( String relOp)
    {
        this.relOp = relOp;
    }
    public String getRelationalOperator()
    {
        return this.relOp;
    }
    public int getType()
    {
        // Type 1 tells relational fragments apart from other Fragment types.
        return 1;
    }
	public void printData() {}
}
