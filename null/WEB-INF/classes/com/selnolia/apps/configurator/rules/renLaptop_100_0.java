//Generated code - DO NOT EDIT

package com.selnolia.apps.configurator.rules;
import com.selnolia.api.appservices.rulesEngine.*; 
import com.selnolia.apps.configurator.model.*; 
import com.selnolia.apps.configurator.main.*; 
import com.selnolia.apps.configurator.bean.*; 
import java.util.*;
import com.selnolia.api.apps.configurator.*;
import com.selnolia.apps.configurator.rules.*;
import com.selnolia.apps.configurator.util.*;
import com.selnolia.apps.configurator.modelloader.IRuleContainer;
import java.lang.Double;
import java.lang.Integer;

@SuppressWarnings("unchecked")
public class renLaptop_100_0 implements IRuleContainer {
    public static final int CONDITION_NORMAL=0;
    public static final int CONDITION_TRUE=1;
    public static final int CONDITION_FALSE=2;

/*bigmem*/
    public class r0 extends OldConfigRule {/*bigmem*/
        public String getFiringPhase()/*bigmem*/
        {/*bigmem*/
            return "";/*bigmem*/
        }/*bigmem*/
        public Object clone()/*bigmem*/
        {/*bigmem*/
            return new r0();/*bigmem*/
        }/*bigmem*/
        public String getRuleName()/*bigmem*/
        {/*bigmem*/
            return ("  bigmem ==> fires on TRUE");/*bigmem*/
        };/*bigmem*/
/*bigmem*/
    protected String rawpath(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("rawpath",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function rawpath("+propName+") could not find a value");/*bigmem*/
        return ((String)ret.getValue());/*bigmem*/
    }/*bigmem*/
    protected double lookup(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("lookup",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function lookup("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double parent(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("parent",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function parent("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double wslookup(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("wslookup",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function wslookup("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double childsum(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("childsum",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function childsum("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double max(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("max",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function max("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double isselected(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("isselected",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function isselected("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double parentlength(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("parentlength",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function parentlength("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double count(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("count",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function count("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double length(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("length",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function length("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double sum(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("sum",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function sum("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double list(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("list",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function list("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double propval(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("propval",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function propval("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double childcount(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("childcount",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function childcount("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected String path(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("path",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function path("+propName+") could not find a value");/*bigmem*/
        return ((String)ret.getValue());/*bigmem*/
    }/*bigmem*/
    protected double min(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("min",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function min("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected String stringvalue(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("stringvalue",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function stringvalue("+propName+") could not find a value");/*bigmem*/
        return ((String)ret.getValue());/*bigmem*/
    }/*bigmem*/
    protected double checkwslookup(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("checkwslookup",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function checkwslookup("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
    protected double value(String propName)/*bigmem*/
    {/*bigmem*/
        IValue ret = callFunction("value",propName);/*bigmem*/
        if (ret == null) throw new NullPointerException("Function value("+propName+") could not find a value");/*bigmem*/
        return ret.doubleValue();/*bigmem*/
    }/*bigmem*/
        public ArrayList evaluate()/*bigmem*/
        {/*bigmem*/
            int forceCondition = CONDITION_NORMAL;/*bigmem*/
            double tempVal = 0.0;/*bigmem*/
            String tempStringVal = null;/*bigmem*/
            ArrayList ret = new ArrayList(1);/*bigmem*/
            IItemBean currentItem = (IItemBean)m_state.getCurrentObject();/*bigmem*/
            if (forceCondition == CONDITION_FALSE)/*bigmem*/
                return null;/*bigmem*/
            if ((forceCondition == CONDITION_TRUE)/*bigmem*/
            || (/*bigmem*/
                    test(false,"sum","memory",">", "literal","8", false)/*bigmem*/
            )) {/*bigmem*/
                if (( (IItemBean)((ConfigState)m_state).getCurrentObject()).getType() == IItemBean.OPTION_ITEM)/*bigmem*/
                    ret.add(new MessageBean( (IItemBean)((ConfigState)m_state).getParentObject(), (IItemBean)((ConfigState)m_state).getParentObject(), 1, expandString("${expand(\"_description\")}") + ":"+ expandString("Large memory")));/*bigmem*/
                else ret.add(new MessageBean( (IItemBean)((ConfigState)m_state).getCurrentObject(), (IItemBean)((ConfigState)m_state).getCurrentObject(), 1, expandString("Large memory")));/*bigmem*/
            }/*bigmem*/
            if (ret.size() == 0)/*bigmem*/
                return null;/*bigmem*/
            else return ret;/*bigmem*/
        }/*bigmem*/
        public long getStartDate()/*bigmem*/
        {/*bigmem*/
            return 0L;/*bigmem*/
        }/*bigmem*/
        public long getEndDate()/*bigmem*/
        {/*bigmem*/
            return 0L;/*bigmem*/
        }/*bigmem*/
        public long getPriority()/*bigmem*/
        {/*bigmem*/
            return 50L;/*bigmem*/
        }/*bigmem*/
        public String getClassification()/*bigmem*/
        {/*bigmem*/
            return (" " );/*bigmem*/
        }/*bigmem*/
    }/*bigmem*/
