/*
 * Tests AdminRestComponent against a local RecordingServer that records only the last request it
 * received. Before each test, a fresh server is started and the component is activated with that
 * server's port, with a shared secret bound whose token is "tok-1" and never expires.
 * sendEveryRequest then makes every request overload in turn, and after each call check compares
 * the server's recorded method, body and headers with what was sent. logIn and sendEveryRequest
 * are package-visible, so ServiceRestComponentTest runs the same sequence. After each test, the
 * component is deactivated and then the server is stopped.
 */
package com.hp.sdn.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.api.auth.Authentication;
import com.hp.util.WebUtils;
import com.hp.util.ip.IpAddress;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AdminRestComponentTest {
    /**
     * The same literal that RecordingServer binds to, so the URI that uri() builds points at the
     * test server.
     */
    private static final IpAddress LOCALHOST = new IpAddress("127.0.0.1");
    /**
     * A header given in addition to the component's own; the POST and PUT overloads that take it
     * are checked for passing it through.
     */
    private static final Header[] EXTRA = {new BasicHeader("X-Extra", "1")};

    private RecordingServer server;
    private final AdminRestComponent rest = new AdminRestComponent();

    /**
     * Takes a PoolableResourceClient so that both AdminRestComponent and ServiceRestComponent can
     * be set up the same way: settings first, then the sign-in source.
     */
    static void logIn(PoolableResourceClient rest, Map<String, Object> settings) {
        rest.activate(settings);
        // The lambda builds a new Authentication on each call; expiration -1 is negative, which
        // the Authentication interface defines as never expiring.
        rest.bindSharedSecret(() -> new Authentication() {
            @Override
            public String token() {
                return "tok-1";
            }

            @Override
            public long expiration() {
                return -1;
            }
        });
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Sends every kind of request and checks what the server got; alsoSent: header names and values. */
    static void sendEveryRequest(AdminRest rest, RecordingServer server, String path, String... alsoSent)
            throws IOException {
        // One login context is reused by every request below, so each of them is expected to carry
        // the same token.
        LoginContext ctx = rest.login();
        URI uri = rest.uri(LOCALHOST, "nodes", new QueryParameter("a", "b"));
        assertEquals("http://127.0.0.1:" + server.port() + path + "?a=b", uri.toString());

        ResponseData r = rest.get(ctx, uri);
        assertEquals(200, r.status());
        assertEquals("OK", r.statusPhrase());
        // The server answers with its method, a space and the request body, so a GET with no body
        // reads back as "GET ".
        assertEquals("GET ", new String(r.data(), StandardCharsets.UTF_8));
        // The header name is matched without regard to case, so the way the client spells header
        // names does not affect the test.
        assertTrue(r.headers().stream().anyMatch(h -> h.getName().equalsIgnoreCase("X-Reply")));
        assertEquals(path, server.uri.getPath());
        assertEquals("a=b", server.uri.getQuery());
        // The server keeps only the latest request, so check must run right after each call,
        // before the next request overwrites what was recorded.
        check(server, "GET", "", alsoSent);

        assertEquals("GET ", new String(RecordingServer.readAll(rest.getInputStream(ctx, uri, "text/plain")),
                                         StandardCharsets.UTF_8));
        // The third argument of getInputStream is expected to reach the server as the Accept
        // header.
        assertEquals("text/plain", server.headers.getFirst("Accept"));
        check(server, "GET", "", alsoSent);

        rest.post(ctx, uri, utf8("p1"));
        check(server, "POST", "p1", alsoSent);
        rest.post(ctx, uri, EXTRA, utf8("p2"));
        check(server, "POST", "p2", alsoSent);
        assertEquals("1", server.headers.getFirst("X-Extra"));
        rest.post(ctx, uri, EXTRA, new ByteArrayInputStream(utf8("p3")));
        check(server, "POST", "p3", alsoSent);
        assertEquals("1", server.headers.getFirst("X-Extra"));
        // POST and PUT without a payload must still reach the server, with an empty body.
        rest.post(ctx, uri);
        check(server, "POST", "", alsoSent);
        // This overload, with an extra numeric argument, is the one whose response body is read
        // back here: "POST " followed by the body that was sent.
        assertEquals("POST p5", new String(rest.post(ctx, uri, utf8("p5"), 5000).data(), StandardCharsets.UTF_8));
        check(server, "POST", "p5", alsoSent);

        rest.put(ctx, uri, utf8("u1"));
        check(server, "PUT", "u1", alsoSent);
        rest.put(ctx, uri, EXTRA, utf8("u2"));
        check(server, "PUT", "u2", alsoSent);
        assertEquals("1", server.headers.getFirst("X-Extra"));
        rest.put(ctx, uri);
        check(server, "PUT", "", alsoSent);

        rest.delete(ctx, uri);
        check(server, "DELETE", "", alsoSent);
        rest.delete(ctx, uri, 5000);
        check(server, "DELETE", "", alsoSent);
        rest.delete(ctx, uri, utf8("d3"));
        check(server, "DELETE", "d3", alsoSent);
    }

    /**
     * alsoSent holds pairs of header name and value, so ("X-A", "1", "X-B", "2") checks that X-A
     * is 1 and X-B is 2. With an odd count, the last name has no value, and reading it throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void check(RecordingServer server, String method, String body, String... alsoSent) {
        assertEquals(method, server.method);
        assertEquals(body, server.body);
        // Every request must carry the token that logIn's secret issued.
        assertEquals("tok-1", server.headers.getFirst(ResourceClient.LOGIN_TOKEN));
        for (int i = 0; i < alsoSent.length; i += 2) {
            assertEquals(alsoSent[i + 1], server.headers.getFirst(alsoSent[i]));
        }
    }

    /**
     * Each test gets its own server on a new free port, so no request from one test can be
     * recorded by another.
     */
    @Before
    public void start() throws IOException {
        server = new RecordingServer();
        logIn(rest, server.settings());
    }

    @After
    public void stop() {
        rest.deactivate();
        server.close();
    }

    @Test
    public void everyRequestReachesTheServerWithTheToken() throws IOException {
        sendEveryRequest(rest, server, "/nodes");
        // The admin component must not add the service header; ServiceRestComponentTest checks the
        // opposite case.
        assertNull(server.headers.getFirst(ServiceRest.SERVICE_HEADER_STRING));
    }

    @Test
    public void modifiedPortMovesTheNextRequest() throws IOException {
        try (RecordingServer other = new RecordingServer()) {
            // Reconfiguring with the second server's port must redirect the next request without a
            // new logIn. The try block closes the second server, and stop closes the first.
            rest.modified(other.settings());
            rest.get(rest.login(), rest.uri(LOCALHOST, "moved"));
            assertEquals("/moved", other.uri.getPath());
        }
    }

    @Test
    public void sslSettings() {
        Map<String, Object> settings = server.settings();
        settings.put("ssl", "true");
        settings.put("selfsigned", "true");
        // The same map is changed and passed again. ssl=true switches the scheme to https, and
        // with selfsigned=false a truststore path that does not exist must make modified throw
        // RestCommException.
        rest.modified(settings);
        assertEquals("https", rest.uri(LOCALHOST, "x").getScheme());

        settings.put("selfsigned", "false");
        settings.put("truststore", "/nonexistent/truststore");
        try {
            rest.modified(settings);
            fail("a missing truststore must fail");
        } catch (RestCommException e) {
            // expected
        }
    }

    @Test
    public void loginExpiry() {
        // A time already past is expired, a future time is valid, and a negative time never
        // expires.
        assertFalse(new LoginDescriptor("t", System.currentTimeMillis() - 1).isValid());
        assertTrue(new LoginDescriptor("t", System.currentTimeMillis() + 60000).isValid());
        assertTrue(new LoginDescriptor("t", -1).isValid());
    }

    @Test
    public void bodyHelpers() throws IOException {
        // The "<" in the text must come out escaped as "&lt;", and the "é" as its UTF-8 bytes.
        // Reading the same bytes back gives the original text.
        WebUtils.Tag tag = new WebUtils.Tag("node").add(new WebUtils.Tag("name").value("a<b é"));
        byte[] xml = rest.request(tag);
        assertEquals("<node><name>a&lt;b é</name></node>", new String(xml, StandardCharsets.UTF_8));
        assertEquals("a<b é", rest.response("node", xml).getString("name"));
        try {
            // "{\"nodes\": [" is truncated JSON. The IOException is expected to name the key that
            // was being read.
            rest.response(new ObjectMapper(), utf8("{\"nodes\": ["), "nodes");
            fail("bad JSON must fail");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("nodes"));
        }
    }
}
