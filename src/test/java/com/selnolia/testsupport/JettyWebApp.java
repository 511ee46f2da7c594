package com.selnolia.testsupport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web application (src/main/webapp with its web.xml, the classes of the build, JSP
 * support) in an embedded Jetty 9.4 on a free loopback port, at context path /selnolia, and asks
 * it for pages as one browser would: the cookies of one answer go with the next request. The
 * files of src/test/webapp (pages of the tests) are found behind those of src/main/webapp. As
 * behind a proxy that ends TLS, a request with the header "X-Forwarded-Proto: https" counts as
 * secure.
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

    /**
     * Cookies are stored only as name to value, in the order first set, and all of them go with
     * every request.
     */
    private final Map<String, String> m_cookies = new LinkedHashMap<String, String>();

    private JettyWebApp(Server server) {
        m_server = server;
    }

    public static JettyWebApp start() throws Exception {
        return start(null);
    }

    /**
     * The web application with web.xml and then, if not null, the given override descriptor (a
     * web.xml fragment whose values, e.g. a filter's init-param, replace those of web.xml).
     */
    public static JettyWebApp start(String overrideDescriptor) throws Exception {
        Server server = new Server();
        HttpConfiguration config = new HttpConfiguration();
        // Makes "X-Forwarded-Proto: https" set the request's scheme to https, so the request
        // counts as secure.
        config.addCustomizer(new ForwardedRequestCustomizer());
        ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
        // Port 0 lets the system pick a free port when the server starts; getPort reads the port
        // actually bound.
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext();
        context.setContextPath(CONTEXT_PATH);
        // For a path present in both folders, the file of src/main/webapp is the one served.
        context.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "src/test/webapp"}));
        if (overrideDescriptor != null) {
            context.setOverrideDescriptor(overrideDescriptor);
        }
        // Classes come from the test's class path first, so the test and the web application share
        // the same classes.
        context.setParentLoaderPriority(true);
        // JSP support: Jasper's initializer runs as a container initializer when the context
        // starts, and Jasper finds its InstanceManager under this attribute name.
        context.setAttribute("org.eclipse.jetty.containerInitializers",
            java.util.Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        server.setHandler(context);
        server.start();
        // Jetty 9.4 does not throw from start when the web application fails to deploy; it only
        // marks the context unavailable. Stopping here frees the port and shows the cause.
        if (!context.isAvailable()) {
            server.stop();
            throw new IllegalStateException("The web application did not start", context.getUnavailableException());
        }
        return new JettyWebApp(server);
    }

    public int getPort() {
        // Index 0 is the only connector, the one start added.
        return ((ServerConnector) m_server.getConnectors()[0]).getLocalPort();
    }

    /**
     * GET of a path below the context path, e.g. "/en/US/enterpriseMgr/dispatch?cmd=Ping", or of a
     * URL of this server.
     */
    public Reply get(String path) throws IOException {
        return send(null, "GET", path, "", null);
    }

    /**
     * A request as the browser sends it from the given loopback address (null: 127.0.0.1), with
     * the given header lines (each ending in CRLF) and body (or null).
     */
    public Reply send(String from, String method, String path, String headers, byte[] body) throws IOException {
        if (path.startsWith("http://")) {
            path = path.substring(path.indexOf('/', 7));
        }
        // Drops the context path so it is not written twice: "/selnolia/en/x" gives "/en/x". The
        // path has to start with '/', since it is appended to CONTEXT_PATH as it stands.
        if (path.startsWith(CONTEXT_PATH + "/")) {
            path = path.substring(CONTEXT_PATH.length());
        }
        // HTTP/1.0 makes the server close the connection after one answer, with no chunked body.
        // readAllBytes below ends only at that close.
        StringBuilder head = new StringBuilder(method + " " + CONTEXT_PATH + path + " HTTP/1.0\r\n");
        // Each caller header line must already end in CRLF, because the Cookie line is appended
        // directly after them.
        head.append("Host: 127.0.0.1:").append(getPort()).append("\r\n").append(headers);
        // All cookies go in one Cookie header as name=value pairs joined by "; ". The line is
        // ended only when there is at least one cookie.
        String separator = "Cookie: ";
        for (Map.Entry<String, String> cookie : m_cookies.entrySet()) {
            head.append(separator).append(cookie.getKey()).append('=').append(cookie.getValue());
            separator = "; ";
        }
        if (!m_cookies.isEmpty()) {
            head.append("\r\n");
        }
        if (body != null) {
            // The length is in bytes of the body, which are written unchanged after the head.
            head.append("Content-Length: ").append(body.length).append("\r\n");
        }
        // The blank line ends the head. Without it the server keeps waiting for more headers.
        head.append("\r\n");
        byte[] answer;
        try (Socket socket = new Socket()) {
            // Binding before connecting makes the server see this local address as the client's.
            // Port 0 lets the system choose the local port.
            socket.bind(new InetSocketAddress(from == null ? "127.0.0.1" : from, 0));
            socket.connect(new InetSocketAddress("127.0.0.1", getPort()));
            OutputStream out = socket.getOutputStream();
            // ISO-8859-1 turns each char of the head into exactly one byte.
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (body != null) {
                out.write(body);
            }
            out.flush();
            answer = socket.getInputStream().readAllBytes();
        }
        // ISO-8859-1 keeps char indexes equal to byte offsets, so "end" also indexes the raw
        // bytes. If the head ends at index 116, the body starts at byte 120 and is decoded as
        // UTF-8.
        String text = new String(answer, StandardCharsets.ISO_8859_1);
        // An answer without a blank line gives -1 here, and substring then throws.
        int end = text.indexOf("\r\n\r\n");
        String[] lines = text.substring(0, end).split("\r\n");
        String location = null;
        for (String line : lines) {
            String lower = line.toLowerCase();
            if (lower.startsWith("set-cookie:")) {
                // "JSESSIONID=ab; Path=/selnolia; HttpOnly" gives "JSESSIONID=ab". Path, expiry
                // and Max-Age are dropped, so a cookie cleared with an empty value stays as "".
                String cookie = line.substring(11).trim().split(";", 2)[0];
                // The split is at the first '=', so a value may contain '='. A later cookie of the
                // same name replaces the earlier value.
                m_cookies.put(cookie.substring(0, cookie.indexOf('=')), cookie.substring(cookie.indexOf('=') + 1));
            } else if (lower.startsWith("location:")) {
                location = line.substring(9).trim();
            }
        }
        // "HTTP/1.1 302 Found" gives 302.
        return new Reply(Integer.parseInt(lines[0].split(" ")[1]), new String(answer, end + 4, answer.length - end - 4, StandardCharsets.UTF_8), location);
    }

    /** The URL that a page of the message type PageLoader (a failed request's answer) loads. */
    public static String pageLoaderTarget(Reply loader) {
        // 21 is the length of the marker "top.location.href = '". The URL runs up to the next
        // single quote.
        int start = loader.body.indexOf("top.location.href = '") + 21;
        return loader.body.substring(start, loader.body.indexOf('\'', start));
    }

    /** The value of the cookie of that name the answers set, or null. */
    public String getCookie(String name) {
        return m_cookies.get(name);
    }

    /** Sets the cookie of that name for the next requests, or forgets it (value null). */
    public void setCookie(String name, String value) {
        // A null value removes the cookie, so it is not sent any more.
        if (value == null) {
            m_cookies.remove(name);
        } else {
            m_cookies.put(name, value);
        }
    }

    /** Forgets the cookies: the next request comes as from a new browser. */
    public void clearCookies() {
        m_cookies.clear();
    }

    public void stop() throws Exception {
        m_server.stop();
    }
}
