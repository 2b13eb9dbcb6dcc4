package com.hp.sdn.misc;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP server on 127.0.0.1 and a free port that records the last request and answers 200 with
 * an "X-Reply: yes" header and the request's method and body as its body.
 */
class RecordingServer implements AutoCloseable {
    private final HttpServer server;
    volatile String method;
    volatile URI uri;
    volatile Headers headers;
    volatile String body;

    RecordingServer() throws IOException {
        // Port 0 picks a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read first so that the fields are set together. They are volatile
            // because the handler runs on the server's thread.
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI();
            // Headers looks names up without regard to case, so getFirst("Accept") finds any
            // spelling.
            headers = exchange.getRequestHeaders();
            body = text;
            byte[] reply = (method + " " + text).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "yes");
            // The reply always holds at least the method and a space, so its length is never 0,
            // which would switch the response to chunked.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    /** The settings that ConfigAdmin would hand the component: this server's port, no SSL. */
    Map<String, Object> settings() {
        Map<String, Object> config = new HashMap<>();
        // Each call returns a new map of strings that callers may change, as sslSettings does.
        config.put("port", String.valueOf(port()));
        config.put("ssl", "false");
        return config;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at -1 (end of stream). The stream is closed here, so callers need not close it.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Override
    public void close() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
