/*
 * Request-side accessor whose SAX handler is the request builder from MsgBuilderFactory, so
 * convert() fills that builder's RequestMessage content model. Its getters reach the model through
 * getRequest(), which converts on first use, then read the remote user's login and authenticator,
 * the header's session ID, and the request's data beans.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.dataservices.IData;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.msgService.MessageHeader;
import com.selnolia.api.msgService.MsgBuilderFactory;
import com.selnolia.api.msgService.RemoteUser;
import com.selnolia.api.msgService.RequestMessage;
import com.selnolia.api.xml.SAXDispatchHandler;
import com.selnolia.api.xml.SAXParser;
import com.selnolia.dcm.core.BeanTableDefault;
import com.selnolia.dcm.core.BizObjTable;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/*
    This class parses the incoming content into a request content model
    using SAX, and provides accessors to that content.
*/

public class XMLSAXRequestAccessor extends XMLSAXAccessor
{
    String m_authUser = null;
    String m_authPassword = null;

    /**
     * One builder per accessor: getHandler() hands it to convert() for parsing and getRequest()
     * reads its content model, so both see the same parsed request.
     */
    SAXDispatchHandler rb = MsgBuilderFactory.getRequestBuilder();

    public XMLSAXRequestAccessor()
    {
        super();
    }

    public XMLSAXRequestAccessor(MessageCracker msgCracker)
    {
        super(msgCracker);
    }

    /**
     * Replaces the inherited parser before any conversion, so convert() takes its XMLReader from
     * the supplied parser.
     */
    public XMLSAXRequestAccessor(MessageCracker msgCracker, SAXParser m_parser)
    {
	super(msgCracker);
	super.m_parser = m_parser;
    }

    public XMLSAXRequestAccessor(String msgCategory)
    {
        super(msgCategory);
    }

    public XMLSAXRequestAccessor(String msgCategory, String msgType)
    {
        super(msgCategory, msgType);
    }

    public XMLSAXRequestAccessor(Document doc, String msgType)
    {
        super(doc, msgType);
    }

    public XMLSAXRequestAccessor(Document doc, String msgType, String msgCategory)
    {
        super(doc, msgType, msgCategory);
    }

    public XMLSAXRequestAccessor(InputStream is, String msgType, String msgCategory)
    {
        super(is, msgType, msgCategory);
    }

    /**
     * Returns null when the request has no content model or no remote user; conversion failures
     * propagate.
     */
    public String getAuthUser() throws SelnoliaException
    {
        RequestMessage rm = getRequest();
        if(rm != null)
        {
            RemoteUser rUser = rm.getRemoteUser();
            if(rUser != null)
            {
                return rUser.getUserLogin();
            }
        }
        return null;
    }

    public String getAuthPassword() throws SelnoliaException
    {
        RequestMessage rm = getRequest();
        if(rm != null)
        {
            RemoteUser rUser = rm.getRemoteUser();
            if(rUser != null)
            {
                return rUser.getUserAuthenticator();
            }
        }
        return null;
    }

    /**
     * Returns null when there is no content model or no message header.
     */
    public String getSessionID() throws SelnoliaException
    {
        RequestMessage rm = getRequest();
        if(rm != null)
        {
            MessageHeader mh = rm.getMessageHeader();
            if(mh != null)
            {
                return mh.getSessionID();
            }
        }
        return null;
    }

    /**
     * Converts once, then returns the builder's content model cast to RequestMessage.
     */
    public RequestMessage getRequest() throws SelnoliaException
    {
        if(!isConverted())
        {
            convert();
        }
        return (RequestMessage)rb.getContentModel();
    }

    public BizObjTable getRequestBizObjects() throws SelnoliaException
    {
        return getDataBeans();
    }

    public BizObjTable getRequestDatabeans() throws SelnoliaException
    {
        return getDataBeans();
    }

    @Override
    public SAXDispatchHandler getHandler()
    {
      return rb;
    }

    @Override
    public String getXMLContent()
    {
      // Reads the model without converting, so it returns null before a parse has built one.
      RequestMessage rm = (RequestMessage)rb.getContentModel();
      if(rm != null)
      {
        return rm.toXML();
      }

      return null;
    }


  @Override
  public BizObjTable getDataBeans() throws SelnoliaException
  {
    // The table is created on the first bean, so a request with no beans yields null rather than
    // an empty table, which buildParamtable() treats as no parameters.
    BizObjTable bt = null;
    RequestMessage rm = getRequest();
    if(rm != null)
    {
      List beanList = rm.getDataBeans();
      if(beanList != null)
      {
        Iterator it = beanList.iterator();
        while(it.hasNext())
        {
          IData bean = (IData)it.next();
          if(bt == null) bt = new BeanTableDefault();
          bt.putBean(bean);
        }
      }
    }
    return bt;
  }

}
