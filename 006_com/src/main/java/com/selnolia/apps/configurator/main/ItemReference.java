package com.selnolia.apps.configurator.main;

/**
 * This is a simple class to associate a pick with its messaging and
 * constraintType
 */
public class ItemReference {
	private String m_pickName = null;
	private String m_tableName = null;
	private int m_messageType = 0;
	private String m_message = null;

	/**
	 * Constructor
	 * @param pickName - Name of the item the pick refers to
	 * @param messageType - The messageType of the message to be set
	 */
	public ItemReference(String pickName,String tableName, int messageType, String message) {
		m_pickName = pickName;
		m_tableName = tableName;
		m_messageType = messageType;
		m_message = message;
	}

	/**
	 * Returns the name of the item the pick refers to
	 * @return	The pick name
	 */
	public String getPickName() {
		return m_pickName;
	}
	/**
	 * Returns the name of the table the pick refers to
	 * @return	The table name
	 */
	public String getTableName() {
		return m_tableName;
	}
	/**
	 * Returns the messageType of this item reference
	 * @return The messageType
	 */
	public int getMessageType() {
		return m_messageType;
	}
	/**
	 * Returns the message
	 * @return The message
	 */
	public String getMessage() {
		return m_message;
	}
}
