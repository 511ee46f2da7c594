/*
 * An action with type code 1 that carries a message of one of three severities: suggestion 0,
 * warning 1 or error 2. It also carries the message text and a list of the items that contributed
 * to it. The severity and text can be given to a constructor or set later.
 */
package com.selnolia.apps.configurator.model;

import com.selnolia.api.apps.configurator.IItemBean;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;

public class ModelMessageAction implements ModelAction
{
    private static final YFCLogCategory log = YFCLogCategory.instance(ModelMessageAction.class);
    public static final int SUGGESTION_ACTION = 0;
    public static final int WARNING_ACTION = 1;
    public static final int ERROR_ACTION = 2;
    
    /**
     * Stays 0, which is SUGGESTION_ACTION, when the no-argument constructor is used.
     */
    private int m_messageType;
    private String m_message = null;
    /**
     * May hold the same item more than once, because setContributingItem does not check for
     * duplicates.
     */
    private ArrayList m_contributingItems = new ArrayList();

    public ModelMessageAction()
    {
    }

    public ModelMessageAction(int type)
    {
        m_messageType = type;
    }
    
    public ModelMessageAction(int type, String message)
    {
        m_messageType = type;
        m_message = message;
    }
    
    /**
     * This is the action kind, not the severity; getMessageType returns the severity.
     */
    public int getType()
    {
        return 1;
    }
    
    public void setMessageType(int type)
    {
        m_messageType = type;
    }
    
    public int getMessageType()
    {
        return m_messageType;
    }
    
    public String getMessage()
    {
        return m_message;
    }
    
    public void setMessage(String message)
    {
        m_message = message;
    }
    
    public void printData()
    {
        if (log.isVerboseEnabled()) log.verbose(" <MessageAction type=" + getMessageType() + " message=" + getMessage() + "/>");
    }
    public void setContributingItem(IItemBean anItem)
    {
        m_contributingItems.add(anItem);
    }
    /**
     * Membership is decided by ArrayList.contains, which compares with equals, so a null item
     * matches a stored null.
     */
    public boolean isContributingItem(IItemBean anItem)
    {
        if(m_contributingItems.contains(anItem))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
