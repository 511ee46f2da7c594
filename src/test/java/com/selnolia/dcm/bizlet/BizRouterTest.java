/*
 * Sends the DummyBizlet message type through the started web application and reads its reply page
 * with row, which looks for the given cells as one adjacent run of td elements. Valid input shows
 * rows of name and value; broken input shows rows of parameter, violation type, value and
 * constraint. Setting BizletFactory.rapid changes which rules the validation applies.
 */
package com.selnolia.dcm.bizlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnolia.testsupport.JettyWebApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The message type DummyBizlet through the web application: BizRouter binds the request's
 * parameters to DummyBizlet.dummy1, validates them and answers with the reply page.
 */
public class BizRouterTest {
    private static final String DUMMY = "/en/US/enterpriseMgr/dispatch?cmd=DummyBizlet";

    private static JettyWebApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = JettyWebApp.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    private static boolean row(String body, String... cells) {
        // For example, row(body, "longParam", "42") searches for "<td>longParam</td><td>42</td>".
        return body.contains("<td>" + String.join("</td><td>", cells) + "</td>");
    }

    @Test
    public void validParametersAndBeanShowTheResult() throws Exception {
        JettyWebApp.Reply reply = app.get(DUMMY + "&stringParam=abcdefghij&longParam=42&dummyBean.name=Widget&dummyBean.key=7");
        assertEquals(200, reply.status);
        assertTrue(reply.body, row(reply.body, "stringParam", "abcdefghij") && row(reply.body, "longParam", "42"));
        assertTrue(reply.body, row(reply.body, "dummyBean.name", "Widget") && row(reply.body, "dummyBean.key", "7"));
        assertFalse(reply.body, reply.body.contains("Violations"));
    }

    @Test
    public void brokenConstraintsShowTheirViolations() throws Exception {
        // "short" has 5 characters and fails length()>9, while "abcdefghij" has 10 and passes; 101
        // lies outside 0 to 100.
        JettyWebApp.Reply reply = app.get(DUMMY + "&stringParam=short&longParam=101");
        assertEquals(200, reply.status);
        assertTrue(reply.body, row(reply.body, "stringParam", "ExpressionConstraintViolation", "short", "stringParam.length()>9"));
        assertTrue(reply.body, row(reply.body, "longParam", "LongRangeConstraintViolation", "101", "0.0 to 100.0"));
        // a missing parameter is a null violation
        assertTrue(reply.body, row(app.get(DUMMY).body, "stringParam", "NullConstraintViolation", "null", ""));
    }

    @Test
    public void rapidPrototypingValidatesWithTheBeanShellScript() throws Exception {
        // rapid is a static flag shared by the whole JVM, so the finally block resets it; with it
        // set, 42 breaks a range of 0 to 10 while "short" passes, the reverse of the normal rules.
        BizletFactory.rapid = true;
        try {
            JettyWebApp.Reply reply = app.get(DUMMY + "&stringParam=abcdefghij&longParam=42");
            assertTrue(reply.body, row(reply.body, "longParam", "LongRangeConstraintViolation", "42", "0.0 to 10.0"));
            reply = app.get(DUMMY + "&stringParam=short&longParam=5");
            assertTrue(reply.body, row(reply.body, "stringParam", "short") && row(reply.body, "longParam", "5"));
            assertFalse(reply.body, reply.body.contains("Violations"));
        } finally {
            BizletFactory.rapid = false;
        }
    }
}
