package com.selnolia.dcm.messaging;

import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.XMLParser;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Base cracker that parses the whole stream into a DOM document; subclasses supply validate() and
 * extract() to fill in family, version and type.
 */
public abstract class AbstractMessageCracker implements MessageCracker
{
	private Document msg;

	private String msgFamily;

	private String msgVersion;
	
	private String msgType;
	
	private String msgCategory;

	private XMLParser parser;

	public void setInputStream (InputStream is) throws MessagingException
	{
		// The parser is created once per cracker and reused on later calls.
		if (parser == null) {
			parser = new XMLParser();
		}
		
		try{
			this.msg = parser.parse (is);
			// extract() runs only when validate() passes; otherwise family, version and type keep
			// their earlier values.
			if (validate()) {
				extract();
			}   	
		
		}
		catch(SelnoliaParserException e)
		{
			e.printStackTrace();
			throw new MessagingException (e);
		}
	}

	public String getMessageFamily()
	{
		return this.msgFamily;
	}

	public String getMessageVersion()
	{
		return this.msgVersion;
	}
	
	public String getMessageCategory()
	{
		// Computed once and cached, so later changes to family or version are not reflected. With
		// family "dXML" and version "4.1.1" this gives "dXML_4.1.1"; null parts become the text
		// "null".
		if (msgCategory == null) {
			msgCategory = getMessageFamily() + "_" + getMessageVersion();
		}
		return msgCategory;
	}

	public String getMessageType()
	{
		return this.msgType;
	}

	public Document getMessage()
	{
		return this.msg;
	}
	
	public void process() throws MessagingException
	{
		// Checked before validate(), since subclasses read the document without a null check.
		if (msg == null) throw new MessagingException ("Empty message");		
		if (!validate()) throw new MessagingException ("Invalid message");
	}
	
	/**
	 * Validate the stream. An example of validation would be checking if the root element is correct or
	 * any checking if the message is of the correct type.
	 */
	protected abstract boolean validate() throws MessagingException;

	/**
	 * Subclasses override this method to extract the relevant information out of the message and set it into
	 * the object. Also may be used for validation if needed.
	 * @throws MessagingException
	 */
	protected abstract void extract() throws MessagingException;

	protected void setMessageFamily (String msgFamily)
	{
		this.msgFamily = msgFamily;
	}

	protected void setMessageVersion (String msgVersion)
	{
		this.msgVersion = msgVersion;
	}

	protected void setMessageType (String msgType)
	{
		this.msgType = msgType;
	}

	protected void setMessage (Document doc)
	{
		this.msg = doc;
	}

	public InputStream getInputStream()
	{
		return null;
	}
}
