/*
 * Builds reply messages for a request by collecting the beans named in the DTD for a message type.
 * It can fetch them through a ParameterAccessor into a ReplyMessage, or take them from a
 * BizObjTable and place them in a DOM tree under a root element. Every result goes through a
 * convert overload. When the target category is null or matches the source category, the message
 * is returned or written unchanged; otherwise an outgoing Converter transforms it. The DOM path
 * reads its header values from the instance Hashtable ht, so prepareReplyMessageData must run
 * before beans2xml. The business object names for each message type are parsed from the DTD once
 * and kept in a static map shared by all instances. Failure replies fall back to a fixed XML
 * string when building the normal reply throws.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.converter.Converter;
import com.selnolia.api.converter.ConverterFactory;
import com.selnolia.api.dataservices.IData;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.SelnoliaRuntimeException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.msgService.Errors;
import com.selnolia.api.msgService.MessageHeader;
import com.selnolia.api.msgService.ReplyHeader;
import com.selnolia.api.msgService.ReplyMessage;
import com.selnolia.api.msgService.RequestMessage;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.SelnoliaDTD;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.dataservices.DataBean;
import com.selnolia.dcm.bizlet.BizletException;
import com.selnolia.dcm.bizlet.ParameterAccessor;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.SelnoliaContext;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.core.NeedAuthenticationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a response to be sent back to the requester. The
 * response is either sent in XML format or any converted format.
 */
public class XMLResponseGenerator {

    /**
     * General logger; at debug level it also turns on pretty-printing of every built and converted
     * document to System.out.
     */
    private static final Logger log = Logger.getLogger(XMLResponseGenerator.class);

    /**
     * Separate logger name so the BEGIN/END lines, which carry System.currentTimeMillis values,
     * can be switched on apart from general debug output.
     */
    private static final Logger timerLog = Logger.getLogger("com.selnolia.dcm.messaging.timer.XMLResponseGenerator");
    static private final String MODULE_NAME = "MESSAGING";

    /**
     * Compile-time true, so the monitor hooks run for every matching bean in beans2xml and
     * generateReplyMessage.
     */
    static private final boolean ENABLE_MONITORING = true;

    /**
     * Session attribute key whose String value is copied into SenderID under SystemCredentials in
     * the message header.
     */
    public static final String CACHE_IP_ADDRESS_KEY = "CACHE_IP_ADDRESS_KEY";

    /**
     * Used both as the header message type and as the messageType handed to convert, so the
     * converter factory is asked for a converter registered for failure replies.
     */
    public static final String FAILURE_MSG_TYPE = "ProcessingFailureReply";

    /**
     * The DTD path is the repository value plus the message type plus ".dtd". For example, the
     * default "WEB-INF/messages/" with type "OrderReply" gives "WEB-INF/messages/OrderReply.dtd",
     * before SelnoliaContext.adjustFileName is applied.
     */
    public static final String MESSAGE_REPOSITORY = "XMLMessages.messagesRepository";
    public static final String DEF_MESSAGE_REPOSITORY = "WEB-INF/messages/";

    protected static final String[] nonBizObjs = {
        "MessageHeader", "RemoteUser", "ReplyHeader"
    };

    public static final String MESSAGE_HEADER = "MessageHeader";
    public static final String MESSAGE_TYPE = "MessageType";
    public static final String MESSAGE_VERSION = "MessageVersion";
    public static final String MESSAGE_ID = "MessageID";
    public static final String SESSION_ID = "SessionID";
    public static final String MESSAGE_TIME_STAMP = "MessageTimeStamp";
    public static final String SYSTEM_CREDENTIALS = "SystemCredentials";
    public static final String SENDER_ID = "SenderID";
    public static final String SENDER_NAME = "SenderName";
    public static final String SENDER_AUTHENTICATOR = "SenderAuthenticator";

    public static final String REMOTE_USER = "RemoteUser";
    public static final String USER_LOGIN = "UserLogin";
    public static final String USER_FULLNAME = "UserFullName";
    public static final String USER_AUTHENTICATOR = "UserAuthenticator";
    public static final String USER_LOCALE = "UserLocale";

    public static final String REPLY_HEADER = "ReplyHeader";
    public static final String REPLY_STATUS_CODE = "ReplyStatusCode";
    public static final String REPLY_STATUS_MESSAGE = "ReplyStatusMessage";
    public static final String USER_INFO_MESSAGE = "UserInfoMessage";
    public static final String IN_RESPONSE_TO_ID = "InResponseToID";

    public static final String ERRORS = "Errors";
    public static final String ERROR = "Error";
    public static final String ERROR_CODE = "ErrorCode";
    public static final String ERROR_MESSAGE = "ErrorMessage";
    public static final String STACK_TRACE = "StackTrace";
    public static final String DESCRIPTION = "Description";

    public static final boolean INCLUDE_ERROR_DETAILS = true;

    XMLResponse response = null;

    String m_authUser = null;

    String m_authPassword = null;

    /**
     * Set to true by any convert overload that takes the cross-category branch, even when no
     * converter was found. It stays false when the categories match or the target is null.
     */
    protected boolean bConverted = false;

    BizObjTable m_bizObjects = null;

    /**
     * Message type after conversion: the converter's reported type, or the input type when no
     * converter exists. It stays null until a cross-category convert runs.
     */
    protected String m_msgType = null;

    OutputStream out = null;

    protected String sourceMsgCategory = null;

    protected String targetMsgCategory = null;

    /**
     * False by default, which means replies carry no session id and the current session is logged
     * out once the header has been built.
     */
    boolean sessionKeepAlive = false;

    /**
     * Static, so every instance and thread shares it. It maps a message type to the List of
     * business object names declared in that type's DTD. The synchronized wrapper makes each
     * single get or put atomic, but not a get followed by a put.
     */
    protected static  Map m_bizObjMap = Collections.synchronizedMap(new HashMap());


    /**
     * The source category is always the native one, and the target comes from the response.
     */
    public XMLResponseGenerator(XMLResponse response) {
        this.sourceMsgCategory = MessagingHelper.getNativeMessageCategory();
        this.targetMsgCategory = response.getTargetMessageCategory();
    }

    /**
     * Source and target are both native, so every convert call passes the message through
     * unchanged.
     */
    public XMLResponseGenerator() {
        this.sourceMsgCategory = MessagingHelper.getNativeMessageCategory();
        this.targetMsgCategory = MessagingHelper.getNativeMessageCategory();
    }

    public XMLResponseGenerator(String targetMsgCategory) {
        this.sourceMsgCategory = MessagingHelper.getNativeMessageCategory();
        this.targetMsgCategory = targetMsgCategory;
    }

    /**
     * A null targetMsgCategory also disables conversion. A null sourceMsgCategory with a non-null
     * target throws a NullPointerException inside convert.
     */
    public XMLResponseGenerator(String sourceMsgCategory, String targetMsgCategory) {
        this.sourceMsgCategory = sourceMsgCategory;
        this.targetMsgCategory = targetMsgCategory;
    }

    /**
     * Stages the header values in ht, builds the ReplyMessage, turns it into a DOM and checks it
     * against the DTD through generateXML, then converts it. An IOException from serialization or
     * parsing is wrapped in a SelnoliaException.
     */
    public Document generateResponse(String messageType,
                                     ParameterAccessor accessor) throws
        SelnoliaException
    {
        try {
            prepareReplyMessageData(messageType, accessor);

            Document doc = generateXML(messageType, null, accessor);
            if (log.isDebugEnabled()) {
                DOMSerializer.prettyPrint(doc, System.out);
            }
            Document convertedDoc = convert(messageType, doc);
            if (log.isDebugEnabled()) {
                DOMSerializer.prettyPrint(convertedDoc, System.out);
            }

            return convertedDoc;
        } catch (IOException ioe) {
            throw new SelnoliaException(ioe);
        }
    }

    /**
     * Streaming variant. It neither stages ht nor validates against the DTD. It builds the
     * ReplyMessage and lets the ReplyMessage overload of convert write it straight to out,
     * bracketed by timing log lines.
     */
    public void generateResponse(String messageType,
                                 ParameterAccessor accessor, OutputStream out) throws SelnoliaException {

        try {
            if (timerLog.isDebugEnabled())
                timerLog.debug("<<BEGIN:Generate reply message = " + System.currentTimeMillis());
            ReplyMessage replyMsg = generateReplyMessage(messageType, null, accessor);
            if (timerLog.isDebugEnabled())
                timerLog.debug(">>END:Generate reply message = " + System.currentTimeMillis());

            if (timerLog.isDebugEnabled())
                timerLog.debug("<<BEGIN:Convert reply message = " + System.currentTimeMillis());
            convert(messageType, replyMsg, out);
            if (timerLog.isDebugEnabled())
                timerLog.debug(">>END:Convert reply message = " + System.currentTimeMillis());
        } catch (IOException ioe) {
            throw new SelnoliaException(ioe);
        }
    }

    /**
     * Delegates to beansToXMLReply; the beans come from the table instead of an accessor.
     */
    public Document generateResponse(String messageType, BizObjTable bizObjs) throws SelnoliaException {
        return beansToXMLReply(messageType, bizObjs);
    }

    public void generateResponse(String messageType, BizObjTable bizObjs, OutputStream out) throws SelnoliaException {
        beansToXMLReply(messageType, bizObjs, out);
    }

    /**
     * prepareReplyMessageData must run first, because beans2xml reads every header element value
     * from ht.
     */
    public Document beansToXMLReply(String messageType, BizObjTable bizObjs) throws SelnoliaException {
        try {
            prepareReplyMessageData(messageType, bizObjs);

            Document doc = beans2xml(messageType, null, bizObjs);
            if (log.isDebugEnabled()) {
                DOMSerializer.prettyPrint(doc, System.out);
            }
            Document convertedDoc = convert(messageType, doc);
            if (log.isDebugEnabled()) {
                DOMSerializer.prettyPrint(convertedDoc, System.out);
            }

            return convertedDoc;
        } catch (IOException ioe) {
            throw new SelnoliaException(ioe);
        }
    }

    /**
     * Same as the Document variant, except the result is written to out by convert and nothing is
     * returned.
     */
    public void beansToXMLReply(String messageType, BizObjTable bizObjs, OutputStream out) throws
        SelnoliaException {

        try {
            prepareReplyMessageData(messageType, bizObjs);

            Document doc = beans2xml(messageType, null, bizObjs);
            if (log.isDebugEnabled()) {
                DOMSerializer.prettyPrint(doc, System.out);
            }
            convert(messageType, doc, out);
        } catch (IOException ioe) {
            throw new SelnoliaException(ioe);
        }
    }

    /**
     * With no throwable, the reply carries no Errors element.
     */
    public void sendProcessingFailureReply(long statusCode, OutputStream out) throws ICCException {
        sendProcessingFailureReply(statusCode, null, out);
    }

    /**
     * Builds a ReplyMessage of type ProcessingFailureReply, version "4.0". The session id is
     * included only under keep-alive; otherwise the session is logged out. Any exception raised
     * while building or converting is printed, and the fixed-string reply from
     * printXMLFailureReply is written instead with the same status code. Only a failure of that
     * fallback escapes, as an ICCException.
     */
    public void sendProcessingFailureReply(long statusCode, Throwable t,
                                           OutputStream out) throws ICCException {

        try {
            ReplyMessage replyMsg = new ReplyMessage();

            if (log.isDebugEnabled())
                log.debug("sendProcessingFailureReply - sessionKeepAlive=" + isSessionKeepAlive());
            if (isSessionKeepAlive()) {
                replyMsg.setMessageHeader(new MessageHeader(FAILURE_MSG_TYPE, "4.0", getSessionID()));
            } else {
                replyMsg.setMessageHeader(new MessageHeader(FAILURE_MSG_TYPE, "4.0", null));
                expireSession();
            }
            replyMsg.setReplyHeader(createReplyHeader(statusCode));

            if (t != null) {
                Errors errors = retrieveErrors(t);
                replyMsg.setErrors(errors);
            }
            convert(FAILURE_MSG_TYPE, replyMsg, out);
        } catch (Exception e) {
            e.printStackTrace();
            printXMLFailureReply(statusCode, out);
        }
    }

    /**
     * Reuses the error list carried by a MessagingErrorsException, either thrown directly or
     * chained inside a Selnolia exception. In every other case it wraps t in a single Error.
     */
    protected Errors retrieveErrors(Throwable t) {
        Errors errors = null;

        // Holds t itself when t is a MessagingErrorsException. For the two Selnolia exception
        // types it holds their chained exception, and for anything else it stays null.
        Exception chainedEx = null;
        if (t instanceof MessagingErrorsException) {
            chainedEx = (MessagingErrorsException) t;
        } else if (t instanceof SelnoliaRuntimeException) {
            chainedEx = ((SelnoliaRuntimeException) t).getChainedException();
        } else if (t instanceof SelnoliaException) {
            chainedEx = ((SelnoliaException) t).getChainedException();
        }

        if (chainedEx != null && chainedEx instanceof MessagingErrorsException) {
            errors = ((MessagingErrorsException) chainedEx).getErrors();
        } else if (chainedEx != null && chainedEx instanceof MessagingErrorsICCException) {
            errors = ((MessagingErrorsICCException) chainedEx).getErrors();
        } else {
            // Otherwise a single Error is built from t. A NeedAuthenticationException gets error
            // code 3001; other throwables keep the code set by the Error constructor.
            com.selnolia.api.msgService.Error error = new com.selnolia.api.msgService.Error(t);
            if (t instanceof NeedAuthenticationException ||
                chainedEx != null && chainedEx instanceof MessagingErrorsICCException) {
                error.setErrorCode(new Long(3001L));
            }
            errors = new Errors(error);
        }

        return errors;
    }

    /**
     * Stages the header values in ht: the type, version "4.0", message id "1", a Date.toString
     * timestamp, the session id and sender, and a reply status of "0" with fixed marker texts. The
     * session is looked up with no bizObjs fallback. Because ht is filled before the parameter
     * loop, a BizletException from the accessor, which is only printed, leaves the headers
     * complete.
     */
    protected void prepareReplyMessageData(String replyType, ParameterAccessor accessor)
        throws ICCException, BizletException {
        ht.put(MESSAGE_TYPE, replyType);
        ht.put(MESSAGE_VERSION, "4.0");

        ht.put(MESSAGE_ID, "1");
        ht.put(MESSAGE_TIME_STAMP, (new Date()).toString());

        SelnoliaSession session =
            getCurrentSession(null);
        if (session != null) {
            String sid = session.getId();
            // Stores the session before its id is published in the header, as getSessionID does.
            SelnoliaSession.storeSession(session);
            ht.put(SESSION_ID, sid);

            String address = (String) session.getAttribute(CACHE_IP_ADDRESS_KEY);
            if (address != null) {
                ht.put(SENDER_ID, address);
            }
        } else {
            // A fixed marker text is used when no session is found, so the SessionID element still
            // has content.
            ht.put(SESSION_ID, "???SessionId Unknown???");
        }

        // The status is "0", and the same marker texts appear in every reply built through ht.
        ht.put(REPLY_STATUS_CODE, Integer.toString(0));
        ht.put(REPLY_STATUS_MESSAGE, "???Reply Status Message Unknown???");
        ht.put(USER_INFO_MESSAGE, "???User Info Message Unknown???");
        ht.put(IN_RESPONSE_TO_ID, "???In Response To ID Unknown???");

        try {
            boolean statusUpdated = false;
            // Reads each parameter through the accessor. A BizletException raised here ends the
            // loop and is caught below.
            Iterator it = accessor.getParameterNames();
            while (it.hasNext()) {
                String paramName = (String) it.next();
                Object object = accessor.getObject(Object.class, paramName);
                if (!statusUpdated && object instanceof IData) {
                    //DO Nothing
                }
            }
        } catch (BizletException be) {
            be.printStackTrace();
        }
    }

    /**
     * Same staging as the accessor variant, but the session may come from bizObjs when the
     * current-session lookup throws, and the session is not stored. bizObjs must not be null,
     * because elements() is called on it without a check.
     */
    protected void prepareReplyMessageData(String replyType, BizObjTable bizObjs) throws
        ICCException {
        SelnoliaSession session = getCurrentSession(bizObjs);

        ht.put(MESSAGE_TYPE, replyType);
        ht.put(MESSAGE_VERSION, "4.0");

        ht.put(MESSAGE_ID, "1");
        ht.put(MESSAGE_TIME_STAMP, (new Date()).toString());

        if (session != null) {
            String address = (String) session.getAttribute(CACHE_IP_ADDRESS_KEY);
            if (address != null) {
                ht.put(SENDER_ID, address);
            }
        }

        ht.put(REPLY_STATUS_CODE, Integer.toString(0));
        ht.put(REPLY_STATUS_MESSAGE, "???Reply Status Message Unknown???");
        ht.put(USER_INFO_MESSAGE, "???User Info Message Unknown???");
        ht.put(IN_RESPONSE_TO_ID, "???In Response To ID Unknown???");

        if (session != null) {
            String sid = session.getId();
            // Hashtable rejects null values, so a session whose getId returns null makes this put
            // throw a NullPointerException.
            ht.put(SESSION_ID, sid);
        } else {
            ht.put(SESSION_ID, "???SessionId Unknown???");
        }

        Enumeration enumeration = bizObjs.elements();
        while (enumeration.hasMoreElements()) {
            Object object = enumeration.nextElement();
            if (object instanceof IData) { //DO NOTHING
            }
        }

    }

    /**
     * Builds the ReplyMessage, converts it to a DOM, resolves and parses the type's DTD, and
     * passes the document to validateDocument. A DTD parse error is printed and rethrown as an
     * ICCException, so no document is returned.
     */
    protected Document generateXML(String msgType, String dstId,
                                   ParameterAccessor accessor) throws
        SelnoliaException, ICCException, IOException {

        ReplyMessage replyMsg = generateReplyMessage(msgType, dstId, accessor);
        Document doc = replyMsg.toXMLDocument();
        if (log.isDebugEnabled()) {
            DOMSerializer.prettyPrint(doc, System.out);
        }

        // Same path rule as getSelnoliaDTD. The adjusted name is kept in dtdName because
        // validateDocument writes it into the DOCTYPE line.
        String dtdName = LegacyPreferences.getString(MESSAGE_REPOSITORY);
        SelnoliaDTD dtdReply = null;
        try {
            if (dtdName == null)
                dtdName = "WEB-INF/messages/";
            dtdName += msgType + ".dtd";
            //Will convert it to a file and parse
            dtdName = SelnoliaContext.getContext().adjustFileName(dtdName);
            if (log.isDebugEnabled())
                log.debug("DTD for building the response = " + dtdName);
            File f = new File(dtdName);
            // Parsing the DTD here makes a missing or malformed DTD file fail the response, even
            // when outgoing validation is turned off.
            dtdReply = new SelnoliaDTD(f);
        } catch (SelnoliaParserException cpe) {
            cpe.printStackTrace();
            throw new ICCException(cpe);
        }

        validateDocument(doc, dtdName);

        return doc;
    }

    /**
     * Creates a document with root "Selnolia", then the MessageHeader, RemoteUser and ReplyHeader
     * sections from ht. It then adds one child per DTD-declared name whose bean is present in
     * bizObjs, in DTD order. Each bean is serialized to its own document and imported deeply,
     * because nodes cannot be appended across documents.
     */
    protected Document beans2xml(String msgType, String dstId,
                                                  BizObjTable bizObjs) throws
        ICCException {

        XMLParser parser = new XMLParser();
        Document docReply = null;

        Element elRoot = null;

        // A cache miss here parses the DTD, and a parse failure ends the call with an
        // ICCException.
        List bizObjList = getBizObjsForMessageType(msgType);

        try {
            docReply = parser.newDocument();
        } catch (SelnoliaParserException cpe) {
            cpe.printStackTrace();
            throw new ICCException(cpe);
        }

        //Adding Root node to the document
        elRoot = docReply.createElement("Selnolia");
        // appendChild returns the attached node. The header helpers locate this root through
        // getDocumentElement, so the root must exist before they are called.
        elRoot = (Element) docReply.appendChild(elRoot);
        //AddMessageHeader
        appendMessageHeader(docReply);

        //Adding Remote User node to the document
        appendRemoteUser(docReply);

        //Adding reply header node to the document
        appendReplyHeader(docReply);

        //Iterate through list of bizObjs and get the bean from the bizobjs list
        Iterator itr = bizObjList.iterator();
        while (itr.hasNext()) {
            String bizObjType = (String) itr.next();
            DataBean bean = (DataBean) bizObjs.getBean(bizObjType);
            // Most special cases compare bean.getType(), but PriceAvailability compares the DTD
            // name bizObjType.
            if (bean != null) {
                //Handle for Lightweight cart and all beans in the cartlist
                if (bean.getType().equalsIgnoreCase("LightWeightShoppingCartList") ||
                        bean.getType().equalsIgnoreCase("MediumPromotionListRequest") ||
                        bean.getType().equalsIgnoreCase("HeavyWeightShoppingCartList") ) {
                    // Copies every bean in the table, declared or not, in table enumeration order.
                    // The break then ends the outer loop, so later DTD names are not processed.
                    // Beans appended before this point appear twice. For example, with DTD names
                    // [Foo, LightWeightShoppingCartList], Foo is appended once by the general
                    // branch and again here.
                    Enumeration enm = bizObjs.elements();
                    while (enm.hasMoreElements()) {
                        // Every table element is cast to DataBean, so any other element type
                        // throws a ClassCastException.
                        DataBean dBean = (DataBean)enm.nextElement();
                        Document cd = dBean.serializeToXml();
                        Node n = docReply.importNode(cd.getDocumentElement(), true);
                        elRoot.appendChild(n);
                    }
                    break;
                } else if (bean.getType().equalsIgnoreCase("User")) {
                       //Add every bean except groups
                       String elem = "";
                       int counter = 0;
                       Enumeration enm = bizObjs.elements();
                       while (enm.hasMoreElements()) {
                           bean = (DataBean) enm.nextElement();
                           if (!bean.getType().equalsIgnoreCase("Group")) {
                               Document docUser = bean.serializeToXml();
                               Node n = docReply.importNode(docUser.getDocumentElement(), true);
                               elRoot.appendChild(n);
                               counter++;
                           }
                       }
                       break;
                } else if (bizObjType.equalsIgnoreCase("PriceAvailability")) {
                    Document doc = bean.serializeToXml();
                    Node n = docReply.importNode(doc.getDocumentElement(), true);
                    elRoot.appendChild(n);

                    // The monitoring hook runs after the bean's element has been appended.
                    if (ENABLE_MONITORING)
                        monitorPriceAvailability(bean);
                } else if (bean.getType().equalsIgnoreCase("ShoppingCartTransfer")) {
                    Document doc = bean.serializeToXml();
                    Node n = docReply.importNode(doc.getDocumentElement(), true);
                    elRoot.appendChild(n);
                    if (ENABLE_MONITORING)
                        monitorShoppingCartTransfer(bean);
                } else if (bean.getType().equalsIgnoreCase("DistiOrderAck")) {
                    Document doc = bean.serializeToXml();
                    Node n = docReply.importNode(doc.getDocumentElement(), true);
                    elRoot.appendChild(n);
                    if (ENABLE_MONITORING)
                        monitorDistiOrderAck(bean);
                } else {
                    Document doc = bean.serializeToXml();
                    Node n = docReply.importNode(doc.getDocumentElement(), true);
                    elRoot.appendChild(n);
                }
            } else {
                // A missing bean is only logged, and the reply simply lacks that element. No DTD
                // check runs on this path to reject it.
                log.info("Didn't find the business object " + bizObjType + " to add to the message");
            }
        }

        return docReply;
    }

    /**
     * Each of the five header elements is emitted even when ht has no value, and then it is empty.
     * SystemCredentials is added only when SENDER_ID is in ht, and SenderName only inside it.
     */
    private void appendMessageHeader(Document doc) {
        Element root = doc.createElement(MESSAGE_HEADER);
        Element item = doc.createElement(MESSAGE_TYPE);
        if (ht.get(MESSAGE_TYPE) != null)
            item.appendChild(doc.createTextNode((String)ht.get(MESSAGE_TYPE)));
        root.appendChild(item);

        item = doc.createElement(MESSAGE_VERSION);
        if (ht.get(MESSAGE_VERSION) != null)
            item.appendChild(doc.createTextNode((String)ht.get(MESSAGE_VERSION)));
        root.appendChild(item);

        item = doc.createElement(MESSAGE_ID);
        if (ht.get(MESSAGE_ID) != null)
            item.appendChild(doc.createTextNode((String)ht.get(MESSAGE_ID)));
        root.appendChild(item);

        item = doc.createElement(SESSION_ID);
        if (ht.get(SESSION_ID) != null)
            item.appendChild(doc.createTextNode((String)ht.get(SESSION_ID)));
        root.appendChild(item);

        item = doc.createElement(MESSAGE_TIME_STAMP);
        if (ht.get(MESSAGE_TIME_STAMP) != null)
            item.appendChild(doc.createTextNode((String)ht.get(MESSAGE_TIME_STAMP)));
        root.appendChild(item);

        if (ht.get(SENDER_ID) != null) {
            Element elem = doc.createElement(SYSTEM_CREDENTIALS);
            Element elem1 = doc.createElement(SENDER_ID);
            elem1.appendChild(doc.createTextNode((String)ht.get(SENDER_ID)));
            elem.appendChild(elem1);
            root.appendChild(elem);

            if (ht.get(SENDER_NAME) != null) {
                elem1 = doc.createElement(SENDER_NAME);
                elem1.appendChild(doc.createTextNode((String)ht.get(SENDER_NAME)));
                elem.appendChild(elem1);
            }
        }

        // Requires a document element, which beans2xml creates before calling this.
        doc.getDocumentElement().appendChild(root);
    }

    /**
     * prepareReplyMessageData sets none of the USER_ keys, so these elements are empty unless ht
     * is filled by other code.
     */
    private void appendRemoteUser(Document doc) {
        Element root = doc.createElement(REMOTE_USER);
        Element item = doc.createElement(USER_LOGIN);
        if (ht.get(USER_LOGIN) != null)
            item.appendChild(doc.createTextNode((String)ht.get(USER_LOGIN)));
        root.appendChild(item);

        item = doc.createElement(USER_FULLNAME);
        if (ht.get(USER_FULLNAME) != null)
            item.appendChild(doc.createTextNode((String)ht.get(USER_FULLNAME)));
        root.appendChild(item);

        item = doc.createElement(USER_AUTHENTICATOR);
        if (ht.get(USER_AUTHENTICATOR) != null)
            item.appendChild(doc.createTextNode((String)ht.get(USER_AUTHENTICATOR)));
        root.appendChild(item);

        item = doc.createElement(USER_LOCALE);
        if (ht.get(USER_LOCALE) != null)
            item.appendChild(doc.createTextNode((String)ht.get(USER_LOCALE)));
        root.appendChild(item);

        doc.getDocumentElement().appendChild(root);
    }

    /**
     * Writes the four reply header values staged in ht; any key that is absent yields an empty
     * element.
     */
    private void appendReplyHeader(Document doc) {
        Element root = doc.createElement(REPLY_HEADER);
        Element item = doc.createElement(REPLY_STATUS_CODE);
        if (ht.get(REPLY_STATUS_CODE) != null)
            item.appendChild(doc.createTextNode((String)ht.get(REPLY_STATUS_CODE)));
        root.appendChild(item);

        item = doc.createElement(REPLY_STATUS_MESSAGE);
        if (ht.get(REPLY_STATUS_MESSAGE) != null)
            item.appendChild(doc.createTextNode((String)ht.get(REPLY_STATUS_MESSAGE)));
        root.appendChild(item);

        item = doc.createElement(USER_INFO_MESSAGE);
        if (ht.get(USER_INFO_MESSAGE) != null)
            item.appendChild(doc.createTextNode((String)ht.get(USER_INFO_MESSAGE)));
        root.appendChild(item);

        item = doc.createElement(IN_RESPONSE_TO_ID);
        if (ht.get(IN_RESPONSE_TO_ID) != null)
            item.appendChild(doc.createTextNode((String)ht.get(IN_RESPONSE_TO_ID)));
        root.appendChild(item);

        doc.getDocumentElement().appendChild(root);
    }

    /**
     * Last-resort reply built from fixed text that needs no DOM or converter. For status code 500
     * it contains <ReplyStatusCode>500</ReplyStatusCode>, with version "1.0" and session id "0".
     * The output stream is flushed but not closed.
     */
    protected void printXMLFailureReply(long statusCode, OutputStream os) throws ICCException {

        try {
            DataOutputStream out = new DataOutputStream(os);

            StringBuffer msghdr = new StringBuffer(
                "<MessageHeader>");
            msghdr.append("<MessageType>ProcessingFailureReply</MessageType>");
            msghdr.append("<MessageVersion>1.0</MessageVersion>");
            msghdr.append("<MessageID>1</MessageID>");
            msghdr.append("<SessionID>0</SessionID>");
            msghdr.append("</MessageHeader>");

            StringBuffer replyhdr = new StringBuffer(
                "<ReplyHeader>");
            replyhdr.append("<ReplyStatusCode>");
            replyhdr.append(statusCode);
            replyhdr.append("</ReplyStatusCode>");
            replyhdr.append("</ReplyHeader>");

            StringBuffer msg = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            msg.append("<ProcessingFailureReply>");
            msg.append(msghdr.toString());
            msg.append(replyhdr.toString());
            msg.append("</ProcessingFailureReply>");

            // Every character is ASCII, so the platform-default getBytes produces the same bytes
            // as the declared UTF-8.
            out.write(msg.toString().getBytes());
            out.flush();
        } catch (IOException ex) {
            throw new ICCException(ex);
        }
    }

    /**
     * DOM form of a failure reply under a "Selnolia" root. When t is given, an Errors/Error
     * element repeats the status code as the ErrorCode, holds t.toString() as the message, and
     * holds the printed stack trace.
     */
    protected Document buildFailureXML(long statusCode,
                                       Throwable t) throws SelnoliaException,
        ICCException {

        XMLParser parser = new XMLParser();
        Document doc = null;

        Element root;

        //Adding Root node to the document
        doc = parser.newDocument();
        root = doc.createElement("Selnolia");
        root = (Element) doc.appendChild(root);

        Element header = appendChild(doc, root, "MessageHeader", null);
        appendChild(doc, header, "MessageType", "ProcessingFailureReply");
        appendChild(doc, header, "MessageVersion", "4.0");
        appendChild(doc, header, "MessageID", "1");
        appendChild(doc, header, "SessionID", "0");

        header = appendChild(doc, root, "ReplyHeader", null);
        appendChild(doc, header, "ReplyStatusCode", Long.toString(statusCode));

        if (t != null) {
            header = appendChild(doc, root, ERRORS, null);
            header = appendChild(doc, header, "Error", null);
            appendChild(doc, header, ERROR_CODE, Long.toString(statusCode));
            appendChild(doc, header, ERROR_MESSAGE, t.toString());
            // The stack trace is captured in memory and placed in CDATA, so characters such as '<'
            // in it need no escaping.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);
            t.printStackTrace(ps);
            Element st = appendChild(doc, header, STACK_TRACE, null);
            CDATASection stCData = doc.createCDATASection(out.toString());
            st.appendChild(stCData);
        }

        return doc;
    }

    /**
     * A null value leaves the element empty. The new element is returned so callers can nest
     * further children, as buildFailureXML does.
     */
    protected Element appendChild(Document doc, Element parent, String name,
                                  String value) {
        Element e = doc.createElement(name);
        if (value != null) {
            e.appendChild(doc.createTextNode(value));
        }
        parent.appendChild(e);
        return e;
    }

    /**
     * When there is no target or the categories match, ignoring case, the input document is
     * returned as is, and bConverted and m_msgType keep their values. Otherwise the converter
     * fills a fresh empty document. If no converter exists, the input is returned unchanged but
     * still counts as converted.
     */
    protected Document convert(String messageType, Document doc) throws SelnoliaException {

        if (targetMsgCategory == null || sourceMsgCategory.equalsIgnoreCase(targetMsgCategory)) {
            return doc;
        } else {
            ConverterFactory cf = ConverterFactory.getConverterFactory();
            Converter converter = cf.getOutgoingConverter(messageType,
                                                          sourceMsgCategory,
                                                          targetMsgCategory);
            Document convertedDoc = null;
            if (converter != null) {
                converter.setSource(doc);
                XMLParser parser = new XMLParser();
                convertedDoc = parser.newDocument();
                converter.setTarget(convertedDoc);
                converter.convert();
                m_msgType = converter.getConvertedMessageType();
            } else {
                m_msgType = messageType;
                convertedDoc = doc;
            }
            bConverted = true;

            return convertedDoc;
        }
    }

    /**
     * Same decision as the Document overload, but the output goes to out. The converter writes to
     * the stream directly, and the pass-through case uses writeDoctoStream.
     */
    protected void convert(String messageType, Document doc,
                           OutputStream out) throws SelnoliaException {

        if (targetMsgCategory == null || sourceMsgCategory.equalsIgnoreCase(targetMsgCategory)) {
            writeDoctoStream(doc, out);
        } else {
            ConverterFactory cf = ConverterFactory.getConverterFactory();
            Converter converter = cf.getOutgoingConverter(messageType,
                                                          sourceMsgCategory,
                                                          targetMsgCategory);
            if (converter != null) {
                converter.setSource(doc);
                converter.setTarget(out);
                converter.convert();
                m_msgType = converter.getConvertedMessageType();
            } else {
                m_msgType = messageType;
                writeDoctoStream(doc, out);
            }
            bConverted = true;
        }
    }

    /**
     * Tries to get the current session first from the stack and if not, from the
     * bizObjs.
     *
     * @param bizObjs
     * @return instance of the SelnoliaSession
     * @see com.selnolia.dcm.core.SelnoliaSession
     */
    protected SelnoliaSession getCurrentSession(BizObjTable bizObjs) {
        SelnoliaSession session = null;
        // Falls back to the session held by bizObjs when the current
        // session cannot be obtained.
        try {
            session = SelnoliaSession.getCurrentSession();
        } catch (Exception e) {
            // With bizObjs null, as most callers in this class pass, a failed lookup yields null.
            // A lookup that returns null without throwing gets no fallback either.
            if (bizObjs != null)
                session = bizObjs.getSession();
        }

        return session;
    }

    /**
     * Used to throw an exception to the calling method
     *
     * @param errorCode
     * @throws ICCException
     */
    protected void throwException(String errorCode) throws ICCException {
        ResourceBundle bundle = SelnoliaI18N.getBundle(
            "com.selnolia.dcm.messaging.MessagingResourceBundle");
        throw new ICCException(bundle.getString(errorCode));
    }

    /**
     * The bundle entry is a MessageFormat pattern. For example, "Missing {0}" with args {"Cart"}
     * becomes "Missing Cart".
     */
    protected void throwException(String errorCode, String[] args) throws ICCException {
        ResourceBundle bundle = SelnoliaI18N.getBundle(
            "com.selnolia.dcm.messaging.MessagingResourceBundle");
        throw new ICCException(MessageFormat.format(bundle.getString(errorCode), args));
    }

    /**
     * Dispatches to a hook by bean type, ignoring case. Null beans and other types are ignored,
     * which lets generateReplyMessage pass beans the accessor did not find.
     */
    protected void monitorActivity(DataBean bean) {
        if (bean == null)
            return;

        String beanType = bean.getType();

        if (beanType.equalsIgnoreCase("PriceAvailability"))
            monitorPriceAvailability(bean);
        else if (beanType.equalsIgnoreCase("ShoppingCartTransfer"))
            monitorShoppingCartTransfer(bean);
        else if (beanType.equalsIgnoreCase("DistiOrderAck"))
            monitorDistiOrderAck(bean);
    }

    /**
     * Empty here; the hooks are protected so a subclass can override them.
     */
    protected void monitorDistiOrderAck(IData bean) {
    }

    protected void monitorShoppingCartTransfer(IData bean) {
    }

    protected void monitorPriceAvailability(IData bean) {
    }

    /**
     * When validateOutgoingMessages is false, it returns true without serializing or parsing.
     * Otherwise it writes a hand-built header naming dtdName, followed by the serialized document,
     * and re-parses the bytes. A write or parse failure becomes a SelnoliaException, and the
     * method never returns false.
     */
    private boolean validateDocument(Document doc, String dtdName) throws
        SelnoliaException {

        if (!validateOutgoingMessages)
            return true;

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");
            sb.append("<DOCTYPE Selnolia SYSTEM \"");
            sb.append(dtdName);
            sb.append("\" >");

            os.write(sb.toString().getBytes());
            DOMSerializer.serialize(doc, os);

        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new SelnoliaException("Cannot validate Selnolia Exception", ioe);
        }

        try {
            ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
            XMLParser p = new XMLParser();
            p.parse(is);
            return true;
        } catch (SelnoliaParserException cpe) {
            cpe.printStackTrace();
            throw new SelnoliaException("Selnolia Document Validation failed...", cpe);
        }
    }

    /**
     * Derives the accessor parameter name from a business object name, for example
     * "PriceAvailability" gives "priceAvailabilityBean". An empty name makes charAt(0) throw
     * StringIndexOutOfBoundsException.
     */
    private String getBeanParamName(String bizObjName) {
        StringBuffer paramName = new StringBuffer(bizObjName);
        paramName.setCharAt(0, Character.toLowerCase(paramName.charAt(0)));
        paramName.append("Bean");
        return paramName.toString();
    }

    /**
     * Writes with the Selnolia encoding and falls back to the platform default if that encoding
     * is unsupported. The writer is flushed but not closed, so out stays open for the caller.
     */
    public void writeDoctoStream(Document doc, OutputStream out) {
        String enc = SelnoliaI18N.getSelnoliaEncoding();
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new OutputStreamWriter(out, enc));
        } catch (UnsupportedEncodingException e) {
            pw = new PrintWriter(new OutputStreamWriter(out));
        }
        // The whole document is turned into a String in memory before any of it is written.
        pw.print(DOMSerializer.DOMtoString(doc));
        pw.flush();
    }

    /**
     * Looks up the DTD's business object names. For each name it fetches the accessor parameter
     * named by getBeanParamName and sets that bean on the reply. A BizletException for one name is
     * printed and the loop continues, so a missing bean does not stop the reply. Header and
     * session handling follow the keep-alive flag.
     */
    protected ReplyMessage generateReplyMessage(String msgType,
                                                String dstId,
                                                ParameterAccessor accessor) throws
        SelnoliaException, ICCException, IOException {

        if (timerLog.isDebugEnabled())
            timerLog.debug("<<BEGIN:Get BizObjs for message type [" + msgType + "] = " +
                           System.currentTimeMillis());
        List bizObjList = getBizObjsForMessageType(msgType);
        if (timerLog.isDebugEnabled())
            timerLog.debug(">>END:Get BizObjs for message type [" + msgType + "] = " +
                           System.currentTimeMillis());

        ReplyMessage replyMsg = new ReplyMessage();
        if (log.isDebugEnabled())
            log.debug("generateReplyMessage - sessionKeepAlive=" + isSessionKeepAlive());
        if (isSessionKeepAlive()) {
            //The session id is returned only when keep-alive is on;
            //otherwise the session is logged out.
            replyMsg.setMessageHeader(new MessageHeader(msgType, "4.0", getSessionID()));
        } else {
            replyMsg.setMessageHeader(new MessageHeader(msgType, "4.0", null));
            // Logout runs after the header has been built. Any error from it is logged inside
            // expireSession and does not stop the reply.
            expireSession();
        }

        // Status 0 marks a normal reply; failure replies pass their own status code.
        replyMsg.setReplyHeader(createReplyHeader(0L));

        if (timerLog.isDebugEnabled())
            timerLog.debug("<<BEGIN:Find and process BizObj bean  = " + System.currentTimeMillis());

        Iterator itr = bizObjList.iterator();
        while (itr.hasNext()) {
            String bizObjType = (String) itr.next();

            DataBean bean = null;
            try {
                bean = (DataBean) accessor.getObject(DataBean.class, getBeanParamName(bizObjType));
                replyMsg.setDataBean(bean);

                if (ENABLE_MONITORING)
                    monitorActivity(bean);

            } catch (BizletException be) {
                //Could ignore this error
                be.printStackTrace();
            }

        }

        if (timerLog.isDebugEnabled())
            timerLog.debug(">>END:Find and process BizObj bean  = " + System.currentTimeMillis());

        if (log.isDebugEnabled())
            replyMsg.printXML(System.out);

        return replyMsg;
    }

    public boolean isSessionKeepAlive() {
        return sessionKeepAlive;
    }

    /**
     * Must be set before the reply is generated, since the header contents and the logout decision
     * read it at that point.
     */
    public void setSessionKeepAlive(boolean sessionKeepAlive) {
        this.sessionKeepAlive = sessionKeepAlive;
    }

    /**
     * Stores the session before returning its id, matching prepareReplyMessageData. Returns null
     * when no session can be obtained.
     */
    protected String getSessionID() {

        SelnoliaSession session = getCurrentSession(null);
        if (session != null) {
            String sid = session.getId();
            SelnoliaSession.storeSession(session);
            return sid;
        }

        return null;
    }

    /**
     * Catches Throwable, so a failed or impossible logout never aborts building the reply; it is
     * only logged.
     */
    protected void expireSession() {
        try {

            SelnoliaSession session = getCurrentSession(null);
            if (session != null) {
                if (log.isDebugEnabled())
                    log.debug("expireSession - logging out of the session");
                session.logout();
            } else if (log.isDebugEnabled())
                log.debug("expireSession - session is null!!!");
        } catch (Throwable t) {
            log.error(t);
            if (log.isDebugEnabled())
                log.debug(t);
        }
    }

    /**
     * Same lookup as in prepareReplyMessageData: the CACHE_IP_ADDRESS_KEY attribute of the current
     * session, or null.
     */
    protected String getSenderID() {
        SelnoliaSession session = getCurrentSession(null);
        if (session != null) {
            String address = (String) session.getAttribute(CACHE_IP_ADDRESS_KEY);
            if (address != null) {
                return address;
            }
        }

        return null;
    }

    /**
     * For the same category, it prints the ReplyMessage straight to out. Otherwise the converter
     * reads the message as XML text turned into bytes with the platform default charset and writes
     * its output to out. With no converter, the message is printed unchanged but still marked as
     * converted.
     */
    protected void convert(String messageType, ReplyMessage replyMsg,
                           OutputStream out) throws
        SelnoliaException {
        try {

            if (targetMsgCategory == null || sourceMsgCategory.equalsIgnoreCase(targetMsgCategory)) {

                replyMsg.printXML(out);
            } else {

                ConverterFactory cf = ConverterFactory.getConverterFactory();
                Converter converter = cf.getOutgoingConverter(messageType,
                    sourceMsgCategory,
                    targetMsgCategory);
                if (converter != null) {
                    String str = replyMsg.toXML();
                    ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes());
                    converter.setSource(in);
                    converter.setTarget(out);

                    converter.convert();
                    m_msgType = converter.getConvertedMessageType();

                } else {
                    m_msgType = messageType;
                    replyMsg.printXML(out);
                }
                bConverted = true;
            }

        } catch (IOException ioe) {
            throw new SelnoliaException("Error Converting response", ioe);
        }
    }

    /**
     * The in-response-to id is the current request's message id, or null when the request chain
     * cannot supply one.
     */
    protected ReplyHeader createReplyHeader(long statusCode) {
        ReplyHeader rh = new ReplyHeader(new Long(statusCode));
        String inResponseToID = getInResponseToID();
        rh.setInResponseToID(inResponseToID);

        return rh;
    }

    protected String getInResponseToID() {
        String inResponseToID = null;
        // The current request must be an XMLRequest; any other request type makes this cast throw
        // a ClassCastException.
        XMLRequest xrequest = (XMLRequest) SelnoliaRequest.getCurrentRequest();
        if (xrequest != null) {
            RequestMessage rm = xrequest.getRequestMessage();
            if (rm != null) {
                MessageHeader mh = rm.getMessageHeader();
                // Each missing link in the chain is logged as a warning and leaves the result
                // null.
                if (mh != null)
                    inResponseToID = mh.getMessageID();
                else
                    log.warn("getInResponseToID - MessageHeader is null in RequestMessage");

            } else
                log.warn("getInResponseToID - RequestMessage is NULL from XMLRequest");

        } else
            log.warn("getInResponseToID - cant' get XMLRequest");

        return inResponseToID;
    }

    /**
     * Resolves the DTD path from the repository preference, or its default, plus msgType + ".dtd",
     * passes it through adjustFileName, and parses it. A parse error is logged and rethrown as an
     * ICCException.
     */
    protected SelnoliaDTD getSelnoliaDTD(String msgType) throws ICCException {

         String dtdname = LegacyPreferences.getString(MESSAGE_REPOSITORY);
         SelnoliaDTD dtdObj = null;

         try {
             if (dtdname == null)
                 dtdname = DEF_MESSAGE_REPOSITORY;
             dtdname += msgType + ".dtd";
             if (log.isDebugEnabled())
                 log.debug("DTD for building the response = " + SelnoliaContext.getContext().adjustFileName(dtdname));

             //Parse Selnolia DTD to get BusinessObject names
             //Will convert it to a file and parse
             File f = new File(SelnoliaContext.getContext().adjustFileName(dtdname));
             dtdObj = new SelnoliaDTD(f);

             return dtdObj; //Returns DTD Object

         } catch (SelnoliaParserException cpe) {
             log.error("Exception while parsing dtd: " + dtdname, cpe);
             throw new ICCException(cpe);
         }

    }


    /**
     * Copies the DTD's declared business object names, in declaration order, into a new list and
     * stores it under msgType, replacing any existing entry.
     */
    protected void cacheBusinessObjectsForMessageType(String msgType, SelnoliaDTD dtdObj) {

         Enumeration enumx = dtdObj.getDeclaredBusinessObjects();
         List bizObjList = new Vector();
         while(enumx.hasMoreElements()) {
             String bizObjType = (String) enumx.nextElement();
             bizObjList.add(bizObjType);
         }

         //Cache bizObjList for all incoming requests for the msgType for future use
         m_bizObjMap.put(msgType, bizObjList);


    }

    /**
     * Returns the cached list for msgType and parses the DTD on a miss. Lookup and fill are
     * separate map calls, so two threads that miss at once each parse the DTD, and the later put
     * replaces the earlier, equal list. ICCExceptions pass through unchanged, and any other
     * exception is wrapped in one.
     */
    protected List getBizObjsForMessageType(String msgType) throws
        ICCException {

          Object entry = null;
          try {
             entry = m_bizObjMap.get(msgType);
             if (entry == null) {
                 SelnoliaDTD dtdReply = null;
                 try {
                     dtdReply = getSelnoliaDTD(msgType);
                     cacheBusinessObjectsForMessageType(msgType, dtdReply);

                     entry = m_bizObjMap.get(msgType);
                 } catch (SelnoliaException ce) {
                     log.error("Exception while parsing dtd", ce);
                     throw new ICCException(ce);
                 }
             }

          } catch(ICCException icce) {
                 throw icce;
          } catch(Exception ex) {
                 throw new ICCException(ex);
          }
          return (List)entry;

    }

    /**
     * Staging area per instance for header values. Entries stay between calls on the same
     * instance, so a SenderID stored by an earlier reply remains when a later session has no
     * address. Hashtable also rejects null keys and values.
     */
    protected Hashtable ht = new Hashtable();

    /**
     * Initialized false, which makes validateDocument return true without serializing or parsing.
     */
    private boolean validateOutgoingMessages = false;

}
