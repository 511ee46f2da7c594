package com.selnolia.testsupport;

import com.selnolia.api.dataservices.DataContext;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Users of the user store for tests, made with the SQL of the README ("Users and login") in the
 * database of the preference DataServices.JDBC.URL (a test sets it as a system property), and
 * their login through the running web application.
 * <pre>
 *   TestUsers.create("ada", "secret", "Ada", "Smith", "User", "UserAdmin");
 *   TestUsers.logIn(app, "ada", "secret");   // app's session now acts for ada
 * </pre>
 */
public class TestUsers {
    /** The partner of the users: an enterprise partner. */
    public static final String PARTNER = "Selnolia";

    public static void create(String login, String password, String firstName, String lastName, String... roles)
            throws Exception {
        DataContext dc = new DataContext();
        Connection connection = dc.open();
        try {
            // MERGE on PartnerName makes the partner exist once, and later calls reuse it.
            update(connection, "MERGE INTO Partner (PartnerName, Enterprise) KEY (PartnerName) VALUES (?, TRUE)", PARTNER);
            // The password is stored as lower-case hex of its SHA-256 hash, found by the key of
            // the partner merged above.
            update(connection, "INSERT INTO AuthenticationUserContact (PartnerKey, UserLogin, UserAuthenticator, FirstName, LastName)"
                    + " VALUES ((SELECT PartnerKey FROM Partner WHERE PartnerName = ?), ?, LOWER(RAWTOHEX(HASH('SHA-256', ?))), ?, ?)",
                    PARTNER, login, password, firstName, lastName);
            // One UserXFunction row per role; with no roles the user has no functions.
            for (String role : roles) {
                update(connection, "INSERT INTO UserXFunction (UserKey, Function)"
                        + " VALUES ((SELECT UserKey FROM AuthenticationUserContact WHERE UserLogin = ?), ?)", login, role);
            }
        } finally {
            // This runs even when an insert fails.
            dc.close();
        }
    }

    /**
     * Logs the browser of app in, as the login form posts: the reply is the way to the home page,
     * or the login page again.
     */
    public static JettyWebApp.Reply logIn(JettyWebApp app, String login, String password) throws Exception {
        // The fields are URL-encoded in UTF-8, so '&' or '=' in a login or password stays inside
        // its field.
        String form = "cmd=LoginRequest&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8)
                + "&UserAuthenticator=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
        // The session cookie of the reply stays in app, so app's later requests act for this user.
        return app.send(null, "POST", "/en/US/enterpriseMgr/dispatch", "Content-Type: application/x-www-form-urlencoded\r\n",
                form.getBytes(StandardCharsets.UTF_8));
    }

    private static void update(Connection connection, String sql, Object... params) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // Parameters are bound in order to the '?' marks, starting at index 1.
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
        }
    }
}
