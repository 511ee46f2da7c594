/*
 * Turns an inbound XML message, given as a Document, an input stream or a MessageCracker, into a
 * content model built by a subclass's SAX handler, and hands its data beans to bizlets as named
 * parameters. convert() does the work: it serializes a Document to a UTF-8 stream, runs non-native
 * categories through a converter into a memory buffer, and parses the result with the handler from
 * getHandler(). The public getters call convert() only until bConverted is set, and bError with
 * lastError makes any later call rethrow a recorded failure. buildParamtable() fills m_params once
 * from getDataBeans(), which subclasses supply.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.converter.Converter;
import com.selnolia.api.converter.ConverterException;
import com.selnolia.api.converter.ConverterFactory;
import com.selnolia.api.dataservices.IData;
import com.selnolia.api.dataservices.XMLHelper;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.SAXDispatchHandler;
import com.selnolia.api.xml.SAXParser;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dataservices.DataBean;
import com.selnolia.dcm.bizlet.BizletException;
import com.selnolia.dcm.bizlet.ParameterAccessor;
import com.selnolia.dcm.core.BeanTableDefault;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.SelnoliaAppEnv;
import com.selnolia.dcm.core.LegacyFileUtils;
import com.selnolia.dcm.core.RemoteSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class XMLSAXAccessor implements ParameterAccessor
{
  private static final Logger log = Logger.getLogger(XMLSAXAccessor.class);
  /**
   * Timing markers go to a separate logger under the "timer" prefix, so they can be switched on
   * apart from general debug output.
   */
  private static final Logger timerLog = Logger.getLogger("com.selnolia.dcm.messaging.timer." + XMLSAXAccessor.class.getSimpleName());

  /**
   * Preference key for the DTD directory; getMessageDTD falls back to DEF_MESSAGE_REPOSITORY when
   * the key is unset.
   */
  protected static final String MESSAGE_REPOSITORY = "XMLMessages.messagesRepository";
  protected static final String DEF_MESSAGE_REPOSITORY = "WEB-INF/messages/";
  protected static final String DTD_EXT = ".dtd";
  protected static final String BEAN_PACKAGE = "com.selnolia.bean.simple.";
  protected static final String BEAN_SUFFIX = "Bean";
  /**
   * isNative() compares this name case-insensitively, in addition to the configured native
   * category.
   */
  protected static final String NATIVE_MSG_Category = "Native";
  protected static final String LOG_MODULE_NAME = "MESSAGING";

  protected Document inMsg = null;
  protected String inMsgType = null;
  protected String inMsgCategory = null;
  protected InputStream inputStream = null;

  /**
   * bConverted is set only after a successful parse; bError stays set after any failure and blocks
   * further conversion.
   */
  protected boolean bConverted = false;
  protected boolean bError = false;

  protected SelnoliaException lastError = null;

  protected Document m_xmlMsg = null;
  protected String m_msgType = null;
  protected BizObjTable m_bizObjects = null;
  protected Hashtable m_params = null;
  /**
   * Subclasses may replace this parser before conversion, as one XMLSAXRequestAccessor constructor
   * does.
   */
  protected SAXParser m_parser = new SAXParser();

  public XMLSAXAccessor()
  {
    // Using the configured native category means isNative() is true, so the input is parsed
    // without a converter.
    inMsgCategory = MessagingHelper.getNativeMessageCategory();
  }

  public XMLSAXAccessor(MessageCracker msgCracker)
  {
    inMsg = msgCracker.getMessage();
    inMsgType = msgCracker.getMessageType();
    inMsgCategory =  msgCracker.getMessageCategory();
    inputStream = msgCracker.getInputStream();
  }

  public XMLSAXAccessor(String msgCategory)
  {
    inMsgCategory = msgCategory;
  }

  public XMLSAXAccessor(String msgCategory, String msgType)
  {
    inMsgCategory = msgCategory;
    inMsgType = msgType;
  }

  public XMLSAXAccessor(Document doc, String msgType)
  {
    inMsg = doc;
    inMsgType = msgType;
    inMsgCategory = MessagingHelper.getNativeMessageCategory();
  }

  public XMLSAXAccessor(Document doc, String msgType, String msgCategory)
  {
    inMsg = doc;
    inMsgType = msgType;
    inMsgCategory = msgCategory;
  }

    public XMLSAXAccessor(InputStream is, String msgType, String msgCategory)
  {
    inputStream = is;
    inMsgType = msgType;
    inMsgCategory = msgCategory;
  }

  /**
     This method simply returns the current mesasge (as passed into the
     constructor, without any conversion, parsing, or validation.
  */
  public Document getInboundMessage()
  {
    return inMsg;
  }

  public String getMessageCategory()
  {
    return inMsgCategory;
  }

  /**
   * Triggers convert() on first use; conversion errors propagate as SelnoliaException.
   */
  public Document getMessage() throws SelnoliaException
  {
    if(!bConverted)
    {
      convert();
    }
    return m_xmlMsg;
  }

  /**
   * After conversion this is the type reported by the converter for non-native input, or the
   * inbound type unchanged for native input.
   */
  public String getMessageType() throws SelnoliaException
  {
    if(!bConverted)
    {
      convert();
    }
    return m_msgType;
  }

  /**
   * The bean table is built once and cached, so dstId only matters on the first call; later calls
   * return the same table whatever dstId they pass.
   */
  public BizObjTable getBizObjs(String dstId) throws SelnoliaException
  {
    if(!bConverted)
    {
      convert();
    }
    if(m_bizObjects == null)
    {
      m_bizObjects = xml2Beans(dstId);
    }
    return m_bizObjects;
  }

  /**
   * The input stream is parsed; a DOM cracker, which has no stream, hands over its parsed Document,
   * which is then read as text. Non-native categories go through a converter into a memory buffer
   * first. Native input is parsed directly from the stream.
   */
  public void convert() throws SelnoliaException
  {
    if(timerLog.isDebugEnabled()) timerLog.debug("<<BEGIN: Conversion of xml message");
    // A recorded failure is rethrown without retrying, so the input stream, which may already be
    // consumed, is never parsed a second time.
    if(bError)
    {
      if(lastError != null)
      {
        throw lastError;
      }
      else
      {
        return;
      }
    }

    // When both a stream and a Document are present, the stream wins and the Document is ignored.
    if(inputStream == null && inMsg != null)
    {
      inputStream = new ByteArrayInputStream(DOMSerializer.DOMtoString(inMsg).getBytes(StandardCharsets.UTF_8));
    }
    // Fails when there is neither stream nor Document. The error is recorded so retries fail the
    // same way.
    if(inputStream == null || inMsgCategory == null)
    {
      bError = true;
      lastError = new MessagingException("Input Message cannot be processed for the message category " + inMsgCategory);
      throw lastError;
    }

    try
    {
      if(!isNative())
      {
        if(timerLog.isDebugEnabled()) timerLog.debug("<<BEGIN: Conversion of a message not in native format");
        ConverterFactory cf = ConverterFactory.getConverterFactory();
        if(log.isDebugEnabled()) log.debug("Getting converter for msgType=" + inMsgType + " & MsgCat=" + inMsgCategory);
        Converter converter = null;
        try
        {
          // The converter is looked up by inbound type and category, targeting the configured
          // native category.
          converter = cf.getIncomingConverter(inMsgType, inMsgCategory,MessagingHelper.getNativeMessageCategory());
        }
        catch(ConverterException ce)
        {
          bError = true;
          lastError = ce;
          throw lastError;
        }

        if(converter == null)
        {
          bError = true;
          lastError = new SelnoliaException("Converter not found for MessageCategory=" + inMsgCategory + " and MessageType=" + inMsgType);
          throw lastError;
        }

        converter.setSource(inputStream);
        // The whole converted message is buffered in memory, so it can be logged and then parsed
        // from its bytes.
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        converter.setTarget(temp);
        try
        {
          converter.convert();
        }
        catch(ConverterException ce)
        {
          bError = true;
          lastError = ce;
          throw lastError;
        }

        // The converter may rename the message type, so the converted type replaces the inbound
        // one.
        m_msgType = converter.getConvertedMessageType();

        if(log.isDebugEnabled())
        {
          log.debug("Converted MessageType=" + m_msgType);
          log.debug("Converted RawData:");
          log.debug(temp.toString());
        }

        // get a parser
        XMLReader reader = m_parser.getXMLReader();
        // External entities and external DTD loading are turned off before parsing the converted
        // text.
        disableExternalEntities(reader);
        // set the content handler
        SAXDispatchHandler dh = getHandler();
        // The handler is given the reader and registered for content events; the subclass later
        // reads the content model from this same handler.
        dh.setParser(reader);
        reader.setContentHandler(dh);

        // okay, parse away
        try
        {
          reader.parse(new InputSource(new ByteArrayInputStream(temp.toByteArray())));
        }
        catch (SAXException se)
        {
          log.error(se,se);
          bError = true;
          lastError = new MessagingException("Can't parse the incoming document", se);
          throw lastError;
        }

        if(timerLog.isDebugEnabled()) timerLog.debug(">>END: Conversion of a message not in native format");
      }
      else //native
      {
        if(timerLog.isDebugEnabled()) timerLog.debug("<<BEGIN: Parsing xml message that is in native format");
        // get a parser
        XMLReader reader = m_parser.getXMLReader();
        // Same setup as the converted branch: external loading off, then the subclass handler
        // receives all content events.
        disableExternalEntities(reader);
        // set the content handler
        SAXDispatchHandler dh = getHandler();
        dh.setParser(reader);
        reader.setContentHandler(dh);

        if(timerLog.isDebugEnabled()) timerLog.debug("<<BEGIN: Parsing request xml");

        // okay, parse away
        try
        {
          // The inbound stream is read directly and consumed by this parse.
          reader.parse(new InputSource(inputStream));
        }
        catch (SAXException se)
        {
          se.printStackTrace();
          bError = true;
          lastError = new MessagingException("Can't parse the incoming document", se);
          throw lastError;
        }

        if(timerLog.isDebugEnabled()) timerLog.debug(">>END: Parsing request xml");

        // Native input keeps the inbound message type.
        m_msgType = inMsgType;

        if(timerLog.isDebugEnabled()) timerLog.debug(">>END: Parsing xml message that is in native format");
      }

      if(log.isDebugEnabled())
      {
        log.debug("Content model after conversion & parsing:");
        log.debug(getXMLContent());
      }

      // Reached only after a parse without error, so later getters skip convert().
      bConverted = true;
    }
    catch(IOException ioe)
    {
      // Covers I/O failures from both the converter and the parser; the error is recorded like the
      // others.
      log.error(ioe,ioe);
      bError = true;
      lastError = new SelnoliaException(ioe);
      throw lastError;
    }

    if(timerLog.isDebugEnabled()) timerLog.debug(">>END: Conversion of xml message");
  }

  /**
   * Each of the three features is set independently; a reader that rejects one
   * (SAXNotRecognizedException or SAXNotSupportedException, both SAXExceptions) only logs it, and
   * the loop goes on to the rest.
   */
  private static void disableExternalEntities(XMLReader reader)
  {
    String[] features = {
      "http://xml.org/sax/features/external-general-entities",
      "http://xml.org/sax/features/external-parameter-entities",
      "http://apache.org/xml/features/nonvalidating/load-external-dtd"
    };
    for (int i = 0; i < features.length; i++)
    {
      try
      {
        reader.setFeature(features[i], false);
      }
      catch (SAXException se)
      {
        if(log.isDebugEnabled()) log.debug("XML reader feature not supported: " + features[i]);
      }
    }
  }

  /**
   * Builds the DTD path from the repository preference, or the default directory, plus the type
   * and ".dtd"; for type "Order" with no preference set, this gives "WEB-INF/messages/Order.dtd"
   * before adjustFileName translates it.
   */
  private String getMessageDTD(String msgType)
  {
	  String filename = LegacyPreferences.getString(MESSAGE_REPOSITORY);
	  if( filename == null)
	     filename = DEF_MESSAGE_REPOSITORY;
	  filename += msgType + DTD_EXT;

    filename = LegacyFileUtils.adjustFileName(filename, false, false, false); // translate filename if necessary

	  if(log.isDebugEnabled())
      log.debug("Message DTD = " + filename);

	  return filename;
  }

  private void validateMessage(Document doc, String dtd) throws SelnoliaParserException
  {
  }

  /**
   * Every element anywhere below the root whose "type" attribute is "BusinessObject" becomes a
   * bean, in document order. When dstId is given, the session update runs first and throws if no
   * session matches, so no table is built in that case.
   */
  private BizObjTable xml2Beans(String dstId) throws SelnoliaException
  {
    Element root = m_xmlMsg.getDocumentElement();
    BizObjTable vecBeans = new BeanTableDefault();

	if(dstId != null)
      updateRemoteSessionId(dstId, root);

    // Search for all Elements whose attribute "type" = "BusinessObject"
    List elNodes = XMLUtils.searchDescendantsAllByAttribute(root,"type", "BusinessObject");
    int numOfNodes = elNodes.size();
    for (int i=0; i<numOfNodes; i++)
    {
      IData bean = XMLHelper.newBeanFromXML((Element)elNodes.get(i));
      vecBeans.putBean(bean);
    }

    return vecBeans;
  }

  private boolean isNative()
  {
    // A null category never matches, because equalsIgnoreCase(null) returns false.
    if(NATIVE_MSG_Category.equalsIgnoreCase(inMsgCategory)) {
      return true;
    }

    if(MessagingHelper.getNativeMessageCategory().equalsIgnoreCase(inMsgCategory)) {
      return true;
    }
    return false;
  }

  /**
   * Stores SenderName as the ManufacturerName preference, but only when the MessageHeader contains
   * a SystemCredentials element.
   */
  private void processSender(Element root) throws SelnoliaException
  {
    Element emh = XMLUtils.getElementByName(root, "MessageHeader");
    Element esc = XMLUtils.getElementByName(emh, "SystemCredentials");
    if(esc == null) return;

    String senderName = XMLUtils.getValue(emh, "SenderName");
    if(senderName != null)
    {
        LegacyPreferences.setString("ManufacturerName", senderName);
    }
  }

  /**
   * The header's SessionID is copied to the first remote session whose distributor key equals
   * dstId. Long.decode accepts hex ("0x1F", "#1F") and leading-zero octal, so "010" matches key 8,
   * and a malformed id throws NumberFormatException. With no match, CMGT_E_DIST_NOT_FOUND is
   * thrown with dstId as its argument.
   */
  private void updateRemoteSessionId(String dstId, Element root) throws ICCException
  {
    Element elem = XMLUtils.getElementByName(root, "MessageHeader");
    String remoteSessionId = XMLUtils.getValue(elem, "SessionID");
    ListIterator iterator = SelnoliaAppEnv.remoteSessions();

    Long LdstId = Long.decode(dstId);
    long ldstId = LdstId.longValue();


    while(iterator.hasNext())
    {
      RemoteSession remoteSession = (RemoteSession)iterator.next();
      long did = remoteSession.getDistributorKey();
      if(did == ldstId)
      {
        remoteSession.setId(remoteSessionId);
        return;
      }
    }

    String[] args = {dstId};
    throwException("CMGT_E_DIST_NOT_FOUND", args);
  }

  /**
   * Both overloads always throw; the message text comes from the messaging resource bundle, keyed
   * by the error code.
   */
  protected void throwException(String errorCode) throws ICCException
  {
     ResourceBundle  bundle = SelnoliaI18N.getBundle("com.selnolia.dcm.messaging.MessagingResourceBundle");
     throw new ICCException(bundle.getString(errorCode));
  }

  protected void throwException(String errorCode, String[] args) throws ICCException
  {
    ResourceBundle  bundle = SelnoliaI18N.getBundle("com.selnolia.dcm.messaging.MessagingResourceBundle");
    // MessageFormat fills {0}, {1}… placeholders in the bundle text from args in order.
    throw new ICCException(MessageFormat.format(bundle.getString(errorCode), args));
  }

  /**
   * Takes effect only if set before conversion runs.
   */
  protected void setInboundMessageType(String msgType)
  {
    inMsgType = msgType;
  }

  /**
   * Used by convert() only when no input stream is set, since a stream takes precedence.
   */
  protected void setInboundMessage(Document msg)
  {
    inMsg = msg;
  }

  /*------------------command bean access -----------------methods*/

  public Object getObject(Class type, String name) throws BizletException
  {
    buildParamtable();
    Object obj = m_params.get(name);
    if(obj != null)
    {
      if(type.isInstance(obj))
        return obj;
      else
        throw new BizletException("Can't convert the parameter " + name + " to " + type.getName());
    }
    else
    {
      throw new BizletException("Can't find the specified parameter: " + name);
    }
  }

  public Object getObject(String className, String name) throws BizletException
  {
    try
    {
      // The class is resolved by Class.forName; an unknown name becomes a BizletException carrying
      // the cause.
      return getObject(Class.forName(className),name);
    }
    catch(ClassNotFoundException cnfe)
    {
      throw new BizletException("Can't find the specifed class : " + className, cnfe);
    }
  }

  public Iterator getParameterNames() throws BizletException
  {
    buildParamtable();
    return m_params.keySet().iterator();
  }

  /**
   * Builds the table only once per instance. Two beans of the same type map to the same key, so
   * the later one replaces the earlier.
   */
  protected void buildParamtable() throws BizletException
  {
    if(m_params != null) // already built
      return;

    m_params = new Hashtable();
    BizObjTable bt = null;
    try
    {
      bt = getDataBeans();
    }
    catch(SelnoliaException ce)
    {
      throw new BizletException("Can't create parameter accessor", ce);
    }

    // getDataBeans() may return null, which leaves the table empty rather than failing.
    if(bt != null)
    {
      Iterator it = bt.beansIterator();
      while(it.hasNext())
      {
        DataBean bean = (DataBean)it.next();
        String beanName = bean.getType() + BEAN_SUFFIX;
        m_params.put(getBeanParamName(beanName),bean);
      }
    }
  }

  /**
   * beanName always ends in "Bean", so charAt(0) never sees an empty string; "OrderBean" becomes
   * "orderBean".
   */
  private String getBeanParamName(String beanName)
  {
    char firstChar = Character.toLowerCase(beanName.charAt(0));
    return new Character(firstChar).toString() + beanName.substring(1);
  }

  public boolean isConverted()
  {
    return bConverted;
  }

  /**
   * Supplies the handler convert() registers for parsing; the subclass reads its content model
   * afterwards.
   */
  abstract public SAXDispatchHandler getHandler();

  abstract public String getXMLContent();

  /**
   * Default has no beans, so buildParamtable() yields no parameters unless a subclass overrides
   * this.
   */
  public BizObjTable getDataBeans() throws SelnoliaException
  {
    return null;
  }

  /**
   * Reads the stream in 4096-byte chunks until read returns 0 or -1 and logs it at debug level,
   * then calls reset() to rewind. reset() works only on streams that support mark; others throw
   * IOException, which is printed.
   */
  protected void dumpInputStream(InputStream source)
  {
    try
    {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
    	byte[] buff = new byte[4096];
	    int len=0;
		do {
			len = source.read(buff, 0, buff.length);
			if(len > 0) os.write(buff, 0, len);
		} while (len > 0);
		if(log.isDebugEnabled())
      log.debug(os.toString());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        source.reset();
      } catch(IOException ioe)
      {
        ioe.printStackTrace();
      }
    }
  }

  public SelnoliaException getLastError()
  {
    return lastError;
  }
}
