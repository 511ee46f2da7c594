/*
 * Starts the web application, then loads the message types of the tests, and sends dispatch
 * requests whose cmd names one of them. The tests check the reply bodies for forward, include,
 * noop, a simple controller, a multipart upload, widgets, controller errors and the handing on of
 * a session. errorDisplay follows the page loader of a failed request to its error page.
 */
package com.selnolia.dcm.caf.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.dcm.core.SelnoliaAppEnv;
import com.selnolia.testsupport.JettyWebApp;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controllers of the web framework, reached through the web application (web.xml) with the
 * message types of the tests (src/test/webapp/WEB-INF/test/MessageTypes.xml).
 */
public class ControllersTest {
    private static final String DISPATCH = "/en/US/enterpriseMgr/dispatch";

    private static JettyWebApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = JettyWebApp.start();
        // The path is relative to the working directory, so the tests expect to run from the
        // project root; the types are loaded after start.
        MessageTypeObjectFactory.getMessageTypeObjectFactory().load(new File("src/test/webapp/WEB-INF/test/MessageTypes.xml").toURI().toURL());
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    @Test
    public void forwardShowsThePageOfTheLocale() throws Exception {
        String body = app.get(DISPATCH + "?cmd=TestForward").body;
        assertTrue(body, body.contains("English forward page /WEB-INF/web/test/en/Forward.jsp"));
    }

    @Test
    public void includeIncludesThePage() throws Exception {
        String body = app.get(DISPATCH + "?cmd=TestInclude").body;
        assertTrue(body, body.contains("Included in /selnolia/WEB-INF/web/test/Include.jsp"));
    }

    @Test
    public void noopAnswersNothing() throws Exception {
        JettyWebApp.Reply reply = app.get(DISPATCH + "?cmd=TestNoop");
        assertEquals(200, reply.status);
        assertEquals("", reply.body);
    }

    @Test
    public void simpleControllerRunsTheBusinessLogicOnTheParameters() throws Exception {
        String body = app.get(DISPATCH + "?cmd=TestSimple&name=Ada").body;
        assertTrue(body, body.contains("[Hello Ada]"));
    }

    @Test
    public void uploadBringsParametersAndFileToTheController() throws Exception {
        String file = "line 1\r\nline 2";
        String form = "--XyZ\r\nContent-Disposition: form-data; name=\"cmd\"\r\n\r\nTestSimple\r\n"
            + "--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nAda\r\n"
            + "--XyZ\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"notes.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\n" + file + "\r\n--XyZ--\r\n";
        String body = app.send(null, "POST", DISPATCH, "Content-Type: multipart/form-data; boundary=XyZ\r\n",
            form.getBytes(StandardCharsets.UTF_8)).body;
        assertTrue(body, body.contains("[Ada: " + file + "]"));
    }

    @Test
    public void widgetsAreIncludedAloneOrInTheirFrame() throws Exception {
        assertTrue(app.get(DISPATCH + "?cmd=TestWidget&name=Ada").body.contains("Widget for Ada"));
        String body = app.get(DISPATCH + "?cmd=TestWidgetFramework&name=Ada&widgetTitle=Orders").body;
        assertTrue(body, body.contains("<h2>Orders</h2>") && body.contains("Widget for Ada"));
    }

    @Test
    public void aFailingWidgetShowsTheErrorWidget() throws Exception {
        String body = app.get(DISPATCH + "?cmd=TestBrokenWidget").body;
        // TestBrokenWidget has no JSP mapping, so the error widget shows that message in place of
        // the widget.
        assertTrue(body, body.contains("could not be shown") && body.contains("No JSPMapping for message type TestBrokenWidget"));
    }

    @Test
    public void exceptionsOfAControllerReachTheErrorDisplay() throws Exception {
        // Each of the three fail values gives its own heading on the error display: application,
        // entitlement, any other.
        String body = errorDisplay(app.get(DISPATCH + "?cmd=TestFails&fail=application&order=7"));
        assertTrue(body, body.contains("<h1>Application error</h1>") && body.contains("No such order: 7"));
        body = errorDisplay(app.get(DISPATCH + "?cmd=TestFails&fail=entitlement"));
        assertTrue(body, body.contains("<h1>Not entitled</h1>") && body.contains("TestFails"));
        body = errorDisplay(app.get(DISPATCH + "?cmd=TestFails&fail=other"));
        assertTrue(body, body.contains("<h1>Error</h1>") && body.contains("Broken: other"));
    }

    @Test
    public void anExceptionAfterAnOverLargeResponseLeavesTheResponse() throws Exception {
        // The controller has already written LARGE characters, 20000 lines of 10, before it
        // throws, so the reply keeps status 200 and exactly that body, with no error display.
        JettyWebApp.Reply reply = app.get(DISPATCH + "?cmd=TestFails&fail=large");
        assertEquals(200, reply.status);
        assertEquals(FailingController.LARGE, reply.body.length());
        assertFalse(reply.body.contains("ErrorDisplay"));
    }

    @Test
    public void aSessionIsHandedOnOnceByItsExternalURL() throws Exception {
        // The transfer URL carries host, port, context path and a cmgtsid parameter.
        String url = app.get(DISPATCH + "?cmd=TestSessionNote&note=mine&transfer=yes").body;
        assertTrue(url, url.startsWith("http://127.0.0.1:" + app.getPort() + "/selnolia/en/US/enterpriseMgr/")
            && url.contains("cmd=TestSessionNote") && url.contains("from=transfer"));
        // The id is taken from after "cmgtsid=", whose 8 characters are skipped, up to the next
        // "&", then URL-decoded.
        String sid = URLDecoder.decode(url.substring(url.indexOf("cmgtsid=") + 8).split("&")[0], "UTF-8");
        assertNotNull(SelnoliaAppEnv.getGlobalCache().get(sid));
        // Clearing cookies makes the next request arrive like another browser; the first use
        // brings the note and removes the cache entry, so a second use finds no note.
        app.clearCookies();
        assertEquals("note=mine", app.get(url).body);
        assertNull(SelnoliaAppEnv.getGlobalCache().get(sid));
        app.clearCookies();
        assertEquals("note=null", app.get(url).body);
    }

    /** The error display that the page loader of a failed request loads. */
    private static String errorDisplay(JettyWebApp.Reply loader) throws Exception {
        return app.get(JettyWebApp.pageLoaderTarget(loader)).body;
    }
}
