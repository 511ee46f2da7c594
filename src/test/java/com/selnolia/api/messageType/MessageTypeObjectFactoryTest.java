/*
 * Loads the object map and a test descriptor once into the factory singleton that all tests share.
 * One test then checks a secured message type, meaning its parent group, its controller class, its
 * absent BLC, its JSP path and its secure flag. It also checks an open type's flag and bizlet
 * mapping.
 */
package com.selnolia.api.messageType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.objmgr.OMFactory;
import com.selnolia.dcm.bizlet.BizletMapping;
import com.selnolia.dcm.caf.controller.ForwardController;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Message types as the descriptor declares them: properties taken from the nearest node that has
 * them, protocol and bizlet mapping among them.
 */
public class MessageTypeObjectFactoryTest {
    private static final MessageTypeObjectFactory factory = MessageTypeObjectFactory.getMessageTypeObjectFactory();

    @BeforeClass
    public static void load() throws Exception {
        // The object map is loaded first; the descriptor is read from a resource in this test's
        // own package.
        OMFactory.getObjManager().addToMap(MessageTypeObjectFactoryTest.class.getResourceAsStream("/ObjectMap.properties"));
        factory.load(MessageTypeObjectFactoryTest.class.getResource("TestMessageTypes.xml"));
    }

    @Test
    public void propertiesComeFromTheNearestNode() throws Exception {
        MessageType secure = factory.getMessageType("TestSecure");
        assertEquals("SecureGroup", secure.getParent().getName());
        assertTrue(factory.getObjectInstance(secure, new ControllerID("TestSecure")) instanceof ForwardController);
        // The lookup for a BLC that TestSecure lacks yields null rather than throwing.
        assertNull(factory.getObjectInstance(secure, new BLCObjectID("TestSecure")));
        assertEquals("/WEB-INF/web/reference/test/Secure.jsp", factory.getRawMapping(new JSPObjectID("TestSecure")));
        // TestOpen is the contrast case: it does not require a secure connection.
        assertTrue(factory.requiresSecureConnection("TestSecure"));
        assertFalse(factory.requiresSecureConnection("TestOpen"));
        // The bizlet mapping is read as a raw property and carries both the class name and the
        // operation.
        BizletMapping bizlet = (BizletMapping) factory.getMessageType("TestOpen").lookUpProperty(MTPropertyType.BIZLET_MAPPING);
        assertEquals("com.selnolia.test.Catalog", bizlet.getBizletName());
        assertEquals("find", bizlet.getOperationName());
    }
}
