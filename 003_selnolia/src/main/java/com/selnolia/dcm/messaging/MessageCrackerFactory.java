/*
 * Builds a process-wide table from an XML map file that routes each request, by its second path
 * segment and its Content-Type header, to a MessageCrackerEntry naming a cracker class, a
 * controller and request and response values. The first getMessageCrackerFactory call creates the
 * single instance, whose constructor parses the file named by the messageCrackerMap preference;
 * the table is filled only there. Request lookups take the extension from getURLExt, pick a
 * content type by scanning the registered types, then look up the key "ext-type".
 * getMessageCracker also creates a new cracker by reflection on every call.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dcm.core.LegacyFileUtils;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is the factory class for getting the MessageCracker object.
 *
 * @see MessageCracker
 */
public class MessageCrackerFactory
{

  private static final Logger log = Logger.getLogger(MessageCrackerFactory.class);
  public static final String ATTRUBUTE_NAME = "Name";
  public static final String CONTENT_TYPE = "ContentType";
  public static final String URL_EXT = "URLExt";
  public static final String MESSAGE_CRACKER = "MessageCrackerImpl";
  public static final String CONTROLLER = "ControllerImpl";
  public static final String REQUEST = "Request";
  public static final String RESPONSE = "Response";

  private MessageCrackerFactory()
  {
    String mapFile = LegacyFileUtils.adjustFileName(LegacyPreferences.getString("messageCrackerMap"), false, false, false);
    if (log.isDebugEnabled())
      log.debug("building message cracker map using map File: " + mapFile);
    // A parse failure leaves the table empty, so every later lookup returns null instead of
    // throwing.
    buildMessageCrackerMap(mapFile);
  }

  /**
   * Double-checked locking: the unlocked read serves later callers, and the second null test under
   * the class lock stops two racing first callers from building two tables.
   */
  public static MessageCrackerFactory getMessageCrackerFactory()
  {

    if (mcf != null)
      return mcf;
    synchronized (com.selnolia.dcm.messaging.MessageCrackerFactory.class)
    {
      if (mcf == null)
        mcf = new MessageCrackerFactory();
    }
    return mcf;
  }

  public MessageCrackerEntry getMessageCrackerEntry(HttpServletRequest request)
  {
    String urlExt = getURLExt(request);
    String contentStr = request.getContentType();
    String contentType = null;

    // The scan covers types registered under every extension. A header that matches a type
    // registered only under another extension gives a key that misses, even if a later type would
    // have matched this extension.
    for (int i = 0; i < contentTypes.size(); i++)
    {
      if (log.isDebugEnabled())
        log.debug("Checking for the content type: " + (String) contentTypes.elementAt(i));
      // Substring match, so a header such as "text/xml; charset=UTF-8" still matches "text/xml".
      // The first registered type that occurs in the header wins, so registration order matters. A
      // request with no Content-Type header leaves contentType null.
      if (contentStr != null && contentStr.indexOf((String) contentTypes.elementAt(i)) >= 0)
      {
        contentType = (String) contentTypes.elementAt(i);
        break;
      }
    }

    if (log.isDebugEnabled())
      log.debug("MessageCrackerFactory - URL Ext = " + urlExt + "; Content Type = " + contentType);
    // With no matched type, concatenation gives a key such as "orders-null", which finds nothing
    // unless a content type named "null" was registered.
    return (MessageCrackerEntry) msgCrackerMap.get(urlExt + "-" + contentType);

  }

  /**
   * Returns the instance of the MessageCracker object for the URL Extension and Content-Type
   *
   * @param request
   * @return MessageCracker
   * @exception MessagingException
   */
  public MessageCracker getMessageCracker(HttpServletRequest request) throws MessagingException
  {
    String urlExt = getURLExt(request);
    String contentStr = request.getContentType();
    if (log.isDebugEnabled())
      log.debug("ContentType for the request = " + contentStr);
    String contentType = null;

    for (int i = 0; i < contentTypes.size(); i++)
    {
      if (log.isDebugEnabled())
        log.debug("Checking for the content type: " + (String) contentTypes.elementAt(i));
      // Same first-match scan as getMessageCrackerEntry; only the last step differs.
      if (contentStr != null && contentStr.indexOf((String) contentTypes.elementAt(i)) >= 0)
      {
        contentType = (String) contentTypes.elementAt(i);
        break;
      }
    }

    if (log.isDebugEnabled())
      log.debug("MessageCrackerFactory - URL Ext = " + urlExt + "; Content Type = " + contentType);
    return getMessageCracker(urlExt, contentType);
  }

  /**
   * The method that does the actual work of looking up the message cracker implementation for a given URL Extension
   * and Content-Type and returns the corresponding instance of that object
   *
   * @param urlExt
   * @param contentType
   * @return MessageCracker
   * @exception MessagingException
   */
  public MessageCracker getMessageCracker(String urlExt, String contentType) throws MessagingException
  {
    // An unmapped key returns null, not an exception.
    MessageCrackerEntry mce = (MessageCrackerEntry) msgCrackerMap.get(urlExt + "-" + contentType);
    if (mce == null)
      return null;
    String msgCrackerImpl = mce.getMsgCracker();
    if (log.isDebugEnabled())
      log.debug("MessageCracker impl is : " + msgCrackerImpl);
    MessageCracker msgCracker = null;
    try
    {
      // Loads the class named in the entry and calls its no-argument constructor, so each call
      // returns a fresh instance; load or creation failures are rethrown as MessagingException.
      msgCracker = (MessageCracker) Class.forName(msgCrackerImpl).newInstance();
    }
    catch (ClassNotFoundException cnfe)
    {
      cnfe.printStackTrace();
      throw new MessagingException(cnfe);
    }
    catch (InstantiationException ie)
    {
      ie.printStackTrace();
      throw new MessagingException(ie);
    }
    catch (IllegalAccessException iae)
    {
      iae.printStackTrace();
      throw new MessagingException(iae);
    }
    return msgCracker;
  }

  /**
   * Builds from the given path, skipping the preference lookup and the file-name adjustment.
   */
  private MessageCrackerFactory(String configFile)
  {
    buildMessageCrackerMap(configFile);
  }

  /**
   * Returns the second non-empty path-info segment, so "/svc/orders/list" gives "orders"; a null
   * path, or one with fewer than two segments, gives "". Empty tokens are skipped, so
   * "//svc/orders" also gives "orders".
   */
  private String getURLExt(HttpServletRequest request)
  {
    String urlExt = "";
    String pathInfo = request.getPathInfo();
    if (pathInfo != null)
    {
      StringTokenizer st = new StringTokenizer(pathInfo, "/");
      int i = 0;
      while (st.hasMoreTokens())
      {
        String token = st.nextToken();
        if (i == 1)
        {
          urlExt = token;
          break;
        }
        i++;
      }
    } //pathInfo != null

    return urlExt;
  }

  private void buildMessageCrackerMap(String configFile)
  {
    XMLParser parser = new XMLParser();
    Document doc = null;
    try
    {
      doc = parser.parseFile(configFile);
    }
    catch (SelnoliaParserException cpe)
    {
      cpe.printStackTrace();
      return;
    }
    Element root = doc.getDocumentElement();
    NodeList urlExtNodes = root.getElementsByTagName(URL_EXT);
    for (int i = 0; i < urlExtNodes.getLength(); i++)
    {
      Element urlEle = (Element) urlExtNodes.item(i);
      String urlExt = urlEle.getAttribute(ATTRUBUTE_NAME);
      if (log.isDebugEnabled())
        log.debug("URL Extension=" + urlExt);
      if (urlExt == null)
        urlExt = "";

      NodeList contentTypeNodes = urlEle.getElementsByTagName(CONTENT_TYPE);
      for (int j = 0; j < contentTypeNodes.getLength(); j++)
      {
        Element ctEle = (Element) contentTypeNodes.item(j);
        String contentType = ctEle.getAttribute(ATTRUBUTE_NAME);

        addMapping(urlExt, contentType, ctEle);
      }
    }
  }

  private void addMapping(String urlExt, String contentType, String msgCracker)
  {
    if (log.isDebugEnabled())
      log.debug("Adding the mapping for urlExt=" + urlExt + " contentType=" + contentType);
    contentTypes.add(contentType);
    msgCrackerMap.put(urlExt + "-" + contentType, msgCracker);
  }

  /**
   * Stores the MessageCrackerImpl, ControllerImpl, Request and Response child values of the
   * ContentType element as one entry; URLExt "orders" with ContentType "text/xml" gives the key
   * "orders-text/xml".
   */
  private void addMapping(String urlExt, String contentType, Element msgCategory)
  {

    String msgCracker = XMLUtils.getValue(msgCategory, MESSAGE_CRACKER);
    String controller = XMLUtils.getValue(msgCategory, CONTROLLER);
    String request = XMLUtils.getValue(msgCategory, REQUEST);
    String response = XMLUtils.getValue(msgCategory, RESPONSE);

    // A repeated pair overwrites the earlier entry, but its content type is appended again.
    contentTypes.add(contentType);
    MessageCrackerEntry mce = new MessageCrackerEntry(urlExt, contentType, msgCracker, controller, request, response);
    if (log.isDebugEnabled())
      log.debug("Adding message cracker mapping for : " + urlExt + "-" + contentType);
    msgCrackerMap.put(urlExt + "-" + contentType, mce);
  }

  public static void main(String[] args) throws MessagingException
  {
    MessageCrackerFactory mcf =
    new MessageCrackerFactory("/");
    MessageCracker mc = mcf.getMessageCracker("", "text/xml");
    mc.toString();

  }

  /**
   * Content types in file order, duplicates kept; lookups stop at the first one found in the
   * header.
   */
  private Vector contentTypes = new Vector();
  private Hashtable msgCrackerMap = new Hashtable();
  /**
   * Volatile so the unlocked read in getMessageCrackerFactory sees a fully built instance.
   */
  private static volatile MessageCrackerFactory mcf;
}
