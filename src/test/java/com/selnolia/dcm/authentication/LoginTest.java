/*
 * Starts the web application in Jetty over an H2 in-memory database that holds three users made by
 * TestUsers: ada with the roles User and UserAdmin, bob and cyd with User only. Each test logs in
 * through TestUsers.logIn and then sends dispatch requests; app carries the session from one
 * request to the next, so each request runs as the user who logged in last. The helpers follow
 * redirects and pull the logins out of the user list page.
 */
package com.selnolia.dcm.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.dataservices.DataContext;
import com.selnolia.testsupport.JettyWebApp;
import com.selnolia.testsupport.TestUsers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Login, entitlement by role, logout and the user list, through the running web application with
 * users of the user store.
 */
public class LoginTest {
    private static final String DISPATCH = "/en/US/enterpriseMgr/dispatch";

    private static JettyWebApp app;

    @BeforeClass
    public static void start() throws Exception {
        // The database URL is set before TestUsers.create and the start, so the users and the web
        // application use the same database.
        System.setProperty(DataContext.URL_PREFERENCE, "jdbc:h2:mem:logintest;DB_CLOSE_DELAY=-1");
        TestUsers.create("ada", "secret", "Ada", "Smith", "User", "UserAdmin");
        TestUsers.create("bob", "pw", "Bob", "Smithers", "User");
        TestUsers.create("cyd", "pw", "Cyd", "Jones", "User");
        app = JettyWebApp.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
        System.clearProperty(DataContext.URL_PREFERENCE);
    }

    @Test
    public void loginRightAndWrong() throws Exception {
        // The wrong password differs only in case, "Secret" against "secret", and the reply shows
        // the error together with the login form again.
        JettyWebApp.Reply wrong = TestUsers.logIn(app, "ada", "Secret");
        assertTrue(wrong.body, wrong.body.contains("Unknown user or wrong password.") && wrong.body.contains("name=\"UserLogin\""));
        JettyWebApp.Reply right = TestUsers.logIn(app, "ada", "secret");
        assertEquals(302, right.status);
        // A right login answers with a 302 to HomePageDisplay, and following it shows the
        // logged-in user.
        assertTrue(right.location, right.location.contains("/en/US/enterpriseMgr/") && right.location.endsWith("?cmd=HomePageDisplay"));
        assertTrue(follow(right).contains("Logged in as ada."));
    }

    @Test
    public void restrictedTypeAnswersOnlyItsRole() throws Exception {
        TestUsers.logIn(app, "bob", "pw");
        // bob has only the User role, so SysUserData goes through the page loader to ErrorDisplay,
        // whose page names the type but shows no user table.
        String errorDisplay = JettyWebApp.pageLoaderTarget(app.get(DISPATCH + "?cmd=SysUserData"));
        assertTrue(errorDisplay, errorDisplay.contains("cmd=ErrorDisplay"));
        String error = app.get(errorDisplay).body;
        assertTrue(error, error.contains("SysUserData") && !error.contains("<table"));
        TestUsers.logIn(app, "ada", "secret");
        // After ada logs in, the same request shows the table, with her two roles in one cell.
        assertTrue(app.get(DISPATCH + "?cmd=SysUserData").body.contains("<td>User, User administrator</td>"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        TestUsers.logIn(app, "ada", "secret");
        JettyWebApp.Reply out = app.get(DISPATCH + "?cmd=LogoutRequest");
        assertEquals(302, out.status);
        assertTrue(follow(out).contains("name=\"UserLogin\""));
        // Once the session has ended, a restricted type gives the login form instead of its data.
        assertTrue(app.get(DISPATCH + "?cmd=SysUserData").body.contains("name=\"UserLogin\""));
    }

    @Test
    public void userSearchFindsMatchingUsersSorted() throws Exception {
        TestUsers.logIn(app, "ada", "secret");
        // The last-name search "Smi" matches Smith and Smithers but not Jones, so it gives ada and
        // bob.
        String search = DISPATCH + "?cmd=SysUserData&ACTION_TYPE=MINI_SEARCH&AppQuery_SearchField=LastName&AppQuery_SearchFieldValue=Smi";
        assertEquals(List.of("ada", "bob"), logins(app.get(search).body));
        String sortByFirstName = DISPATCH + "?cmd=SysUserData&ACTION_TYPE=SORTING&sortIndex=FirstName&ascending=true";
        // The same sorting request is sent twice: the first gives ascending first names, the
        // second the reverse, so repeating the request flips the order.
        assertEquals(List.of("ada", "bob"), logins(app.get(sortByFirstName).body));
        assertEquals(List.of("bob", "ada"), logins(app.get(sortByFirstName).body));
    }

    private static String follow(JettyWebApp.Reply redirect) throws Exception {
        // Keeps the redirect location from the context path onward, dropping scheme, host and
        // port.
        return app.get(redirect.location.substring(redirect.location.indexOf(JettyWebApp.CONTEXT_PATH + "/"))).body;
    }

    private static List<String> logins(String page) {
        List<String> logins = new ArrayList<String>();
        // Collects the first cell of each user row in page order.
        for (Matcher m = Pattern.compile("<tr class=\"user\"><td>([^<]*)</td>").matcher(page); m.find();) {
            logins.add(m.group(1));
        }
        return logins;
    }
}
