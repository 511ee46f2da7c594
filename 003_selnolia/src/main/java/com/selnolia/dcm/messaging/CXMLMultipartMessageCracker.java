/*
 * Reads a MIME multipart cXML request. setContentType pulls the boundary out of the Content-Type
 * header, and setInputStream splits the stream on it, parses only the first part into a DOM
 * document, then runs the inherited cXML validate and extract. setContentType has to be called
 * before setInputStream, because the boundary it stores is what the multipart parser is given; if
 * it is never set, the parser gets a null boundary.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.XMLParser;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class CXMLMultipartMessageCracker extends CXMLMessageCracker
{

	private static final Logger log = Logger.getLogger(CXMLMultipartMessageCracker.class);

    private String boundary;

    public void setContentType(String contentType)
    {
        if (contentType != null &&
            contentType.indexOf("boundary=")!= -1)
        {
            // get the substring after the "boundary="
            String bs = contentType.substring(contentType.indexOf("boundary=") + 9);

            // An empty value after "boundary=" leaves the boundary field as it was.
            if (bs.length() > 0)
            {
                // check to see if the boundary is quoted,
                // i.e. "this is a quoted boundary"
                char terminator = ';';
                if (bs.charAt(0) == '\"')
                {
                    bs = bs.substring(1);
                    terminator = '\"';
                }

                // cut off anything from the terminator on; without a
                // terminator the whole rest is the boundary.
                if (bs.indexOf(terminator) == -1)
                {
                    boundary = bs;
                }
                else
                {
                    // Traced: once the leading quote is dropped, bs is b1"; type=text/xml, the
                    // terminator is the quote, and boundary becomes b1. An unquoted boundary=b1;
                    // x=y stops at the semicolon instead.
                    boundary = bs.substring(0, bs.indexOf(terminator));
                }
            }
            if (log.isDebugEnabled())
            {
                log.debug("boundary=" + boundary);
            }
        }
        else
        {
            log.error("Boundary not set in the CONTENT-TYPE ["+ contentType+ "]");
        }
    }

 	public void setInputStream (InputStream is) throws MessagingException
	{
		try{
			MultipartParser mimeParser = new MultipartParser();

			List parts = null;

			// check if boundary is set
			if ((boundary == null) || (boundary.length() == 0))
			{
				parts = mimeParser.parse(
					is,
					null);
			}
			else
			{
				// getBytes turns the boundary into bytes using the platform default charset.
				parts = mimeParser.parse(
					is,
					boundary.getBytes());
			}
			Iterator it = parts.iterator();

			// With no parts, no message is set in this call.
			if ((it != null) && (it.hasNext()))
			{
				XMLParser parser = new XMLParser();
				//Extract the first part and throw away the rest
				MultipartParser.MultipartItem item = (MultipartParser.MultipartItem) it.next();
				InputStream bodyPart = item.getBody();
				if (bodyPart != null) {
					Document doc = parser.parse(bodyPart);
					setMessage(doc);
				}
				else {
					throw new MessagingException ("No data");
				}
			}

		}
		catch(SelnoliaParserException cpe)
		{
			throw new MessagingException(cpe);
		}
		catch(ICCException icce)
		{
			throw new MessagingException(icce);
		}

		// On a fresh cracker this catches the case where the stream held no parts.
		if (getMessage() == null) {
			throw new MessagingException ("Can't extract cXML message");
		}

		// If the root is not cXML, validate returns false and extract is skipped without an error,
		// so family, version and type stay unset.
		if (validate()) {
			extract();
		}
	}

	public static void main (String [] args)
	{
	}
}
