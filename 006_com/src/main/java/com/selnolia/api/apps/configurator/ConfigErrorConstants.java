/*
 * Holds the configurator's error codes as string constants that are compared and passed by value.
 */
package com.selnolia.api.apps.configurator;

/**
 * Error codes; some of them carry a {USER} token.
 */
public class ConfigErrorConstants {

	public final static String UNKNOWN_ERROR = "UNKNOWN_ERROR";
	public final static String INITIALIZATION_ERROR = 
		"INITIALIZATION_ERROR"; 	
	/**
	 * Codes of this form end with the literal {USER} token after an underscore; the others, such
	 * as UNKNOWN_ERROR and RULE_COMPILATION_ERROR, carry no token.
	 */
	public final static String MODEL_NOT_FOUND = 
		"MODEL_NOT_FOUND_{USER}"; 	
	public final static String MODEL_PARSING_ERROR = 
		"MODEL_PARSING_ERROR_{USER}"; 	
	public final static String RULE_TRANSLATION_ERROR = 
		"RULE_TRANSLATION_ERROR"; 	
	public final static String RULE_COMPILATION_ERROR = 
		"RULE_COMPILATION_ERROR"; 	
	public final static String SUBASSEMBLY_NOT_FOUND = 
		"SUBASSEMBLY_NOT_FOUND_{USER}"; 	
	public final static String NULL_MODEL = 
		"NULL_MODEL_{USER}"; 	
	public final static String RECURSIVE_MODEL_ERROR =
		"RECURSIVE_MODEL_ERROR_{USER}";
	public final static String NOT_A_MODEL_ERROR = 
		"NOT_A_MODEL_ERROR_{USER}";
}
