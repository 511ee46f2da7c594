package com.selnolia.dcm.messaging;

import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.SAXDispatchHandler;
import com.selnolia.api.xml.SAXParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Cracker that reads only the header with SAX and then rewinds the stream, so a later processor
 * can parse the full message from getInputStream().
 */
public abstract class AbstractSAXMessageCracker implements MessageCracker {
    private Document msg;
    private String msgFamily;
    private String msgVersion;
    private String msgType;
    private String msgCategory;

    private BufferedInputStream input;
    private SAXParser parser = new SAXParser();

    private static final Logger log = Logger.getLogger(AbstractSAXMessageCracker.class);

    public void setInputStream(InputStream is) throws MessagingException {
        // The buffer and the mark limit are both 10 KB, so the reset below works only if parsing
        // stops within the first 10 KB read.
        input = new CachedBufferedInputStream(is, 10 * 1024);

        try {
            // have to allow parser to read into caching buffer in case message is > 8K
            input.mark (10 * 1024);

            XMLReader reader = parser.getXMLReader();
            SAXDispatchHandler sdh = getSAXDispatchHandler();
            // The handler needs the reader so it can dispatch sub-elements to builders.
            sdh.setParser(reader);

            reader.setContentHandler(sdh);
            reader.parse(new InputSource(input));
        } catch (HeaderParsedException hpe) {
            // we just parsed the header no biggie - we can bail from parsing now
            if (log.isDebugEnabled())
                log.debug("parsing of header is complete - no Error");
        } catch (SelnoliaParserException e) {
            e.printStackTrace();
            throw new MessagingException(e);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new MessagingException(ioe);
        } catch (SAXException se) {
            se.printStackTrace();
            throw new MessagingException(se);
        }

        // Runs whether parsing ended early or reached the end of the document.
        extract();

        try {
            // reset input so parsing can start from beginning
            input.reset();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new MessagingException(ioe);
        }
    }

    public InputStream getInputStream() {
        return input;
    }

    protected abstract SAXDispatchHandler getSAXDispatchHandler();

    public String getMessageFamily() {
        return msgFamily;
    }

    public String getMessageVersion() {
        return msgVersion;
    }

    public String getMessageCategory() {
        // Stays null until both family and version are set, so an early call does not cache a
        // "null_null" value.
        if (msgCategory == null && getMessageFamily() != null && getMessageVersion() != null)
            msgCategory = getMessageFamily() + "_" + getMessageVersion();

        return msgCategory;
    }

    public String getMessageType() {
        return msgType;
    }

    public Document getMessage() {
        return msg;
    }

    public void process() throws MessagingException {
        if (msg == null) throw new MessagingException ("Empty message");
        if (!validate()) throw new MessagingException ("Invalid message");
    }

    /**
       Validate the stream. An example of validation would be checking if the root element is correct or
       any checking if the message is of the correct type.
       @throws MessagingException if validation fails
       @returns true if validation passed
    */
    protected abstract boolean validate() throws MessagingException;

    /**
       Subclasses override this method to extract the relevant information out of the message and set it into
       the object. Also may be used for validation if needed.
       @throws MessagingException if extraction fails
    */
    protected abstract void extract() throws MessagingException;

    protected void setMessageFamily (String msgFamily) {
        this.msgFamily = msgFamily;
    }

    protected void setMessageVersion (String msgVersion) {
        this.msgVersion = msgVersion;
    }

    protected void setMessageType (String msgType) {
        this.msgType = msgType;
    }

    protected void setMessage (Document doc) {
        msg = doc;
    }

    /**
     * Reads the stream to its end into memory, starting with 10000 bytes and doubling whenever the
     * array is full. For example, 25000 bytes grows the array 10000 -> 20000 -> 40000. The
     * returned stream covers only the bytes read.
     */
    protected ByteArrayInputStream copy (InputStream is) throws IOException {
        int size = 10000;
        int off = 0;
        byte [] ret = new byte [size];
        int got;

        while ((got = is.read (ret, off, size - off)) != -1) {
            off += got;

            if (off == size) {
                size *= 2;

                byte [] tmp = new byte [size];
                System.arraycopy (ret, 0, tmp, 0, off);
                ret = tmp;
            }
        }


        return new ByteArrayInputStream (ret, 0, off);
    }


}
