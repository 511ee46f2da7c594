/*
 * Starts the web app on an in-memory H2 database, loads the messaging test types and creates user
 * buyer. It then posts SOAP 1.1 and 1.2 envelopes, each carrying a TestGreetingRequest dXML
 * message, to /msg/dispatch/soap. For each version, the right password must bring a
 * TestGreetingReply with status 0 and the greeting text. A wrong password must bring a
 * ProcessingFailureReply named after the version with status 3001. Both answers must come in an
 * envelope of the request's namespace.
 */
package com.selnolia.dcm.messaging.soap;

import static org.junit.Assert.assertTrue;

import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.api.msgService.SoapObject;
import com.selnolia.testsupport.JettyWebApp;
import com.selnolia.testsupport.TestUsers;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SOAP messages posted to /msg/dispatch/soap: the dXML message in the Body runs (MessagingTest's
 * message type TestGreetingRequest) and is answered, or fails, in an envelope of the request's
 * version.
 */
public class SoapMessagingTest {
    private static JettyWebApp app;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty(DataContext.URL_PREFERENCE, "jdbc:h2:mem:soaptest;DB_CLOSE_DELAY=-1");
        app = JettyWebApp.start();
        MessageTypeObjectFactory.getMessageTypeObjectFactory().load(new File("src/test/webapp/WEB-INF/test/MessagingTypes.xml").toURI().toURL());
        TestUsers.create("buyer", "secret", "Bo", "Buyer");
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
        // Cleared so test classes that run later in the same JVM pick their own database.
        System.clearProperty(DataContext.URL_PREFERENCE);
    }

    /**
     * Builds one envelope in the given namespace with the given password; cookies are cleared so
     * no session from an earlier post carries over.
     */
    private static String post(String namespace, String contentType, String password) throws Exception {
        String envelope = "<soap:Envelope xmlns:soap=\"" + namespace + "\"><soap:Header/><soap:Body><dXML><MessageHeader>"
            + "<MessageType>TestGreetingRequest</MessageType><MessageVersion>5.1</MessageVersion><MessageID>3</MessageID></MessageHeader>"
            + "<RemoteUser><UserLogin>buyer</UserLogin><UserAuthenticator>" + password + "</UserAuthenticator></RemoteUser>"
            + "<Greeting type=\"BusinessObject\"><Name>World</Name></Greeting></dXML></soap:Body></soap:Envelope>";
        app.clearCookies();
        return app.send(null, "POST", "/msg/dispatch/soap", "Content-Type: " + contentType + "\r\n", envelope.getBytes(StandardCharsets.UTF_8)).body;
    }

    @Test
    public void requestsAreAnsweredInAnEnvelopeOfTheirVersion() throws Exception {
        // Each row holds the namespace, the content type that version uses (text/xml for 1.1,
        // application/soap+xml for 1.2) and the suffix of its failure reply type.
        String[][] versions = {{SoapObject.SOAP_11_NAMESPACE, "text/xml; charset=utf-8", "Soap11"},
            {SoapObject.SOAP_12_NAMESPACE, "application/soap+xml; charset=utf-8", "Soap12"}};
        for (String[] version : versions) {
            // The answer's Body must hold the dXML element directly, in the request's namespace.
            String envelope = "<soap:Envelope xmlns:soap=\"" + version[0] + "\"><soap:Body><dXML>";
            String reply = post(version[0], version[1], "secret");
            assertTrue(reply, reply.contains(envelope) && reply.contains("<MessageType>TestGreetingReply</MessageType>"));
            assertTrue(reply, reply.contains("<ReplyStatusCode>0</ReplyStatusCode>") && reply.contains("<Text>Hello World from buyer</Text>"));
            reply = post(version[0], version[1], "wrong");
            assertTrue(reply, reply.contains(envelope) && reply.contains("<MessageType>ProcessingFailureReply_" + version[2] + "</MessageType>"));
            assertTrue(reply, reply.contains("<ReplyStatusCode>3001</ReplyStatusCode>"));
        }
    }
}
