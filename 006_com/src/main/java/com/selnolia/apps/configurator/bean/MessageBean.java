package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.model.ConfigProperty;

import java.io.Serializable;

/**
 * Data class representing a message from the configurator.
 */
public class MessageBean implements IMessageBean, Serializable {
    /**
     * Sets the show in configurator.
     * 
     * @param showVal
     *            the new show in configurator
     */
    @Override
    public void setShowInConfigurator(boolean showVal) {
        m_showInConfigurator = showVal;
    }

    /**
     * Gets the show in configurator.
     * 
     * @return the show in configurator
     */
    @Override
    public boolean getShowInConfigurator() {
        return m_showInConfigurator;
    }

    /**
     * Gets the contributing item.
     * 
     * @return the contributing item
     */
    @Override
    public IItemBean getContributingItem() {
        return m_contributingItem;
    }

    /**
     * Gets the parent item.
     * 
     * @return the parent item
     */
    @Override
    public IItemBean getParentItem() {
        return m_parentItem;
    }

    /**
     * Gets the type.
     * 
     * @return the type
     */
    @Override
    public int getType() {
        return m_messageType;
    }

    /**
     * Gets the message.
     * 
     * @return the message
     */
    @Override
    public String getMessage() {
        return m_message;
    }

    /**
     * Perform this message: record it in our model, increment the error count,
     * and log it, too.
     * 
     * @param currentState
     *            the current state
     */
    @Override
    public void perform(IState currentState) {
        // The cast requires the state to be a ConfigState. Any other IState fails here with
        // ClassCastException.
        ConfigState state = (ConfigState) currentState;

        // --- type 2 = error, 1 = warning, anything else = suggestion
        if (m_messageType == 2) {
            // Logging is skipped when the state has no log, but the message is still recorded and
            // counted below.
            if (currentState.getLog() != null)
                currentState.log("          produced ERROR='" + m_message + "'");
        } else if (m_messageType == 1) {
            if (currentState.getLog() != null)
                currentState.log("          produced WARNING='" + m_message + "'");
        } else {
            if (currentState.getLog() != null)
                currentState.log("          produced SUGGEST='" + m_message + "'");
        }

        // -- record the message in the model
        state.getModel().setMessage(this);

        // --- SET ERROR
        if (getIsError()) {
            state.getModel().setHasErrors(true);
            IStateEntry e = null;
            state.setIsError(true);

            // --- ADD GLOBAL PROPERTY '_errorCount' WITH COUNT AS VALUE.
            if ((e = state.getStateEntry("", "_errorCount")) == null) {
                ConfigProperty nv = new ConfigProperty("_errorCount", new Integer(1), 3);
                state.add("", nv, 1);
            } else {
                ConfigProperty v = (ConfigProperty) e.getProperty();
                Integer i = (Integer) v.getValue();
                ConfigProperty nv = new ConfigProperty("_errorCount", new Integer(i.intValue() + 1), 3);
                e.setProperty(nv);
            }
        }
    }

    /**
     * Gets the checks if is error.
     * 
     * @return the checks if is error
     */
    @Override
    public boolean getIsError() {
        // Type 2 is the error type, matching the check in perform.
        return m_messageType == 2;
    }

    /**
     * Gets the message id.
     * 
     * @return the message id
     */
    @Override
    public int getMessageId() {
        return m_messageId;
    }

    /**
     * Sets the message id.
     * 
     * @param id
     *            the new message id
     */
    @Override
    public void setMessageId(int id) {
        // Set by ModelBean.setMessage to the message's position in the model's message list.
        m_messageId = id;
    }

    /** The m_show in configurator. */
    private boolean m_showInConfigurator = true;

    /** The m_contributing item. */
    private IItemBean m_contributingItem = null;

    /** The m_parent item. */
    private IItemBean m_parentItem = null;

    /** The m_message type. */
    private int m_messageType = 0;

    /** The m_message. */
    private String m_message = null;

    /** The m_message id. */
    private int m_messageId = 0;

    /**
     * Instantiates a new message bean.
     * 
     * @param contributingItem
     *            the contributing item
     * @param parentItem
     *            the parent item
     * @param messageType
     *            the message type
     * @param message
     *            the message
     */
    public MessageBean(IItemBean contributingItem, IItemBean parentItem, int messageType, String message) {
        m_contributingItem = contributingItem;
        m_parentItem = parentItem;
        m_messageType = messageType;
        m_message = message;
    }

    /**
     * Returns the message text.
     * 
     * @return the string
     */
    @Override
    public String toString() {
        return m_message;
    }
}
