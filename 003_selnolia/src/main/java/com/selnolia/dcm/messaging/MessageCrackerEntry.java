/*
 * Holds six string settings, named for a URL extension, content type, message cracker, controller,
 * request and response. The constructor sets all six and each getter returns its field unchanged.
 * The fields are also public, so callers can read or overwrite them directly.
 */
package com.selnolia.dcm.messaging;

public class MessageCrackerEntry
{
	public String urlExt = null;
	public String contentType = null;
	public String msgCracker = null;
	public String controller = null;
	public String request = null;
	public String response = null;

	public MessageCrackerEntry(String urlExt, String contentType, String msgCracker, String controller,
			String request, String response)
	{
		this.urlExt = urlExt;
		this.contentType = contentType;
		this.msgCracker = msgCracker;
		this.controller = controller;
		this.request = request;
		this.response = response;
	}

	public String getURLExt()
	{
		return urlExt;
	}
	public String getCcontentType()
	{
		return contentType;
	}
	public String getMsgCracker()
	{
		return msgCracker;
	}
	public String getController()
	{
		return controller;
	}
	public String getRequest()
	{
		return request;
	}
	public String getResponse()
	{
		return response;
	}
}
