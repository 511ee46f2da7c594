/*
 * Sets system properties before starting the web app: an in-memory H2 database, RosettaNet
 * templates for both greeting types, and short queue intervals. It then starts a JDK HttpServer as
 * the partner with three contexts. /partner records each reply in s_replies and reposts it to
 * messagingUrl. /S2 records what it receives in s_forwarded and answers "forwarded". /silent
 * accepts a request and sends nothing back. The return-URL properties are set only after
 * partner.start, once the partner's port is known. Tests build requests with
 * RosettaNetRequestGenerator, or replies by hand, and post them to the app.
 */
package com.selnolia.dcm.messaging.rosettanet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.api.msgService.LocalPost;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.bean.simple.GreetingBean;
import com.selnolia.dcm.core.BeanTableDefault;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.messaging.RosettaNetRequestGenerator;
import com.selnolia.testsupport.JettyWebApp;
import com.selnolia.testsupport.TestUsers;

import com.sun.net.httpserver.HttpServer;

import crysec.KeyManagementException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * RosettaNet objects posted to /msg/dispatch (MessagingTest's message type TestGreetingRequest,
 * its templates in src/test/webapp/WEB-INF/rosettanet): a request of this server (ServerId S1,
 * GlobalBusinessIdentifier 000000001) runs and its reply is posted later to the return URL of
 * that identifier, a partner listener here that hands it on to the messaging URL, where it reaches
 * the request's sender; a reply to another server's request is forwarded to that server.
 */
public class RosettaNetMessagingTest {
    private static JettyWebApp app;

    private static HttpServer partner;

    private static String messagingUrl;

    /**
     * Bytes of each reply that reached /partner, in order of arrival; tests take from it with a
     * timeout.
     */
    private static final BlockingQueue<byte[]> s_replies = new LinkedBlockingQueue<byte[]>();

    /**
     * Bytes of each message that the app forwarded to /S2.
     */
    private static final BlockingQueue<byte[]> s_forwarded = new LinkedBlockingQueue<byte[]>();

    @BeforeClass
    public static void start() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive while no connection is open.
        System.setProperty(DataContext.URL_PREFERENCE, "jdbc:h2:mem:rosettanettest;DB_CLOSE_DELAY=-1");
        for (String type : new String[] {"TestGreetingRequest", "TestGreetingReply"}) {
            // One template property per message type, named by appending the type to the key.
            System.setProperty("RosettaNet.templates.Preamble" + type, "WEB-INF/rosettanet/templates/Preamble.xml");
            System.setProperty("RosettaNet.templates.ServiceHeader" + type, "WEB-INF/rosettanet/templates/ServiceHeader" + type + ".xml");
        }
        // Short queue and expiry intervals let queued replies go out and waiting requests expire
        // within the tests' poll timeouts.
        System.setProperty("rosettaNetQueueInterval", "1");
        System.setProperty("RosettaNet.General.QueueExpiryInterval", "6");
        System.setProperty("RosettaNet.General.QueueExpiryCheckInterval", "1");
        app = JettyWebApp.start();
        MessageTypeObjectFactory.getMessageTypeObjectFactory().load(new File("src/test/webapp/WEB-INF/test/MessagingTypes.xml").toURI().toURL());
        // These are the credentials greetingRequest logs in with; the reply text ends with this
        // login.
        TestUsers.create("buyer", "secret", "Bo", "Buyer");
        messagingUrl = "http://127.0.0.1:" + app.getPort() + JettyWebApp.CONTEXT_PATH + "/msg/dispatch";

        // Port 0 lets the system choose a free port; it is read back once the server has started.
        partner = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        partner.createContext("/partner", exchange -> {
            byte[] reply = exchange.getRequestBody().readAllBytes();
            s_replies.add(reply);
            // A length of -1 sends no response body. The partner answers and closes before
            // reposting, so the app's own post to /partner completes first.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            try {
                LocalPost post = new LocalPost(messagingUrl);
                // Reposting to the messaging URL hands the reply to the request that is waiting
                // for it.
                post.postBytes(reply, RosettaNetHttpResponse.RNET_OBJECT_CONTENT_TYPE);
                post.close();
            } catch (KeyManagementException e) {
                // The handler may only throw IOException, so the key-management failure is
                // wrapped.
                throw new IOException(e);
            }
        });
        partner.createContext("/S2", exchange -> {
            s_forwarded.add(exchange.getRequestBody().readAllBytes());
            // A length of 0 sends a chunked body, which carries the single word the forwarding
            // test reads back.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("forwarded".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        partner.createContext("/silent", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        partner.start();
        String partnerUrl = "http://127.0.0.1:" + partner.getAddress().getPort();
        // Replies to requests of this server's business identifier go to /partner; replies for
        // server S2 go to /S2.
        System.setProperty("RosettaNet.returnUrl.000000001", partnerUrl + "/partner");
        System.setProperty("RosettaNet.returnURL.S2", partnerUrl + "/S2");
        // The test reads this itself to post to a listener that never answers.
        System.setProperty("silentUrl", partnerUrl + "/silent");
    }

    @AfterClass
    public static void stop() throws Exception {
        partner.stop(0);
        app.stop();
    }

    /**
     * Builds a TestGreetingRequest with one Greeting bean named World, logged in as buyer with
     * password secret.
     */
    private static RosettaNetObject greetingRequest() throws Exception {
        BizObjTable beans = new BeanTableDefault();
        GreetingBean greeting = new GreetingBean();
        greeting.setName("World");
        beans.putBean(greeting);
        RosettaNetRequestGenerator generator = new RosettaNetRequestGenerator("Rosettanet_1.1");
        generator.setRemoteUserName("buyer");
        generator.setRemotePassword("secret");
        return generator.businessObjectsToRosettaNetRequest("TestGreetingRequest", null, beans);
    }

    private static Document parse(String xml) throws Exception {
        return new XMLParser().parse(new StringReader(xml));
    }

    @Test(timeout = 60000)
    public void requestIsAnsweredByAQueuedReplyThatReachesItsSender() throws Exception {
        RosettaNetObject request = greetingRequest();
        String id = XMLUtils.getValue(request.getHeaderXMLMessage(null), "InstanceIdentifier");
        // The instance identifier starts with this server's id, S1; that prefix is what marks a
        // reply to it as one of its own requests.
        assertTrue(id, id.startsWith("S1-"));

        // Blocks until the reply arrives through the partner's repost.
        RosettaNetObject reply = new RosettaNetLocalPost(messagingUrl).postRosettaNetObject(request);

        // Waits up to 20 seconds for the queued reply to reach the partner, then rebuilds the
        // object from its bytes.
        RosettaNetObject received = new RosettaNetObject(s_replies.poll(20, TimeUnit.SECONDS));
        assertEquals("1.1", received.getVersion());
        Document header = received.getHeaderXMLMessage(null);
        assertEquals("Response", XMLUtils.getValue(header, "GlobalDocumentFunctionCode"));
        // The reply's inResponseTo element must name the request's instance identifier.
        assertEquals(id, XMLUtils.getValue(XMLUtils.getElementByName(header.getDocumentElement(), "inResponseTo"), "InstanceIdentifier"));
        String content = DOMSerializer.DOMtoString(received.getContentXMLMessage(null));
        assertTrue(content, content.startsWith("<dXML>") && content.contains("<Text>Hello World from buyer</Text>"));
        // The reply the sender got must be the same MIME message the partner received, which shows
        // it came back through the repost.
        assertEquals(received.getMIMEMessage(), reply.getMIMEMessage());

        // a request whose reply never comes stops waiting when the reply queue expires it
        assertNull(new RosettaNetLocalPost(System.getProperty("silentUrl")).postRosettaNetObject(request));
    }

    /** A reply to the request of the instance id, which names the server that sent it. */
    private static RosettaNetObject replyTo(String instanceId) throws Exception {
        // Builds a Response header whose inResponseTo names instanceId; the part before the dash
        // names the server, as in S2-9 for S2.
        Document header = parse("<ServiceHeader><VersionIdentifier>1.1</VersionIdentifier><GlobalProcessIndicatorCode>TestGreeting"
            + "</GlobalProcessIndicatorCode><GlobalDocumentFunctionCode>Response</GlobalDocumentFunctionCode>"
            + "<inResponseTo><ActionIdentity><InstanceIdentifier>" + instanceId + "</InstanceIdentifier></ActionIdentity></inResponseTo></ServiceHeader>");
        Document content = parse("<dXML><MessageHeader><MessageType>TestGreetingReply</MessageType></MessageHeader></dXML>");
        // Borrows the preamble of a freshly generated request, so the preamble's version is one
        // the app accepts.
        return new RosettaNetObject(greetingRequest().getPreambleXMLMessage(null), header, content, false);
    }

    @Test
    public void replyToAnotherServersRequestIsForwardedToIt() throws Exception {
        // S2 has a return URL set in start, so the app must forward this reply there rather than
        // handle it.
        RosettaNetObject reply = replyTo("S2-9");

        LocalPost post = new LocalPost(messagingUrl);
        // The first line of the app's answer is the body that /S2 sent back.
        assertEquals("forwarded", post.postBytes(reply.getRNetObject(), RosettaNetHttpResponse.RNET_OBJECT_CONTENT_TYPE).readLine());
        post.close();
        // The forwarded bytes must match the posted bytes exactly.
        assertArrayEquals(reply.getRNetObject(), s_forwarded.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void replyThatCannotBeForwardedIsRefused() throws Exception {
        // no return URL is set for server S3
        JettyWebApp.Reply answer = app.send(null, "POST", "/msg/dispatch", "Content-Type: " + RosettaNetHttpResponse.RNET_OBJECT_CONTENT_TYPE + "\r\n",
            replyTo("S3-9").getRNetObject());
        // With nowhere to send the reply, the app refuses it with status 400.
        assertEquals(400, answer.status);
    }
}
