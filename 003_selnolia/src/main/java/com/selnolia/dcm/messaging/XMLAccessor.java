package com.selnolia.dcm.messaging;

import com.selnolia.api.converter.Converter;
import com.selnolia.api.converter.ConverterFactory;
import com.selnolia.api.dataservices.IData;
import com.selnolia.api.dataservices.XMLHelper;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.api.xml.XMLUtils;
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
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for extracting xml message info.  Supports both native
 * format and one of the conversion formats.
 * Provides access to underlying xml document
 * and access to business objects.
 * It abstracts out the differences in various message formats.
 *
 */
public class XMLAccessor implements ParameterAccessor {

    /**
     * namespace of logger
     */
    private static final Logger log = Logger.getLogger(XMLAccessor.class);

    /**
     * Preference identifier for XML Messages directory (
     * WEB-INF/messages by default).
     */
    private static final String MESSAGE_REPOSITORY =
                        "XMLMessages.messagesRepository";

    /***
     * Location of DTDs for incoming messages
     */
    private static final String DEF_MESSAGE_REPOSITORY = "WEB-INF/messages/";

    /***
     * Extension for dtd files
     */
    private static final String DTD_EXT = ".dtd";

    /**
     * Package for beans
     */
    private static final String BEAN_PACKAGE = "com.selnolia.bean.simple.";

    /**
     * Suffix for beans
     */
    private static final String BEAN_SUFFIX = "Bean";

    /**
     * inbound message (native or converted)
     */
    private Document inMsg = null;

    /**
     * message type for inbound message - used if inbound is converted
     * message
     */
    private String inMsgType = null;

    /**
     * message category that the incoming message is associated with.
     */
    private String inMsgCategory = null;

    /**
     * an open stream to the http socket
     */
    private InputStream inputStream = null;

    /**
     * flag for conversion of message done
     */
    private boolean bConverted = false;

    /**
     * outbound message (always native)
     */
    private Document m_xmlMsg = null;

    /**
     * message type of outbound message (used if inbound is native type)
     */

    private String m_msgType = null;

    /** business objects
     */
    protected BizObjTable m_bizObjects = null;

    /**
     * beans that are associated with this request, keyed by parameter name.
     */

    private Hashtable m_params = null;


    /**
     * Constructor to be used by subclasses that do not know
     * of input message at time of creation.
     */
    public XMLAccessor() {
        // Native category is fixed here, so convert() treats the message as native unless a
        // category is set later; inMsg stays null until setInboundMessage is called, and convert()
        // rejects a null inMsg.
        inMsgCategory = MessagingHelper.getNativeMessageCategory();
    }

    /**
     * <code>XMLAccessor</code> Constructor to build an XMLAccessor
     * from the data cracked from an MessageCracker Object.
     *
     * @param msgCracker a <code>MessageCracker</code> object that holds
     *         processed request data from a Web Service Request, eg. SOAP.
     */
    public XMLAccessor(MessageCracker msgCracker) {
        // All four values come from the cracker; a null cracker throws here, before any field is
        // set.
        inMsg = msgCracker.getMessage();
        inMsgType = msgCracker.getMessageType();
        inMsgCategory = msgCracker.getMessageCategory();
        inputStream = msgCracker.getInputStream();
    }

    /**
     * constructor for category with unknown message type
     */
    public XMLAccessor(String msgCategory) {
        inMsgCategory = msgCategory;
    }

    /**
     * constructor for category with message type
     */
    public XMLAccessor(String msgCategory, String msgType) {
        inMsgCategory = msgCategory;
        inMsgType = msgType;
    }

    /**
     * constructor for doc with message type,
     * assume doc is native
     */
    public XMLAccessor(Document doc, String msgType) {
        inMsg = doc;
        inMsgType = msgType;
        inMsgCategory = MessagingHelper.getNativeMessageCategory();
    }

    /**
     * constructor for doc with message type and message category.
     */
    public XMLAccessor(Document doc, String msgType, String msgCategory) {
        inMsg = doc;
        inMsgType = msgType;
        inMsgCategory = msgCategory;
    }

    /**
     * constructor for an inputstream with message type and
     * message category.
     */
    public XMLAccessor(InputStream is, String msgType, String msgCategory) {
        inputStream = is;
        inMsgType = msgType;
        inMsgCategory = msgCategory;
    }

    /**
     * Returns inbound message if there was one - null otherwise.
     */
    public Document getInboundMessage() {
        return inMsg;
    }

    /**
     * Returns the message category that the inbound message is associated with.
     * If null there was no inbound message
     */
    public String getMessageCategory() {
        return inMsgCategory;
    }

    /**
     * Returns outbound (native format) message
     */
    public Document getMessage() throws SelnoliaException {
        // getMessage, getMessageType and getBeans all convert lazily on first use; once bConverted
        // is set, later calls return the cached native document without reparsing.
        if (!bConverted) {
            convert();
        }
        return m_xmlMsg;
    }

    /**
     * Returns outbound (native format) message MessageType
     */
    public String getMessageType() throws SelnoliaException {
        if (!bConverted) {
            convert();
        }
        return m_msgType;
    }


    /**
     * Return individual Business Objects
     */
    public BizObjTable getBeans(String dstId) throws SelnoliaException {
        if (!bConverted) {
            convert();
        }
        // Beans are built once and cached, so the dstId of the first call is the only one used for
        // the session-id update; later calls with another dstId get the same table back.
        if (m_bizObjects == null) {
            m_bizObjects = xml2Beans(dstId);
        }
        return m_bizObjects;

    }//getBeans()


    /**
     * Handles preprocessing for inbound message
     * conversion etc.  Also handles the case for
     * native message as input.
     */
    private void convert() throws SelnoliaException {
        // A stream-only accessor, built with an InputStream and no Document, passes here so the
        // converter branch below can read from inputStream.
        if ((inMsg == null && inputStream == null) || inMsgCategory == null) {
            throw new MessagingException("Input Message cannot be processed "+
                "for the message category " +inMsgCategory);
        }

        ByteArrayInputStream istream;

        try {
            // check whether native message - i.e. no conversion necessary
            if (!isNative()) {
                ConverterFactory cf = ConverterFactory.getConverterFactory();
                if (log.isDebugEnabled()) {
                    log.debug("Getting converter for msgType="+inMsgType +" & MsgCat="+inMsgCategory);
                }
                Converter converter = cf.getIncomingConverter(inMsgType,
                    inMsgCategory, MessagingHelper.getNativeMessageCategory());
                // With no converter for a non-native category, m_xmlMsg stays null and the message
                // drops through to the native fallback below, unconverted.
                if (converter != null) {
                    // set up source and target for converter
                    if (inMsg != null) {
                        converter.setSource(inMsg);
                    }
                    else {
                        converter.setSource(inputStream);
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    converter.setTarget(out);
                    converter.convert();
                    // The converter writes to memory and the bytes are reparsed into a DOM, so a
                    // whole converted message is held twice while this runs.
                    istream = new ByteArrayInputStream(out.toByteArray());

                    // convert stream to Document for further work
                    XMLParser parser = new XMLParser();
                    m_xmlMsg =  parser.parse(istream);

                    // get message type
                    m_msgType = XMLUtils.getValue(m_xmlMsg, "MessageType");
                    // The pretty print goes to standard output rather than to the logger, and only
                    // when debug logging is on.
                    if (log.isDebugEnabled()) {
                        log.debug("Converted Message:");
                        DOMSerializer.prettyPrint(m_xmlMsg, System.out);
                    }
                }
            }
            // case where no converter was found rather than being native type
            // validate against it's own dtd if it exists!

            if (m_xmlMsg == null) {
                    // Used for native messages and for non-native ones with no converter; the
                    // inbound type is kept as the outbound type, so m_msgType may be null when no
                    // type was supplied.
                    m_xmlMsg = inMsg;
                    m_msgType = inMsgType;
            }

            if (m_xmlMsg == null) {
                throw new MessagingException("Input Message cannot be processed "+
                    "for the message category " +inMsgCategory);
            }

            // at this point we have a native message
            validateMessage(m_xmlMsg, getMessageDTD(m_msgType));

            // don't want to convert it again -- we will never branch
            // to this method again automatically.
            bConverted = true;

        }
        catch (IOException ioe) {
            throw new SelnoliaException(ioe);
        }

    }

    /**
     * Uses DTD specified for native message type.
     * Lookup in xml messages directory
     */
    private String getMessageDTD(String msgType) {
        //
        // message dtds reside in WEB-INF/messages directory by default
        //
        String filename = LegacyPreferences.getString(MESSAGE_REPOSITORY);
        if (filename == null) {
            filename = DEF_MESSAGE_REPOSITORY;
        }

        // The repository preference is joined straight onto the name, so it must end with a
        // separator; with the default, type "Order" gives WEB-INF/messages/Order.dtd before
        // adjustment.
        filename += msgType + DTD_EXT;
        filename =LegacyFileUtils.adjustFileName(filename, false, false, false);
        if (log.isDebugEnabled()) {
            log.debug("Message DTD = "+filename);
        }
        return filename;
    }//getMessageDTD


    /**
     * Validates message against dtd specified; currently performs no validation.
     */
    private void validateMessage(Document doc, String dtd)
        throws SelnoliaParserException {

    }//validateMessage

    /**
     * Method xml2Beans.
     * Converts xml to business objects known about
     */
    private BizObjTable xml2Beans(String dstId) throws SelnoliaException {
        Element    root = m_xmlMsg.getDocumentElement();
        //
        // generate beans from each xml msg of type business object
        //
        BizObjTable  vecBeans = new BeanTableDefault();
        // get xml elements in document that are business objects
        List  elNodes = null;
        String        bizObjName = null;

        // sync xml session id with the remote session of the distributor.
        if (dstId != null) {
            // A non-numeric dstId makes Long.decode throw NumberFormatException, and this happens
            // before any beans are built.
            updateRemoteSessionId(dstId, root);
        }
        // Every descendant whose type attribute is "BusinessObject" becomes a bean, nested ones
        // included, in document order.
        elNodes = XMLUtils.searchDescendantsAllByAttribute(root, "type", "BusinessObject");

        int numOfNodes = elNodes.size();

        // An empty table, not null, is returned when the message holds no business objects.
        if (numOfNodes == 0) {
            return vecBeans;
        }

         for(int i=0; i < numOfNodes; i++) {
            IData bean = XMLHelper.newBeanFromXML((Element) elNodes.get(i));
            vecBeans.putBean(bean);
        }

        return vecBeans;
    }//xml2Beans


    /**
     * method checks whether incoming message
     * must be converted
     */
    private boolean isNative() {
       // The comparison ignores case, and a null inMsgCategory counts as non-native rather than
       // throwing.
       if (MessagingHelper.getNativeMessageCategory()
           .equalsIgnoreCase(inMsgCategory)) {
            return true;
          }
        return false;
    }//isNative

    /**
     * Updates the manufacturer name.
     */
    private void processSender(Element root) throws SelnoliaException {
        Element messageHeader = XMLUtils.getElementByName(root, "MessageHeader");
        Element systemCredentials = XMLUtils.getElementByName(messageHeader, "SystemCredentials");

        if (systemCredentials == null) {
            return;
        }

        // update manufacturer name
        String senderName = XMLUtils.getValue(messageHeader, "SenderName");
        if (senderName != null) {
            LegacyPreferences.setString("ManufacturerName", senderName);
        }
    }

    /**
     * Sets the ID of the RemoteSession that corresponds to the id of the distributor.
     *
     * @param dstId the id of the distributor.
     * @param root the root of the message.
     */
    private void updateRemoteSessionId(String dstId, Element root)
        throws ICCException {
        Element elem = XMLUtils.getElementByName(root, "MessageHeader");
        if (elem == null) {
            return;
        }

        String remoteSessionId = XMLUtils.getValue(elem, "SessionID");
        // A missing or empty SessionID leaves every remote session untouched and raises no error.
        if (remoteSessionId == null || remoteSessionId.length() == 0) {
            return;
        }

        // find the RemoteSession associated with that distributor
        // and set the remote session id on it.

        ListIterator iterator = SelnoliaAppEnv.remoteSessions();
        // Long.decode accepts hex and octal prefixes as well, so "0x1F" matches distributor key
        // 31.
        Long dstIdLong = Long.decode(dstId);
        long dstKey = dstIdLong;

        // Only the first session with a matching distributor key is updated; reaching the end of
        // the list without a match throws CMGT_E_DIST_NOT_FOUND.
        while (iterator.hasNext()) {
            RemoteSession remoteSession = (RemoteSession) iterator.next();
            long did = remoteSession.getDistributorKey();
            if (did == dstKey) {
                remoteSession.setId(remoteSessionId);
                return;
            }
        }

        String[] args = new String[1];
        args[0] = dstId;
        throwException("CMGT_E_DIST_NOT_FOUND", args);
    }

    /**
     * A simple method to throw a touch point exception with the input
     * string segregated in a reusable fashion.
     */

    protected void throwException(String errorCode) throws ICCException {
            ResourceBundle bundle = SelnoliaI18N.getBundle("com.selnolia.dcm.messaging.MessagingResourceBundle");
            throw new ICCException (bundle.getString(errorCode));
    }

    /**
     * A simple method to throw a touch point exception with the input
     * string segregated in a reusable fashion.
     */

    protected void throwException(String errorCode, String[] args)
    throws ICCException {
            ResourceBundle bundle = SelnoliaI18N.getBundle("com.selnolia.dcm.messaging.MessagingResourceBundle");
            // The args fill MessageFormat placeholders such as {0} in the bundle text; a missing
            // key throws MissingResourceException instead of ICCException.
            throw new ICCException(MessageFormat.format(bundle.getString(errorCode), args));
    }

    /**
     * Method setInboundMessageType.
     */
    protected void setInboundMessageType(String msgType) {
        inMsgType = msgType;
    }

    /**
     * Method getInboundMessageType.
     */
    protected String getInboundMessageType() {
        return inMsgType;
    }

     protected void setInboundMessage(Document msg) {
        inMsg = msg;
    }

    //////////////////////////////////////////
    //  Request Dispatcher parameter api /////
    /////////////////////////////////////////


    /**
     * Returns an object based on its type and name.
     * Supported types are beans and dom value objects
     *
     */
    public Object getObject(Class type, String name)
                                throws BizletException {
        // The parameter table is built once from getBeans(null), so it never triggers the
        // remote-session update.
        buildParamtable();

        Object obj = m_params.get(name);
        if (obj != null) {
            // A null name would make Hashtable throw NullPointerException; a name present with an
            // incompatible type raises a different message from an absent name.
            if (type.isInstance(obj)) {
                return obj;
            }
            else {
                throw new BizletException("Can't convert the parameter "
                          + name + " to " +  type.getName());
            }
        }
        else  {
            throw new BizletException("Can't find the specified parameter: "
                + name);
        }
    }

    /**
     * Returns an object based on its type and name.
     * Supported types are beans and dom value objects
     *
     */
    public Object getObject(String className, String name)
                                throws BizletException {
        try {
            return getObject(Class.forName(className), name);
        }
        catch(ClassNotFoundException cnfe) {
            throw new BizletException("Can't find the specifed class : "
                                         + className, cnfe);
        }
    }

    /**
     * Returns an iterator over the names of the objects this
     * accessor manages
     *
     */
    public Iterator getParameterNames() throws BizletException {
        buildParamtable();
        return m_params.keySet().iterator();
    }

    // private stuff
    private void buildParamtable() throws BizletException {

        if (m_params != null) {
            return;
        }

        m_params = new Hashtable();
        BizObjTable bizObjs = null;

        // Build the main business objects
        try {
            bizObjs = getBeans(null);
        }

        catch(SelnoliaException ce) {
            throw new BizletException("Can't extract business objects", ce);
        }

        if (bizObjs == null || bizObjs.isEmpty()) {
            return;
        }

        Enumeration e = bizObjs.elements();
        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            if (obj instanceof IData) {
                // Bean names are the business object name plus "Bean" with a lower-case first
                // letter, e.g. "Order" becomes "orderBean". Objects with the same name overwrite
                // each other, and the last one wins.
                String beanName = ((IData)obj).getBizobjName() + BEAN_SUFFIX;
                m_params.put(getBeanParamName(beanName), obj);
            }
        }
    }

    private String getBeanParamName(String beanName) {
        // An empty beanName would throw here, but the "Bean" suffix means the name always has at
        // least four characters.
        char firstChar =Character.toLowerCase(beanName.charAt(0));
        return new Character(firstChar).toString() + beanName.substring(1);
    }



}
