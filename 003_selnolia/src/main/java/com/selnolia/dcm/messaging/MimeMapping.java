package com.selnolia.dcm.messaging;

/*
 * Holds the mapping of a mime type and URL extension
 * to a message family, controller, request and response.
 */
class MimeMapping {
	/**
	 * Configuration element and attribute names read when mime mappings are loaded.
	 */
	public static final String MIME_MAPPING	= "MimeMapping";
	public static final String MIME_TYPE	= "MimeType";
	public static final String URL_EXTENSION= "URLExtension";
	public static final String MESSAGE_FAMILY = "MessageFamily";
	public static final String CONTROLLER	= "Controller";
	public static final String REQUEST		= "Request";
	public static final String RESPONSE		= "Response";
	
	String mimeType;
	String urlExtension;
	String msgFamily;
	String controller;
	String request;
	String response;

	/**
	 * All values are stored exactly as given, with no null checks.
	 */
	MimeMapping (String mimeType, String urlExt, String msgFam, 
				 String controller, String req, String resp 
				 ){
		this.mimeType	= mimeType;
		this.urlExtension	= urlExt;
		this.msgFamily		= msgFam;
		this.controller		= controller;
		this.request		= req;
		this.response		= resp;
	}	
}
