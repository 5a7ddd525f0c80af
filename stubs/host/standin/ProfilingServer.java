// Stand-in for the THM profiling server, which can't be had here: an HTTP server on 127.0.0.1 that
// takes the compressed TrackingParams a profile() call posts, keeps the parameters it received and
// answers 200 with the session id (400 when there is none).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ProfilingServer {
    private final HttpServer server;
    private volatile Map<String, String> received = Collections.emptyMap();

    public ProfilingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The parameters of the last request. */
    public Map<String, String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        received = params;
        System.out.println("profiling stand-in received " + params);
        String sessionId = params.get("session_id");
        byte[] answer = (sessionId == null ? "no session_id" : sessionId).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(sessionId == null ? 400 : 200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        ProfilingServer server = new ProfilingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("profiling stand-in listening on " + server.url());
    }
}
