/*
 * Holds one lexical token: its text and a type code from the TOK_ constants, along with character
 * sets for classifying single characters.
 */
package com.selnolia.apps.configurator.util;

public class Token {
	public static String OPENPAREN = "(";
	public static String CLOSEPAREN = ")";
	public static String SEMICOLON = "; ";
	/**
	 * A character belongs to a class when indexOf finds it in that class's string.
	 */
	public static String WHITESPACE = " \n\r\b\f\t";
	public static String PUNCTUATION = ".,<>?/;:[]}{\\|-=+`~!#$%^&*()";
	public static String NUMBER = "0123456789.";
	public static final int TOK_COMMENT = 0;
	public static final int TOK_BLOCKCOMMENT = 1;
	public static final int TOK_SYMBOL = 2;
	public static final int TOK_STRING = 3;
	public static final int TOK_NUMBER = 4;
	public static final int TOK_PUNCTUATION = 5;
	public static final int TOK_NEWLINE = 6;
	public static final int TOK_PREPROCESSOR = 7;
	public static final int TOK_WHITESPACE = 8;
	private int tokenType;
	private String m_value = null;

	/**
	 * Leaves the value null and the type 0, which equals TOK_COMMENT.
	 */
	public Token() {
	}

	public Token(String s, int type) {
		m_value = s;
		tokenType = type;
	}

	public String getValue() {
		return m_value;
	}

	public int GetTokenType() {
		return tokenType;
	}

	public void SetTokenType(int t) {
		tokenType = t;
	}
}
