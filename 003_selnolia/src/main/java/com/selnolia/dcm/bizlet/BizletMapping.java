/*
 * Holds a bizlet class name and operation name taken from a message type property, and creates
 * fresh instances of the bizlet class and its invoker class by reflection. The nested factory
 * reads the property element's text, splits it at the last dot into class and method names, and
 * builds the mapping. Classes are looked up by name only when verify() first runs, and
 * getInvoker() and getBizlet() call verify() before each instantiation. getBizletName() and
 * getOperationName() just return the parsed strings.
 */
package com.selnolia.dcm.bizlet;

import com.selnolia.api.messageType.BizletMapFactory;
import com.selnolia.api.messageType.MTContentNode;
import com.selnolia.api.messageType.MessageTypeException;
import com.selnolia.api.messageType.MessageTypeProperty;
import com.selnolia.api.xml.XMLUtils;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * This is a class that represents a bizlet mapping, as it would appear in a
 * message type defintion
 *
 * The binders and converters are not populated yet.
 */
public class BizletMapping
    implements MessageTypeProperty
{
    private static final Logger
        log = Logger.getLogger(BizletMapping.class);

    /**
     * Appended to the bizlet class name to form the invoker class name, so a.b.Cart gives
     * a.b.CartInvoker.
     */
    private static final String INVOKER_SUFFIX = "Invoker";

    private final MTContentNode m_containingNode;

    private Class m_bizletInvokerClass = null;
    private Class m_bizletClass = null;
    private final String m_bizletMethodName;
    private final String m_bizletClassName;
    private final Set m_binders;
    private final Set m_simpleConverters;
    private final Set m_compoundConverters;
    /**
     * Null until verify() first runs, then TRUE or FALSE; once it is non-null, later verify()
     * calls skip the class lookups.
     */
    private Boolean m_isValid = null;

    BizletMapping( final MTContentNode containingNode,
                   final String name,
                   final String binding,
                   final Set binders,
                   final Set simpleConverters,
                   final Set compoundConverters)
    {
        m_containingNode = containingNode;
        m_bizletClassName = name;
        m_bizletMethodName = binding;

        m_binders = binders;
        m_simpleConverters = simpleConverters;
        m_compoundConverters = compoundConverters;
    }


    /**
     * Verify that the bizlet mapping is valid.  This is
     * valid if the bizlet class and its invoker class exist.
     */
    public void verify()
        throws Exception
    {
        if (m_isValid == null) {
            try {
                // The bizlet class is loaded first, so if it is missing the invoker class is never
                // tried.
                m_bizletClass = Class.forName(m_bizletClassName);
                final String invokerName = m_bizletClassName + INVOKER_SUFFIX;
                m_bizletInvokerClass = Class.forName(invokerName);
                m_isValid = Boolean.TRUE;
            }
            catch (final Exception ex) {
                m_isValid = Boolean.FALSE;
                throw ex;
            }
        }
    }


    /**
     * Access the containing MTContentNode
     */
    public MTContentNode getContainingNode()
    {
        return m_containingNode;
    }

    /**
     * Access a new instance of the invoker class
     */
    public Invoker getInvoker()
        throws Exception
    {
        verify();
        // Each call creates a new invoker through its no-argument constructor, and newInstance
        // passes on any exception that constructor throws.
        return (Invoker)m_bizletInvokerClass.newInstance();
    }

    /**
     * Access a new instance of the bizlet class
     */
    public Bizlet getBizlet()
        throws Exception
    {
        verify();
        return (Bizlet)m_bizletClass.newInstance();
    }


    public String getBizletName()
    {
        return m_bizletClassName;
    }

    public String getOperationName()
    {
        return m_bizletMethodName;
    }

    public ParameterAccessor getAccessor()
    {
        return null;
    }

    /**
     * MessageType parser for bizlet mapping
     */
    public static class BizletMappingFactory
        implements BizletMapFactory
    {

        final static String PARAMETER_BINDING_TAG  = "ParameterBinding";
        final static String SRC_NAME_ATTR    = "srcName";
        final static String TGT_NAME_ATTR    = "tgtName";

        final static String SIMPLE_CONVERTER = "SimpleConverter";
        final static String SRC_CLASS_ATTR   = "srcName";
        final static String TGT_CLASS_ATTR   = "tgtName";

        public MessageTypeProperty createMTProperty(MTContentNode node, Element propertyElement)
            throws MessageTypeException
        {
            // The three sets are created empty and passed on unfilled, because nothing in this
            // parse adds to them.
            final Set binders = new HashSet();
            final Set simpleConverters = new HashSet();
            final Set compoundConverters = new HashSet();

            final String text = XMLUtils.getElementText( propertyElement );

            // Splitting at the last dot keeps package dots in the class name: "a.b.Cart.checkout"
            // yields class "a.b.Cart" and method "checkout".
            final int methodSepIndex = text.lastIndexOf( "." );
            // Rejects text with no dot (index -1), a leading dot (index 0) or a trailing dot
            // (index length-1), so both parts are non-empty; for example, ".run" and "a.b." both
            // fail.
            if ( ( methodSepIndex <= 0 ) || ( methodSepIndex >= ( text.length() - 1 ) ) ) {
                final StringBuffer buf = new StringBuffer( "Empty mapping. Property: " );
                buf.append ( "BizletMapping" );
                buf.append( " Value: " );
                buf.append( text );
                buf.append( " in MessageType or MessageGroup " );
                buf.append (node.getName() );

                log.error( buf.toString() );

                throw new MessageTypeException ( buf.toString() );
            }

            final String className = text.substring(0, methodSepIndex);
            final String methodName = text.substring(methodSepIndex +1);

            // Class names are not checked here, because verify() checks them later when
            // getInvoker() or getBizlet() is called.
            return new BizletMapping(node, className, methodName,
                                     binders, simpleConverters, compoundConverters);
        }
    }
}
