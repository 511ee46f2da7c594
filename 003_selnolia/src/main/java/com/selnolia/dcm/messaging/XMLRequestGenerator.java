package com.selnolia.dcm.messaging;

import com.selnolia.api.converter.Converter;
import com.selnolia.api.converter.ConverterFactory;
import com.selnolia.api.dataservices.IData;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.msgService.MessageHeader;
import com.selnolia.api.msgService.RemoteUser;
import com.selnolia.api.msgService.RequestMessage;
import com.selnolia.api.msgService.SystemCredentials;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.SelnoliaAppEnv;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.core.RemoteSession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
Class to read data beans and convert them to an XML Request.
The returned converted Document can then be passed on
for sending out to the destination distributor.
*/
public class XMLRequestGenerator extends XMLResponseGenerator {
    /**
     * Bean and DOM dumps share this one logger, so enabling debug for this class turns on both
     * together.
     */
    private static final Logger log = Logger.getLogger(XMLRequestGenerator.class);

    private final String MODULE_NAME = "MESSAGING";
    private String remoteUserName = null;
    private String remotePassword = null;
    private String remoteLocale   = null;

    /**
    @param msgCategory message category of the messages being generated.
    */
    public XMLRequestGenerator(String msgCategory) {
        super(msgCategory);
    }

    /**
    Generate the appopriate Request Document for the given request type by
    reading the bizobjs and using the targetMsgCategory to convert.

    @param reqType The request message type.
    @param dstId Distributor id to where the request message is being sent too.
    @param bizObjs A BizObjTable containing the appropriate beans for the message type.
    */
    public Document generateRequest(String reqType, String dstId
            , BizObjTable bizObjs) throws ICCException {
        try {
            // Header values must be in ht before beans2xml runs, since the document is built from
            // them; this call has to come first.
            prepareRequestMessageData( reqType, dstId);
            Document doc = beans2xml(reqType, dstId, bizObjs);
            // Pretty-printing goes to System.out, not the log, so this output only appears on the
            // console even when debug is on.
            if( log.isDebugEnabled()) DOMSerializer.prettyPrint(doc, System.out);
            // The document is built in the source category first and only afterwards converted for
            // the target category.
            Document convertedDoc = convert( reqType, doc);
            if( log.isDebugEnabled()) DOMSerializer.prettyPrint(convertedDoc, System.out);
            return convertedDoc;
        } catch(IOException ioe) {
            throw new ICCException(ioe);
        } catch(SelnoliaException ce) {
            throw new ICCException(ce);
        }
    }

    /**
    Generate the appopriate Request Document for the given request type by
    reading the bizobjs and using the targetMsgCategory to convert.

    @param reqType The request message type.
    @param dstId Distributor id to where the request message is being sent too.
    @param bizObjs A BizObjTable containing the appropriate beans for the message type.
    */
    public Document beansToXMLRequest(String reqType, String dstId, BizObjTable bizObjs)
        throws ICCException {
        try {
            prepareRequestMessageData( reqType, dstId);
            Document doc = beans2xml(reqType, dstId, bizObjs);
            if( log.isDebugEnabled()) DOMSerializer.prettyPrint(doc, System.out);
            Document convertedDoc = convert( reqType, doc);
            if( log.isDebugEnabled()) DOMSerializer.prettyPrint(convertedDoc, System.out);
            return convertedDoc;
        } catch(IOException ioe) {
            throw new ICCException(ioe);
        } catch(SelnoliaException ce) {
            throw new ICCException(ce);
        }
    }

    /**
     * Fills ht with header fields. With a dstId, the values come from the first remote session
     * whose distributor key matches. Without one, they come from the remote user, password and
     * locale set on this generator.
     */
    protected void prepareRequestMessageData(String reqType, String dstId
                            ) throws ICCException {
        ht.put("MessageType", reqType);
        ht.put("MessageVersion", "4.0");
        ht.put("MessageID", "1");
        // These placeholders stay in the header whenever no matching remote session supplies a
        // value.
        ht.put("SessionID", "???Remote SessionId Unknown???");
        ht.put("MessageTimeStamp", new Date().toString());
        String s = null;
        String manufacturerName = null;
        manufacturerName = LegacyPreferences.getString(
                                "Hosting.ManufacturerName");
        // A missing preference becomes an empty sender ID and name instead of null in ht.
        if (manufacturerName == null)
            manufacturerName = "";
        ht.put("SenderID", manufacturerName);
        ht.put("SenderName", manufacturerName);
        ht.put("UserFullName", "???Remote User Full Name Unknown???");
        ht.remove("UserLogin");
        ht.remove("UserAuthenticator");
        if (dstId != null) {
            ListIterator iterator = SelnoliaAppEnv.remoteSessions();
            // Long.decode accepts decimal, hex ("0x1F" gives 31) and octal ("017" gives 15); a
            // non-numeric dstId throws NumberFormatException.
            long ldstId = Long.decode(dstId).longValue();
            while (iterator.hasNext()) {
                RemoteSession remoteSession = (RemoteSession) iterator.next();
                long did = remoteSession.getDistributorKey();
                if (did == ldstId) {
                    s = remoteSession.getId();
                    if (s != null)
                        ht.put("SessionID", s);
                    s = remoteSession.getUser();
                    if (s != null)
                        ht.put("UserLogin", s);
                    s = remoteSession.getAuthenticator();
                    if (s != null)
                        ht.put("UserAuthenticator", s);
                    s = getLocaleString();
                    if (s != null)
                        ht.put("UserLocale", s);
                    // Returns on the first match. If no session matches, UserLogin and
                    // UserAuthenticator stay unset and UserLocale is left as it was, with no error.
                    return;
                }
            }
        } else {
            s = getRemoteUserName();
            if (s != null) ht.put("UserLogin", s);
            s = getRemotePassword();
            if (s != null) ht.put("UserAuthenticator", s);
            s = getRemoteLocale();
            if (s != null) ht.put("UserLocale", s);
        }
    }

    /**
     * Unlike prepareRequestMessageData, an unmatched dstId here ends in throwException with
     * CMGT_E_DIST_NOT_FOUND instead of a message without credentials.
     */
    protected RequestMessage prepareRequestMessage( String msgType, String dstId
                ) throws ICCException {
        MessageHeader mh = new MessageHeader(msgType, "4.0");

        mh.setMessageID("1");
        mh.setMessageTimeStamp(new Date().toString());

        String manufacturerName = null;
        manufacturerName = LegacyPreferences.getString(
                                "Hosting.ManufacturerName");

        // Here the manufacturer name is passed as is, so it may be null; there is no fallback to
        // an empty string as in prepareRequestMessageData.
        mh.setSystemCredentials(new SystemCredentials(manufacturerName, null,
                    manufacturerName));

        RemoteUser rUser = new RemoteUser();

        if (dstId != null) {
            ListIterator iterator = SelnoliaAppEnv.remoteSessions();
            long ldstId = Long.decode(dstId).longValue();
            while (iterator.hasNext()) {
                RemoteSession remoteSession = (RemoteSession) iterator.next();
                long did = remoteSession.getDistributorKey();
                if (did == ldstId) {
                    mh.setSessionID(remoteSession.getId());
                    rUser.setUserLogin(remoteSession.getUser());
                    rUser.setUserAuthenticator(
                            remoteSession.getAuthenticator());
                    // The locale comes from the current session, not from the remote locale set on
                    // this generator.
                    rUser.setUserLocale(getLocaleString());
                    return new RequestMessage(mh, rUser);
                }
            }
            // Distributor is not found
            throwException("CMGT_E_DIST_NOT_FOUND", new String[]{dstId});
        } else {
            rUser.setUserLogin(getRemoteUserName());
            rUser.setUserAuthenticator(getRemotePassword());
            rUser.setUserLocale(getRemoteLocale());
        }

        return new RequestMessage(mh, rUser);
    }

    /**
    Set the remote distributors userName.
    To send out information using XML set these to the appropriate values.
    */
    public void setRemoteUserName(String userName) {
        this.remoteUserName = userName;
    }

    public String getRemoteUserName() {
        return remoteUserName;
    }

    /**
    Set the remote distributors password.
    To send out information using XML set these to the appropriate values.
    */
    public void setRemotePassword(String password) {
        this.remotePassword = password;
    }

    public String getRemotePassword() {
        return remotePassword;
    }

    /**
    Get the locale string. Falls back to the locale of the current session
    when no remote locale is set.
    */
    public String getRemoteLocale() {
        if (remoteLocale != null) {
            return remoteLocale;
        } else {
            // A remote locale that was set always wins over the session locale.
            return getLocaleString();
        }
    }
    
    /**
     * Builds a RequestMessage holding the header, the remote user, and one bean for each business
     * object type listed for msgType.
     */
    protected RequestMessage generateRequestMessage( String msgType, String dstId
                                    , BizObjTable beans) 
            throws SelnoliaException, ICCException, IOException {
        RequestMessage reqMsg = new RequestMessage();
        MessageHeader mh = null;
        mh = new MessageHeader(msgType, "4.0");
        String manufacturerName = null;
        manufacturerName = LegacyPreferences.getString( "Hosting.ManufacturerName");

        mh.setSystemCredentials(new SystemCredentials(manufacturerName, null, manufacturerName));
        reqMsg.setMessageHeader(mh);
        RemoteUser rUser = new RemoteUser();

        if (dstId != null) {
            ListIterator iterator = SelnoliaAppEnv.remoteSessions();
            long ldstId = Long.decode(dstId).longValue();
            while (iterator.hasNext()) {
                RemoteSession remoteSession = (RemoteSession) iterator
                                                      .next();
                long did = remoteSession.getDistributorKey();
                // There is no early exit, so if several sessions share the distributor key, the
                // last one wins. If none match, rUser stays empty and no error is raised.
                if (did == ldstId) {
                    if (mh != null) {
                        mh.setSessionID(remoteSession.getId());
                    }
                    rUser.setUserLogin(remoteSession.getUser());
                    rUser.setUserAuthenticator(remoteSession.getAuthenticator());
                    rUser.setUserLocale(getLocaleString());
                }

            }
        } else {
            rUser.setUserLogin(getRemoteUserName());
            rUser.setUserAuthenticator(getRemotePassword());
            rUser.setUserLocale(getRemoteLocale());
        }
        reqMsg.setRemoteUser(rUser);

        List bizObjList = getBizObjsForMessageType( msgType);
        Iterator itr = bizObjList.iterator();

        while (itr.hasNext()) {
            String bizObjType = ( String ) itr.next();
            IData bean = beans.getBean(bizObjType);
            // Missing beans are only logged at info level, so the message is still sent without
            // them.
            if (bean != null) {
                reqMsg.setDataBean(bean);
            } else {
                log.info("Didn't find the bean " + bizObjType
                                + " to add to the message");
            }
        }
        return reqMsg;
    }    
    
    protected void convert(String messageType, RequestMessage reqMsg, OutputStream out)
            throws SelnoliaException {
        // The message is written unconverted when no target category is set or when it equals the
        // source category, ignoring case. In that case m_msgType is not updated.
        if ((targetMsgCategory == null)
                || sourceMsgCategory.equalsIgnoreCase(targetMsgCategory)) {
            reqMsg.printXML(out);
        } else {
            ConverterFactory cf = ConverterFactory.getConverterFactory();
            Converter converter = cf.getOutgoingConverter(messageType
                            , sourceMsgCategory, targetMsgCategory);
            if (converter != null ) {
                String str = reqMsg.toXML();
                // getBytes() uses the platform default charset, so the bytes fed to the converter
                // depend on the JVM's encoding.
                ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes());
                converter.setSource(in);
                converter.setTarget(out);
                converter.convert();
                // The message type is taken from the converter, because conversion can rename it.
                m_msgType = converter.getConvertedMessageType();
            } else {
                m_msgType =messageType;
                reqMsg.printXML(out);
            }
        }
    }
    
    /**
     * Retrieves the locale from the session.  If no locale is available
     * from the session, then the default locale is used.
     * 
     * @return The locale for the session.
     */
    protected String getLocaleString() {
        SelnoliaSession cs = SelnoliaSession.getCurrentSession();
        Locale lcl = null;
        if (cs != null) {
            lcl = cs.getLocale();
        }
        if (lcl == null) {
            lcl = SelnoliaI18N.getDefaultLocale();
        }
        // The result has the form language_country, for example "en_US". If the locale has no
        // country, it ends in an underscore, as in "en_".
        return lcl.getLanguage() + "_" + lcl.getCountry();
    }
}
