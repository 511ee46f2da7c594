/*
 * Starts the web application once for the class, with override-web.xml layered over web.xml, and
 * loads the test message types. The tests then send requests through the shared JettyWebApp and
 * check what the filters do. They cover rejecting unlisted client addresses, invalidating a
 * session used from another address or over https without its key cookie, writing the WSDL
 * endpoint, counting requests per message type, logging response size, redirecting paths that lack
 * a locale, and reading the memory threshold. The app and its cookie jar are shared by every test,
 * so the session tests start with clearCookies.
 */
package com.selnolia.dcm.core.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.dcm.core.RequestStats;
import com.selnolia.dcm.core.WrappingFilter;
import com.selnolia.testsupport.JettyWebApp;

import java.io.File;
import java.io.StringWriter;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The filters of web.xml, with the settings of src/test/webapp/WEB-INF/test/override-web.xml over
 * those of web.xml: only 127.0.0.1 and 127.0.0.2 are answered, hijacked sessions are
 * invalidated. Requests come from those loopback addresses.
 */
public class FiltersTest {
    /**
     * Carries the en/US locale segments; aPathWithoutLocaleIsRedirectedToTheLocalePath sends the
     * same path without them.
     */
    private static final String DISPATCH = "/en/US/enterpriseMgr/dispatch";

    private static JettyWebApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = JettyWebApp.start("src/test/webapp/WEB-INF/test/override-web.xml");
        // Message types are loaded into the process-wide factory after the app is up, in the same
        // JVM as the dispatched requests.
        MessageTypeObjectFactory.getMessageTypeObjectFactory().load(new File("src/test/webapp/WEB-INF/test/MessageTypes.xml").toURI().toURL());
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    @Test
    public void onlyAllowableHostsAreAnswered() throws Exception {
        app.clearCookies();
        assertTrue(app.send("127.0.0.2", "GET", DISPATCH + "?cmd=Ping", "", null).body.contains("freeMemory"));
        JettyWebApp.Reply rejected = app.send("127.0.0.3", "GET", DISPATCH + "?cmd=Ping", "", null);
        // An address outside the list gets an empty body instead of the Ping reply.
        assertEquals("", rejected.body);
    }

    @Test
    public void aSessionUsedFromAnotherAddressIsInvalidated() throws Exception {
        app.clearCookies();
        // The first request stores the note in a new session from the default address; the second
        // proves the same session still holds it.
        assertEquals("note=mine", app.get(DISPATCH + "?cmd=TestSessionNote&note=mine").body);
        assertEquals("note=mine", app.get(DISPATCH + "?cmd=TestSessionNote").body);
        assertEquals("note=null", app.send("127.0.0.2", "GET", DISPATCH + "?cmd=TestSessionNote", "", null).body);
    }

    @Test
    public void aSecureSessionWithoutItsKeyCookieIsInvalidated() throws Exception {
        // Marks each request as https, as a forwarding proxy would.
        String https = "X-Forwarded-Proto: https\r\n";
        app.clearCookies();
        assertEquals("note=mine", app.send(null, "GET", DISPATCH + "?cmd=TestSessionNote&note=mine", https, null).body);
        // A secure request leaves the SSLFilterCookie in the jar next to the session cookie.
        assertNotNull(app.getCookie("SSLFilterCookie"));
        assertEquals("note=mine", app.send(null, "GET", DISPATCH + "?cmd=TestSessionNote", https, null).body);
        // Removes only the key cookie and keeps the session cookie, so the next secure request
        // presents the session without its key.
        app.setCookie("SSLFilterCookie", null);
        assertEquals("note=null", app.send(null, "GET", DISPATCH + "?cmd=TestSessionNote", https, null).body);
    }

    @Test
    public void wsdlGetsTheEndPointOfItsServiceFlow() throws Exception {
        String body = app.get("/dXML/ServiceFlow.wsdl?sfName=Orders").body;
        // The location is built from the request's host and port, the context path and the sfName
        // parameter Orders.
        assertTrue(body, body.contains("<soap:address location=\"http://127.0.0.1:" + app.getPort() + "/selnolia/msg/Orders/soap\"/>")
            && body.contains("<binding name=\"ServiceFlowBinding\""));
    }

    @Test
    public void requestsAreTimedAndCountedByMessageType() throws Exception {
        // RequestStats is global and other tests also send Ping, so the count is compared against
        // its value just before; pingStats gives null until Ping has been counted once, hence 0.
        // For example, before 4 must become 5.
        long before = pingStats() == null ? 0 : pingStats().getCount();
        app.get(DISPATCH + "?cmd=Ping");
        RequestStats.MsgTypeStats stats = pingStats();
        assertEquals(before + 1, stats.getCount());
    }

    @Test
    public void theSizeOfTheResponseIsLogged() throws Exception {
        StringWriter log = new StringWriter();
        // "%m%n" ends each logged message with a newline, so " size=N\n" can only match a message
        // that ends with the size.
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
        Logger.getLogger(WrappingFilter.class).addAppender(appender);
        try {
            String body = app.get(DISPATCH + "?cmd=LoadLogin").body;
            // the forward ends the answer; the request's end is logged right after
            for (int i = 0; i < 50 && !log.toString().contains("END Request"); i++) {
                // Polls up to 50 times, 100 ms apart: about 5 seconds.
                Thread.sleep(100);
            }
            // The logged size must equal the length of the body the client received.
            assertTrue(log.toString(), log.toString().contains(" size=" + body.length() + "\n"));
        } finally {
            // Detached in finally so later tests do not keep writing into this writer.
            Logger.getLogger(WrappingFilter.class).removeAppender(appender);
        }
    }

    @Test
    public void aPathWithoutLocaleIsRedirectedToTheLocalePath() throws Exception {
        JettyWebApp.Reply reply = app.get("/enterpriseMgr/dispatch?cmd=Ping");
        // The filter answers 302 rather than serving the path itself.
        assertEquals(302, reply.status);
        // The location is absolute and inserts /selnolia and en/US before enterpriseMgr, keeping
        // the query string.
        assertEquals("http://127.0.0.1:" + app.getPort() + "/selnolia/en/US/enterpriseMgr/dispatch?cmd=Ping", reply.location);
    }

    @Test
    public void aMemoryThresholdAboveTwoGigabytesIsKeptInBytes() throws Exception {
        // The setting is multiplied by 1024: 3,145,728 × 1024 = 3,221,225,472. That is above
        // Integer.MAX_VALUE (2,147,483,647), so the threshold has to be computed and held as a
        // long.
        System.setProperty("C3_Commerce_Manager.General.memoryThreshold", "3145728");
        try {
            RequestControlFilter.MemoryThreshold threshold = RequestControlFilter.MemoryThreshold.initMemoryThreshold();
            assertEquals(3221225472L, threshold.getMemoryThreshold());
            // A value of 1,048,576 must not count as over the threshold.
            assertFalse(threshold.isOverMemoryThreshold(1024L * 1024L));
        } finally {
            // Cleared so other tests read the default threshold.
            System.clearProperty("C3_Commerce_Manager.General.memoryThreshold");
        }
    }

    /**
     * Walks the raw iterator of all message-type statistics and returns the Ping entry, or null
     * when no Ping has been counted yet.
     */
    private static RequestStats.MsgTypeStats pingStats() {
        for (Iterator it = RequestStats.getRequestStats().getMsgTypeStats(); it.hasNext(); ) {
            RequestStats.MsgTypeStats stats = (RequestStats.MsgTypeStats) it.next();
            if ("Ping".equals(stats.getMsgType())) {
                return stats;
            }
        }
        return null;
    }
}
