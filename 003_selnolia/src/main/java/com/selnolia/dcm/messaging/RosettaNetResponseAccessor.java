/*
 * Turns a RosettaNet reply object into a table of business beans. rosettaNetResponseToDataBeans
 * records the reply's content document on the accessor, then branches on its root element. An
 * "Exception" root takes an error path: it loads the shared status-code map if needed, looks up
 * the FreeFormText reason and returns a table holding only the caller's bean. Any other root
 * builds an inbound message type from two header values and hands the work to getBeans.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.dataservices.IData;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dcm.core.BeanTableDefault;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.LegacyFileUtils;
import com.selnolia.dcm.messaging.rosettanet.RosettaNetObject;
import com.selnolia.dcm.messaging.rosettanet.SpaceOKProperties;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RosettaNetResponseAccessor extends XMLResponseAccessor {

    private static final Logger log = Logger
            .getLogger(RosettaNetResponseAccessor.class);

    /**
     * Shared by every instance and filled at most once. It stays null when the preference naming
     * the mapping file is absent, and lookups then pass the reason through unchanged.
     */
    static SpaceOKProperties m_localRnetToManfStatusCodes = null;

    public RosettaNetResponseAccessor(String msgCategory) {
        super(msgCategory);
    }

    /**
     * Runs only while the shared map is null and the preference is set. A failed file read is
     * rethrown as ICCException.
     */
    private void initErrorCodes() throws ICCException {
        if (m_localRnetToManfStatusCodes == null) {
            String fn = LegacyPreferences
                        .getString("RosettaNet.General.RosettaNetLocalRnetToManufacturerStatusCodes");
            if (fn != null) {
                m_localRnetToManfStatusCodes = new SpaceOKProperties();
                try {
                    m_localRnetToManfStatusCodes.load(new FileInputStream(
                            LegacyFileUtils.adjustFileName(fn, false, false,
                                    false)));
                    if (log.isDebugEnabled()) {
                        log.debug("####################### printing Rnet Mfg Status Codes ##########");
                    }
                    m_localRnetToManfStatusCodes.list(System.out);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new ICCException(e);
                }
            }
        }
    }

    public BizObjTable rosettaNetResponseToDataBeans(String dstId,
            RosettaNetObject rnetReply, IData bean) throws SelnoliaException {
        BizObjTable retBizObjs;

        new XMLParser();
        retBizObjs = new BeanTableDefault();

        try {
            Document inMsg;
            // Stored with setInboundMessage before the branch, so the accessor holds the content
            // document on both paths.
            inMsg = rnetReply.getContentXMLMessage(null);
            setInboundMessage(inMsg);

            Element root = inMsg.getDocumentElement();
            String value = root.getNodeName();
            // Case-sensitive match on the root element's node name.
            if (value.equals("Exception")) {
                initErrorCodes();
                Element reason = XMLUtils.getElementByName(root, "reason");
                String strReason = XMLUtils.getValue(reason, "FreeFormText");

                if (log.isDebugEnabled())
                    log.debug("Reason is -------------" + strReason);

                rNetStatusCodeToLocal(strReason);
                // On the error path the returned table contains just the bean passed in.
                retBizObjs.putBean(bean);
            } else {
                Element headerElement = null;
                String function = null;
                String inMsgType = null;

                headerElement = rnetReply.getHeaderXMLMessage(null)
                        .getDocumentElement();

                function = XMLUtils.getValue(headerElement,
                        "GlobalDocumentFunctionCode");
                // The header's GlobalProcessIndicatorCode is joined with the function code. For
                // example, "3A1" with "Response" (any case) gives "3A1Reply", while "3A1" with
                // "Request" gives "3A1Request".
                if (function.equalsIgnoreCase("response")) {
                    function = "Reply";
                }
                inMsgType = XMLUtils.getValue(headerElement,
                        "GlobalProcessIndicatorCode")
                        + function;

                setInboundMessageType(inMsgType);

                retBizObjs = getBeans(dstId);
            }

        } catch (Exception e) {
            // Any failure in either branch, including exceptions from getBeans or the XML lookups,
            // is wrapped in ICCException.
            throw new ICCException(e);
        }

        return retBizObjs;
    }

    /**
     * Returns the reason unchanged when no map is loaded. Otherwise it returns the mapped value,
     * which is null for an unmapped key and triggers a warning.
     */
    private String rNetStatusCodeToLocal(String status) {
        String statusCode = null;

        if (m_localRnetToManfStatusCodes == null) {
            statusCode = status;
        } else {
            statusCode = (String) m_localRnetToManfStatusCodes.get(status);
        }

        if (statusCode == null) {
            log.warn("rNetStatusCodeToLocal() no Status Code mapping for status="
                    + status);
        }

        if (log.isDebugEnabled())
            log.debug("rNetStatusCodeToLocal(), statusCode=" + statusCode
                    + ", status=" + status);

        return statusCode;
    }

}
