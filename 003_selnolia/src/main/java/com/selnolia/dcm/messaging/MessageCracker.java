package com.selnolia.dcm.messaging;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Implementations are fed the stream first, then queried for the family, version, type and
 * category.
 */
public interface MessageCracker {
	public void setInputStream (InputStream is) throws MessagingException;

	/**
	 * Return the unprocessed raw stream for the processor
	 * @return - returns an InputStream or null if this data is irrelevant (probably because the incoming message is XML)
	 */
	public InputStream getInputStream();

	public String getMessageFamily();
	public String getMessageVersion();
	public String getMessageType();
	/**
	 * Implementations shown here build it as family + "_" + version.
	 */
	public String getMessageCategory();
	public Document getMessage();
}
