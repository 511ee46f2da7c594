package com.selnolia.apps.configurator.util;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

public class Tokenizer {
	private static final YFCLogCategory log = YFCLogCategory.instance(Tokenizer.class);

	/**
	 * The character class tests are checked in order in GetToken: whitespace, quotes, punctuation,
	 * number, then symbol.
	 */
	private boolean IsWhitespace(char ch) {
		if (Token.WHITESPACE.indexOf(ch) != -1)
			return true;
		return false;
	}

	private boolean IsPunctuation(char ch) {
		if (Token.PUNCTUATION.indexOf(ch) != -1)
			return true;
		return false;
	}

	private boolean IsNumber(char ch) {
		if (Token.NUMBER.indexOf(ch) != -1)
			return true;
		return false;
	}

	/**
	 * Reads a single-quoted literal, keeping the quotes and backslash escapes in the value; EOF
	 * before the closing quote returns null, which ends tokenizing.
	 */
	private Token GetCharString(Reader input, char ch) {
		String charBuffer = new String();
		Token charToken = null;
		try {
			if (ch == 0x27)	// a single quote denotes a single char string. \' is
							// also supported.
			{
				charBuffer += ch;
				int aChar = input.read();
				while (aChar != 0x27) {
					if (aChar == -1) {
						// premature EOF
						return null;
					} else if (aChar == 0x5C) {
						// process an escape sequence
						charBuffer += (char) aChar;
						aChar = input.read();
						if (aChar == -1)
							return null;
						charBuffer += (char) aChar;
						aChar = input.read();
						if (aChar == -1) {
							return null;
						}
					} else {
						charBuffer += (char) aChar;
						aChar = input.read();
					}
				}
				charBuffer += (char) aChar;
				charToken = new Token(charBuffer, Token.TOK_STRING);
			}
		} catch (IOException ioe) {
			log.error("io exception", ioe);
		}
		return charToken;
	}

	/**
	 * Like GetCharString, except that EOF before the closing quote keeps the partial string as a
	 * token, while EOF right after a backslash still returns null.
	 */
	private Token GetString(Reader input, char ch) {
		String charBuffer = new String();
		Token charToken = null;

		try {
			if (ch == 0x22) {
				charBuffer += ch;
				int aChar = input.read();
				while (aChar != 0x22) {
					if (aChar == -1) {
						// premature EOF - let the parser handle this
						break;
					} else if (aChar == 0x5C) {
						// process an escape sequence
						charBuffer += (char) aChar;
						aChar = input.read();
						if (aChar == -1)
							return null;
						charBuffer += (char) aChar;
						aChar = input.read();
						if (aChar == -1) {
							return null;
						}
					} else {
						charBuffer += (char) aChar;
						aChar = input.read();
					}
				}

				// we need to include the closing quote
				if (aChar >= 0)
					charBuffer += (char) aChar;

				charToken = new Token(charBuffer, Token.TOK_STRING);
			}
		} catch (IOException ioe) {
			log.error("io exception", ioe);
		}

		return charToken;
	}

	/**
	 * Reads up to the next whitespace or punctuation character; mark(1) before each read lets
	 * reset push that delimiter back for the next token.
	 */
	private Token GetSymbol(Reader input, char ch) {
		String charBuffer = new String();
		Token symToken = null;
		int aChar = ch;
		try {
			while (!IsWhitespace((char) aChar) && !IsPunctuation((char) aChar)) {
				charBuffer += (char) aChar;
				input.mark(1);
				aChar = input.read();
				if (aChar == -1) {
					// 0 marks EOF so the reset below is skipped, since there is no character to
					// push back.
					aChar = 0;
					break;
				}
			}

			// we need to go back one if not EOF
			if (aChar != 0)
				input.reset();

			symToken = new Token(charBuffer, Token.TOK_SYMBOL);

		} catch (IOException ioe) {
			log.error("io exception", ioe);
		}
		return symToken;
	}

	/**
	 * Consumes digits and dots, pushing back the first other character in the same way as
	 * GetSymbol.
	 */
	private Token GetNumber(Reader input, char ch) {
		String charBuffer = new String();
		Token symToken = null;
		int aChar = ch;
		try {
			while (IsNumber((char) aChar)) {
				charBuffer += (char) aChar;
				input.mark(1);
				aChar = input.read();
				if (aChar == -1) {
					aChar = 0;
					break;
				}
			}

			// we need to go back one if not EOF
			if (aChar != 0)
				input.reset();

			symToken = new Token(charBuffer, Token.TOK_NUMBER);

		} catch (IOException ioe) {
			log.error("io exception", ioe);
		}
		return symToken;
	}

	private Token GetPunctuation(Reader input, char ch) {
		String punc = new String();
		punc += ch;
		return new Token(punc, Token.TOK_PUNCTUATION);

	}

	// Get Token - I'm ignoring comments and preprocessor statements
	// so they may appear in symbols and data types.

	private Token GetToken(Reader input) {
		boolean hadNewline = true;
		Token token = null;
		int aChar = 0;

		try {

			aChar = input.read();
			if (aChar == -1) {
				// premature EOF
				return null;
			}

			// remove whitespace first, and return it in a token
			if (IsWhitespace((char) aChar)) {

				while (IsWhitespace((char) aChar)) {
					input.mark(1);
					aChar = input.read();
					// Whitespace running up to EOF returns null, so trailing whitespace produces
					// no token.
					if (aChar == -1)
						return null;
				}

				input.reset();
				token = new Token(" ", Token.TOK_WHITESPACE);
				return token;
			}

			char ch = (char) aChar;

			if (ch == 0x27)	// a single quote denotes a single char string. \' is
							// also supported.
			{
				token = GetCharString(input, ch);
				return token;
			}

			if (ch == 0x22) {
				token = GetString(input, ch);
				return token;
			}

			if (IsPunctuation(ch)) {
				// look for an escape sequence \' or \"
				if (ch == 0x5C) {
					input.mark(1);
					aChar = input.read();
					if (aChar == -1) {
						// premature EOF
						return null;
					}

					if (aChar == 0x22 || aChar == 0x27)	// " or ' that has been escaped
														// by a backslash
						ch = (char) aChar;
					else
						input.reset();
				}
				token = GetPunctuation(input, ch);
				return token;

			}

			if (IsNumber(ch)) {
				token = GetNumber(input, ch);
				return token;
			}

			{
				token = GetSymbol(input, ch);
				return token;
			}
		} catch (IOException ioe) {
			log.error("io exception", ioe);
		}

		return token;
	}

	/**
	 * The reader must support mark/reset, as StringReader does; tokenizing stops at the first null
	 * token, so a malformed literal drops everything after it.
	 */
	public ArrayList tokenize(Reader tokenStream) {
		ArrayList tokens = new ArrayList();
		Token token;
		while ((token = GetToken(tokenStream)) != null)
			tokens.add(token);

		return tokens;

	}

	public ArrayList tokenize(String tokenString) {
		StringReader sr = new StringReader(tokenString);
		return tokenize(sr);
	}
	

}
