/*
 * Serializable pair of a log message and the millisecond time it was recorded.
 */
package com.selnolia.api.apps.configurator;

import java.io.Serializable;

/**
 * a logging bean: a message with its timestamp
 */
public class ConfigLog implements Serializable {
	
	String m_message = null;
	
	long m_time = 0;
	
	public ConfigLog(String message) {
		m_message = message;
		// Stamps wall-clock milliseconds at construction; the other constructor takes a time from
		// the caller, and only the message can change afterwards.
		m_time = System.currentTimeMillis();
	}
	
	public ConfigLog(String message, Long time) {
		m_message = message;
		m_time = time;
	}
	
	public String getMessage() {
		return m_message;
	} 
	
	public void setMessage(String m) {
		m_message = m;
	}
	
	
	public long getTime() {
		return m_time;
	}
}
