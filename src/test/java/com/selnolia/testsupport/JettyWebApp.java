package com.selnolia.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web application (src/main/webapp with its web.xml, the classes of the build, JSP
 * support) in an embedded Jetty 9.4 on a free loopback port, at context path /selnolia, and asks
 * it for pages as one browser would: the session cookie of one answer goes with the next request.
 * <pre>
 *   JettyWebApp app = JettyWebApp.start();
 *   JettyWebApp.Reply reply = app.get("/en/US/enterpriseMgr/dispatch?cmd=Ping");
 *   ... reply.status, reply.body ...
 *   app.stop();
 * </pre>
 */
public class JettyWebApp {
    public static final String CONTEXT_PATH = "/selnolia";

    /** An answer of the web application. */
    public static class Reply {
        public final int status;

        public final String body;

        public final String location;

        Reply(int status, String body, String location) {
            this.status = status;
            this.body = body;
            this.location = location;
        }
    }

    private final Server m_server;

    private String m_cookie = null;

    private JettyWebApp(Server server) {
        m_server = server;
    }

    public static JettyWebApp start() throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext("src/main/webapp", CONTEXT_PATH);
        context.setParentLoaderPriority(true);
        context.setAttribute("org.eclipse.jetty.containerInitializers",
            java.util.Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        server.setHandler(context);
        server.start();
        if (!context.isAvailable()) {
            server.stop();
            throw new IllegalStateException("The web application did not start", context.getUnavailableException());
        }
        return new JettyWebApp(server);
    }

    public int getPort() {
        return ((ServerConnector) m_server.getConnectors()[0]).getLocalPort();
    }

    /** GET of a path below the context path, e.g. "/en/US/enterpriseMgr/dispatch?cmd=Ping". */
    public Reply get(String path) throws IOException {
        if (path.startsWith(CONTEXT_PATH + "/")) {
            path = path.substring(CONTEXT_PATH.length());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + getPort() + CONTEXT_PATH + path).openConnection();
        conn.setInstanceFollowRedirects(false);
        if (m_cookie != null) {
            conn.setRequestProperty("Cookie", m_cookie);
        }
        int status = conn.getResponseCode();
        String setCookie = conn.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            m_cookie = setCookie.split(";", 2)[0];
        }
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
            in.close();
        }
        return new Reply(status, body.toString(StandardCharsets.UTF_8), conn.getHeaderField("Location"));
    }

    public void stop() throws Exception {
        m_server.stop();
    }
}
