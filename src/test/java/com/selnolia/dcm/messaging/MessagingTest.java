/*
 * Starts the web application once with an in-memory H2 database and buyer as the default XML
 * identity, loads the test message types and creates the buyer user. The tests then post XML
 * messages to the messaging URLs and check the replies. greeting builds native messages, post
 * sends each one as a fresh client, and assertFailure checks the type, status and error text of a
 * failure reply. A test that changes the default identity or the credential cache restores both in
 * a finally block.
 */
package com.selnolia.dcm.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.api.msgService.LocalPost;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.bean.simple.GreetingBean;
import com.selnolia.dcm.core.BeanTableDefault;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.testsupport.JettyWebApp;
import com.selnolia.testsupport.TestUsers;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * XML messaging through the web application: messages posted to /msg/... are cracked, their user
 * logged in, their business-logic object run and answered in XML (the message type of the tests,
 * src/test/webapp/WEB-INF/test/MessagingTypes.xml, with its DTDs in WEB-INF/messages).
 */
public class MessagingTest {
    private static JettyWebApp app;

    @BeforeClass
    public static void start() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive for the whole JVM, even when all
        // connections close.
        System.setProperty(DataContext.URL_PREFERENCE, "jdbc:h2:mem:messagingtest;DB_CLOSE_DELAY=-1");
        // The default identity is what the anonymous /amsg URL logs in when a message carries no
        // RemoteUser.
        System.setProperty("XMLMessages.EnableDefaultXMLIdentity", "true");
        System.setProperty("XMLMessages.DefaultXMLIdentity_UserName", "buyer");
        app = JettyWebApp.start();
        MessageTypeObjectFactory.getMessageTypeObjectFactory().load(new File("src/test/webapp/WEB-INF/test/MessagingTypes.xml").toURI().toURL());
        TestUsers.create("buyer", "secret", "Bo", "Buyer");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The properties are cleared so later test classes in the same JVM do not see them.
        app.stop();
        System.clearProperty(DataContext.URL_PREFERENCE);
        System.clearProperty("XMLMessages.EnableDefaultXMLIdentity");
        System.clearProperty("XMLMessages.DefaultXMLIdentity_UserName");
    }

    /**
     * A message of the type for the user buyer with the password (null: without RemoteUser) that
     * greets the name (null: without business objects).
     */
    private static String greeting(String type, String password, String name) {
        // The header always carries the type, version 4.0 and ID 7. greeting(type, null, null)
        // yields only that header, which is how the tests send a message without login or business
        // objects.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Selnolia><MessageHeader><MessageType>" + type
            + "</MessageType><MessageVersion>4.0</MessageVersion><MessageID>7</MessageID></MessageHeader>"
            + (password == null ? "" : "<RemoteUser><UserLogin>buyer</UserLogin><UserAuthenticator>" + password + "</UserAuthenticator></RemoteUser>")
            + (name == null ? "" : "<Greeting type=\"BusinessObject\"><Name>" + name + "</Name></Greeting>") + "</Selnolia>";
    }

    /** The reply to the message posted to the path with the content type, as a new client. */
    private static String post(String path, String contentType, String message) throws Exception {
        // Cookies are cleared so a session from an earlier post cannot carry a login into this
        // one.
        app.clearCookies();
        return app.send(null, "POST", path, "Content-Type: " + contentType + "\r\n", message.getBytes(StandardCharsets.UTF_8)).body;
    }

    private static void assertFailure(String reply, long status, String error) {
        // Each assertion gets the reply as its message, so a failure shows the whole reply.
        assertTrue(reply, reply.contains("<MessageType>ProcessingFailureReply</MessageType>"));
        assertTrue(reply, reply.contains("<ReplyStatusCode>" + status + "</ReplyStatusCode>"));
        assertTrue(reply, reply.contains(error));
    }

    @Test
    public void nativeMessageIsAnsweredThroughEachCracker() throws Exception {
        // the anonymous URL logs the default XML identity in: buyer, without a password
        String[][] crackers = {{"/msg/dispatch", "application/x-icc-xml", "secret"}, {"/msg/dispatch", "application/xml", "secret"},
            {"/msg/dispatch/dom", "text/xml; charset=UTF-8", "secret"}, {"/amsg/dispatch", "text/xml", null}};
        // The first three entries send the same message with a password, using different content
        // types or the /dom path. The last uses the anonymous URL without one, and still greets as
        // buyer.
        for (String[] cracker : crackers) {
            String reply = post(cracker[0], cracker[1], greeting("TestGreetingRequest", cracker[2], "World"));
            assertTrue(reply, reply.contains("<MessageType>TestGreetingReply</MessageType>"));
            assertTrue(reply, reply.contains("<ReplyStatusCode>0</ReplyStatusCode>"));
            assertTrue(reply, reply.contains("<Greeting type=\"BusinessObject\">") && reply.contains("<Text>Hello World from buyer</Text>"));
        }
    }

    @Test
    public void theDefaultIdentityLogsInOnceItsUserExists() throws Exception {
        // The servlet's static credential cache is cleared so a cached login cannot answer for the
        // new identity. latecomer does not exist yet, which gives 3001; after the user is created,
        // the same message succeeds. The finally block restores buyer and clears the cache again
        // so latecomer's entry does not leak into other tests.
        MessagingServlet.m_credentialMap.clear();
        System.setProperty("XMLMessages.DefaultXMLIdentity_UserName", "latecomer");
        try {
            assertFailure(post("/amsg/dispatch", "text/xml", greeting("TestGreetingRequest", null, "World")), 3001, "CMGT_E_NEED_AUTHENTICATION");
            TestUsers.create("latecomer", "secret", "La", "Comer");
            String reply = post("/amsg/dispatch", "text/xml", greeting("TestGreetingRequest", null, "World"));
            assertTrue(reply, reply.contains("<Text>Hello World from latecomer</Text>"));
        } finally {
            System.setProperty("XMLMessages.DefaultXMLIdentity_UserName", "buyer");
            MessagingServlet.m_credentialMap.clear();
        }
    }

    @Test
    public void xmlMessageWithATagSplitAcrossLinesIsAnswered() throws Exception {
        // The newline falls between the element name and its attribute.
        String reply = post("/msg/dispatch", "application/xml", greeting("TestGreetingRequest", "secret", "World").replace("<Greeting type", "<Greeting\ntype"));
        assertTrue(reply, reply.contains("<Text>Hello World from buyer</Text>"));
    }

    @Test
    public void failedMessagesGetFailureRepliesWithTheirStatus() throws Exception {
        // A wrong password gives 3001. An unknown message type, a missing name and an unknown
        // business object each give 1001. The buyer-only type gives 3001 without RemoteUser and
        // 3012 with buyer's valid login.
        assertFailure(post("/msg/dispatch", "text/xml", greeting("TestGreetingRequest", "wrong", "World")), 3001, "CMGT_E_NEED_AUTHENTICATION");
        assertFailure(post("/msg/dispatch", "text/xml", greeting("NoSuchRequest", "secret", "World")), 1001, "Unknown message type: NoSuchRequest");
        assertFailure(post("/msg/dispatch", "text/xml", greeting("TestGreetingRequest", "secret", null)), 1001, "No name to greet");
        assertFailure(post("/msg/dispatch", "text/xml", greeting("TestGreetingRequest", "secret", null)
            .replace("</Selnolia>", "<Order type=\"BusinessObject\"><OrderId>9</OrderId></Order></Selnolia>")), 1001, "Unknown bizobj Order");
        assertFailure(post("/msg/dispatch", "text/xml", greeting("TestBuyerGreetingRequest", null, "World")), 3001, "Needs authentication");
        assertFailure(post("/msg/dispatch", "text/xml", greeting("TestBuyerGreetingRequest", "secret", "World")), 3012, "RequestNotEntitledException");
    }

    @Test
    public void otherFamiliesAreCrackedAndNeedAConverter() throws Exception {
        String cxml = "<?xml version=\"1.0\"?><!DOCTYPE cXML SYSTEM \"http://xml.cxml.org/schemas/cXML/1.1.010/cXML.dtd\">"
            + "<cXML payloadID=\"1\"><Header/><Request><OrderRequest><OrderRequestHeader orderID=\"9\"/></OrderRequest></Request></cXML>";
        String cxmlConverter = "Converter not found for MessageCategory=cXML_1.1 and MessageType=OrderRequest";
        // Each content type, including multipart with the XML in its first part and a text
        // attachment after it, must get as far as finding the category cXML_1.1 and the type
        // OrderRequest. Only the missing converter then fails the message.
        assertFailure(post("/msg/dispatch/cxml", "text/xml", cxml), 1001, cxmlConverter);
        assertFailure(post("/msg/dispatch/cxml", "application/xml", cxml), 1001, cxmlConverter);
        assertFailure(post("/msg/dispatch/cxml", "multipart/mixed; boundary=\"part\"",
            "--part\r\nContent-Type: text/xml\r\n\r\n" + cxml + "\r\n--part\r\nContent-Type: text/plain\r\n\r\nattachment\r\n--part--\r\n"), 1001, cxmlConverter);
        // The sync and xCBL paths likewise derive a category and type, here Sync_1.0 with
        // OrderSyncRequest and XCBL_2.0 with Order, before failing for want of a converter.
        assertFailure(post("/msg/dispatch/sync", "text/xml", "<Sync_Event><Sync_Header EventCategory=\"Order\" Mod_Type=\"Add\"/><Order/></Sync_Event>"),
            1001, "Converter not found for MessageCategory=Sync_1.0 and MessageType=OrderSyncRequest");
        assertFailure(post("/msg/dispatch/xcbl", "text/xml", "<Order><OrderHeader/></Order>"), 1001,
            "Converter not found for MessageCategory=XCBL_2.0 and MessageType=Order");
    }

    @Test
    public void multipartMessageThatCannotBeCrackedGetsAFailureReply() throws Exception {
        // The cXML has no Request element, so no message type can be extracted from it.
        assertFailure(post("/msg/dispatch/cxml", "multipart/mixed; boundary=\"part\"",
            "--part\r\nContent-Type: text/xml\r\n\r\n<cXML payloadID=\"1\"><Header/></cXML>\r\n--part--\r\n"), 1001, "Can't extract MessageType");
    }

    @Test
    public void outboundRequestIsPostedAndItsReplyReadAsBeans() throws Exception {
        // The URL is built from the running application's port and context path.
        String url = "http://127.0.0.1:" + app.getPort() + JettyWebApp.CONTEXT_PATH + "/msg/dispatch";
        String category = MessagingHelper.getNativeMessageCategory();
        BizObjTable request = new BeanTableDefault();
        GreetingBean greeting = new GreetingBean();
        greeting.setName("Mars");
        request.putBean(greeting);
        // Each password is tied to its outcome. If the wrong one parses, assertEquals("secret",
        // "wrong") fails; if the right one throws LoginInvalidException, the catch block's
        // assertion fails.
        for (String password : new String[] {"secret", "wrong"}) {
            XMLRequestGenerator generator = new XMLRequestGenerator(category);
            generator.setRemoteUserName("buyer");
            generator.setRemotePassword(password);
            Document message = generator.beansToXMLRequest("TestGreetingRequest", null, request);
            LocalPost post = new LocalPost(url);
            Document reply = post.postString(DOMSerializer.DOMtoString(message));
            // The reply is already parsed into a Document, so the post can be closed before its
            // beans are read.
            post.close();
            try {
                BizObjTable beans = new XMLResponseAccessor(category).xmlReplyToBeans(null, reply);
                assertEquals("secret", password);
                assertEquals("Hello Mars from buyer", ((GreetingBean) beans.getBean("Greeting")).getText());
            } catch (LoginInvalidException e) {
                assertEquals("wrong", password);
            }
        }
    }
}
