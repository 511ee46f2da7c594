/*
 * Reads the whole stream as text, drops the blank lines before the first non-empty line, and
 * parses the rest as XML before running the inherited Selnolia validate and extract. The text is
 * decoded with the Selnolia encoding, or with the platform default charset if that encoding is
 * unsupported.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.XMLParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;

public class SelnoliaMessageCrackerEx extends SelnoliaMessageCracker
{
	public void setInputStream (InputStream is) throws MessagingException
	{
		if (is == null) throw new MessagingException ("Null InputStream");
		BufferedReader reader = null;
		try {
			String enc = SelnoliaI18N.getSelnoliaEncoding();
			reader = new BufferedReader(new InputStreamReader(is, enc));
		}
		catch(UnsupportedEncodingException e) {
			reader = new BufferedReader(new InputStreamReader(is));
		}
		// Read all lines, skipping leading blank lines
		StringBuffer buffer = new StringBuffer();
		boolean skipBlanks = true;
		try {
			String line = null; 
			while ((line = reader.readLine()) != null) {
				// Once a non-empty line is seen, skipBlanks stays false, so blank lines later in
				// the body are kept. For lines "", "", "<Selnolia>" only the first two are
				// dropped. A line holding only spaces counts as non-empty.
				if (line.length() > 0) skipBlanks = false;
				if (skipBlanks) continue;
				// readLine() strips line terminators, so a newline is appended after each
				// line to keep content spanning a line break intact.
				buffer.append(line).append('\n');
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new MessagingException(ioe);
		}
		System.out.println("Processed buffer=" + buffer.toString());
		XMLParser parser = new XMLParser();
		try {
		    StringReader sr = new StringReader(buffer.toString());
			Document doc = parser.parse(sr);
			setMessage(doc);
			if (validate()) {
				extract();
			}
		}
		catch(SelnoliaParserException e) {
			e.printStackTrace();
			throw new MessagingException (e);
		}
	}
}
