/*
 * Loads an XML template, chosen by signal type through the preference
 * "RosettaNet.templates.<signalType>", and lets callers read, set, replace or remove its elements
 * by dot-separated tag paths. The constructor resolves the path with getKey, opens the file and
 * parses it, and every later method works on that one parsed document. getNodeUnderParent does all
 * path lookups. When a path does not resolve, getElement returns null and the setters do nothing.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.dcm.core.LegacyFileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class RosettaNetXmlBase {
	private Document m_document;
	private static ResourceBundle m_properties;
	private static Hashtable m_templatePathMap;
	private XMLParser m_xmlParser;

	/**
	 * A missing preference, a missing file or a parse failure all end in an ICCException.
	 */
	public RosettaNetXmlBase(String signalType) throws ICCException {
		try {
			String templatePath = getKey(signalType);
			FileInputStream fileInputStream = new FileInputStream(templatePath);
			m_xmlParser = new XMLParser();
			m_document = m_xmlParser.parse(fileInputStream);
		} catch(FileNotFoundException fnfe) {
			throw new ICCException(fnfe);
		} catch(SelnoliaParserException cpe) {
			throw new ICCException(cpe);	
		}
	}

	private String getKey(String signalType) throws ICCException {
		String path = null;		
		// template paths are configured as RosettaNet.templates.<signalType> preferences
		path = LegacyPreferences.getProperty( "RosettaNet.templates." + signalType );
		if(path == null) {
			throw new ICCException("Cannot find a valid path to a template for the " + signalType + " PIP");
		}
		// The configured path goes through LegacyFileUtils.adjustFileName before the file is
		// opened.
		return LegacyFileUtils.adjustFileName(path, false, false, false);
	}	

    public void setValue( String tag, String value )
    {  Element elem = getNodeUnderParent( m_document.getDocumentElement(), tag );
       if( elem != null ) setElementValue( elem, value );
    }

    /**
     * Only the first text child is removed, and the new text is appended after all other children.
     * For example, <A>old<B/></A> becomes <A><B/>new</A>.
     */
    public void setElementValue( Element element, String value )
    {  Node ch = findTextChild( element );
       if( ch != null ) element.removeChild( ch );
       element.appendChild( m_document.createTextNode( value ) );
    }

    public Element getElement( String tag )
    {  return getNodeUnderParent( m_document.getDocumentElement(), tag );
    }

    /**
     * A non-null node replaces the found element, so it must belong to this same document as DOM
     * requires. A null node removes the element instead.
     */
    public void setElement( String tag, Element node )
    {  Element elem = getNodeUnderParent( m_document.getDocumentElement(), tag );
       if( elem != null ) 
       {
          Node parent = elem.getParentNode();
          if( parent != null )
          {
             if( node != null ) parent.replaceChild( node, elem );
             else parent.removeChild( elem );
          }
       }
    }

    public Document getDocument()
    {  return m_document;
    }

    /**
     * Each token must match exactly one element anywhere below the current parent, because
     * getElementsByTagName searches all descendants. For "Header.Sender", the single Header is
     * found, then the single Sender inside it. A null tag gives null, and an empty tag returns the
     * parent itself.
     */
    public Element getNodeUnderParent(Element parent,String tag)
    {  if ( tag == null ) return null;
       StringTokenizer st = new StringTokenizer(tag,".");
       NodeList nList = null;
       while(st.hasMoreTokens() && parent != null)
       {  String token = st.nextToken();
          nList = parent.getElementsByTagName(token);
          if ( nList.getLength() != 1 ) 
          {  // If len != 1, wrong tags have been passed in. (either there are multiple
             // elements with the same name, or the element doesn't exist).
             // This is probably an error in the XML Template (or the tag is bogus)
             System.out.println("-- getNodeUnderParent - '" + tag + 
                                "' fails at '" + token + "'" );
             // A null parent ends the loop and makes the whole lookup return null.
             parent = null;
          }
          else parent = (Element)nList.item(0);
       }
       return parent;
    }

    protected Node findTextChild( Element parent )
    {
       // this is a pretty simplistic algorithm, but for what we're dealing with
       // here, it's OK

       Node child = parent.getFirstChild();
       while (child != null)
       {
          // CDATA sections also count here, since they are Text nodes.
          if (child instanceof Text)
             return child;

          child = child.getNextSibling();
       }

       return null;
    }

}
