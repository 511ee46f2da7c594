/*
 * Starts the web application and checks how dispatch answers: the Ping page with memory figures,
 * 404 for a type without a controller, the page loader then the error display for an unknown type,
 * the login form as the default, and the error JSP for a path with no partner.
 */
package com.selnolia.dcm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolia.testsupport.JettyWebApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application as web.xml starts it: listeners, InitServlet, the filter chain and
 * DispatchServlet with the message types of its descriptor.
 */
public class DispatchServletTest {
    private static final String DISPATCH = "/en/US/enterpriseMgr/dispatch";

    private static JettyWebApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = JettyWebApp.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    @Test
    public void pingShowsMemory() throws Exception {
        JettyWebApp.Reply reply = app.get(DISPATCH + "?cmd=Ping");
        assertEquals(200, reply.status);
        assertTrue(reply.body, reply.body.contains("<td>freeMemory</td>") && reply.body.contains("<td>totalMemory</td>"));
    }

    @Test
    public void messageTypeWithoutControllerIsNotFound() throws Exception {
        // The type has no controller, so dispatch answers 404 rather than going through the error
        // display.
        assertEquals(404, app.get(DISPATCH + "?cmd=ApplicationError").status);
    }

    @Test
    public void unknownMessageTypeShowsErrorPage() throws Exception {
        // PageLoader loads ErrorDisplay, with the id of the exception kept in the session.
        JettyWebApp.Reply loader = app.get(DISPATCH + "?cmd=NoSuchType");
        assertEquals(200, loader.status);
        String errorDisplay = JettyWebApp.pageLoaderTarget(loader);
        assertTrue(errorDisplay, errorDisplay.contains("cmd=ErrorDisplay") && errorDisplay.contains("exid="));
        JettyWebApp.Reply error = app.get(errorDisplay);
        assertTrue(error.body, error.body.contains("Unknown message type: NoSuchType"));
    }

    @Test
    public void defaultMessageTypeOfDefaultPartnerIsLogin() throws Exception {
        // With no cmd, the default type of the default partner answers, which is the login form.
        JettyWebApp.Reply reply = app.get(DISPATCH);
        assertTrue(reply.body, reply.body.contains("name=\"UserLogin\""));
    }

    @Test
    public void missingPartnerGoesToErrorJsp() throws Exception {
        // The path stops before dispatch, so no partner is found and the error JSP answers.
        JettyWebApp.Reply reply = app.get("/en/US/enterpriseMgr");
        assertTrue(reply.body, reply.body.contains("no default partner"));
    }
}
