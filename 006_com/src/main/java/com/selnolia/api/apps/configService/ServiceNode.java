package com.selnolia.api.apps.configService;

import com.selnolia.api.xml.XMLUtils;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  This class represents a single node in the ServiceDocument
 *  hierarchy of elements that holds the data that will be
 *  serialized. This class knows not only how to serialize itself
 *  (i.e. represent itself as a single element) but also how to
 *  serialize its children, if any. The only thing this class
 *  cannot do is the XML header. That has to be handled by the
 *  Service Document class.
 */
public class ServiceNode implements Serializable
{
  protected String m_nodeName;
  /**
   * Children keep insertion order. Attributes sit in a HashMap, so their output order is not
   * fixed.
   */
  protected ArrayList<ServiceNode> m_children          = new ArrayList();
  protected HashMap<String,String> m_attributes        = new HashMap();

  public ServiceNode()
  {
  }

  public ServiceNode(String name)
  {
    m_nodeName          = name;
  }

  /**
   * Copies all attributes and recurses into child elements. Text and other node kinds are dropped.
   */
  public ServiceNode(String tagName, Element child)
  {
    m_nodeName = tagName;
    NamedNodeMap nodeMap = child.getAttributes();
    if (nodeMap != null && nodeMap.getLength() > 0) {
       for(int i = 0; i < nodeMap.getLength(); i++) {
         Node attributeNode = nodeMap.item(i);
         m_attributes.put(attributeNode.getNodeName(),attributeNode.getNodeValue());
       }
    }
    NodeList nodeList = child.getChildNodes();
    if (nodeList != null && nodeList.getLength() > 0) {
      for(int j = 0; j < nodeList.getLength(); j++) {
        Node elementNode = nodeList.item(j);
        if (elementNode instanceof Element) {
          Element childElement = (Element)elementNode;
          ServiceNode serviceNode = new ServiceNode(childElement.getTagName(), childElement);
          m_children.add(serviceNode);
        }
      }
    }
  }

  public ServiceNode(String tagName, YFCElement child)
  {
    this(tagName, child.getDOMElement());
  }

  public String getName()
  {
    return m_nodeName;
  }

  public ServiceNode getChild(int i)
  {
    return m_children.get(i);
  }

  public Map<String,String> getAttributes()
  {
    // Returns the node's own map; changes made through it change the node.
    return m_attributes;
  }

  protected void constructDocument(Document doc,Element curDomNode)
  {
    for (int j = 0; j < m_children.size(); j++) {
      ServiceNode child = m_children.get(j);
      Element childNode = child.createDomNode(doc);

      // Each child's subtree is built before the child is attached to its parent.
      child.constructDocument(doc,childNode);
      curDomNode.appendChild(childNode);
    }
  }

  /**
   * Create and return this objects representation in a DOM structure.
   */
  protected Element createDomNode(Document doc)
  {
    Element ret = doc.createElement(m_nodeName);

    String key;
    String val;
    Iterator<String> i = m_attributes.keySet().iterator();
    while(i.hasNext())
    {
      key = i.next();
      val = m_attributes.get(key);
      ret.setAttribute(key,val);
    }

    return ret;
  }

  public ServiceNode addAttribute(String name, String value)
  {
    // A null value is skipped, so an earlier value for the same name stays. A non-null value
    // replaces it.
    if(value != null)
      m_attributes.put(name,value);
    return this;
  }

  public ServiceNode addAttribute(String name, int value)
  {
    addAttribute(name, Integer.toString(value));
    return this;
  }

  public ServiceNode addAttribute(String name, double value)
  {
    // Enforces good rounding and formatting of doubles
    String val = MessageFormat.format("{0,number,#0.00000000}",new Double(value));
    // Always eight decimals, in the default locale's format. For example, 1.5 gives "1.50000000"
    // and 1/3 gives "0.33333333".
    addAttribute(name,val);
    return this;
  }

  public ServiceNode addAttribute(String name, long value)
  {
    addAttribute(name,Long.toString(value));
    return this;
  }

  public ServiceNode addAttribute(String name, BigDecimal value)
  {
    // Enforces good rounding and formatting of BigDecimals
    String val = MessageFormat.format("{0,number,#0.00000000}",value);
    // Same eight-decimal pattern as for doubles. For example, 2.5 gives "2.50000000".
    addAttribute(name,val);
    return this;
  }

  public ServiceNode addChild(ServiceNode child)
  {
    m_children.add(child);
    return this;
  }

  public ServiceNode removeChildren()
  {
    m_children.clear();
    return this;
  }

  public int childSize()
  {
    return m_children.size();
  }

  /**
   * Counts attributes, not children.
   */
  public int size()
  {
    return m_attributes.size();
  }

  /**
   *  Serialize this ElementNode and everything underneath it onto
   *  the StringBuffer supplied in parameter 1.
   */
  public void toXML(StringBuffer ret, int depth)
  {
    String key;
    String val;
    int j;
    ServiceNode child;

    // add padding based on depth of tree
    for(j=0;j<depth;j++)
      ret.append("    ");
    // Each level indents four spaces. For example, a leaf at depth 1 writes "    <Model
    // Name='x'/>" and a newline.
    ret.append("<").append(m_nodeName);

    Iterator<String> i = m_attributes.keySet().iterator();
    while(i.hasNext())
    {
      key = i.next();
      val = m_attributes.get(key);
      // Values are escaped and wrapped in single quotes.
      ret.append(" ").append(key).append("='").append(XMLUtils.escapeXML(val)).append("'");
    }

    if(m_children.size() > 0)
    {
      ret.append(">\n");
      for(j=0;j<m_children.size();j++)
      {
        child = m_children.get(j);
        // children are indented one level deeper
        child.toXML(ret,depth+1);
      }
      // add padding based on depth of tree
      for(j=0;j<depth;j++)
        ret.append("    ");
      ret.append("</").append(m_nodeName).append(">\n");
    }
    else
    {
      ret.append("/>\n");
    }
  }


  public String toString()
  {
    StringBuffer ret = new StringBuffer();
    // Starts at depth 0. ServiceDocument's override adds the XML header.
    toXML(ret,0);
    return ret.toString();
  }


}
