// Stand-in for Twitter's API: a small HTTP server on this machine answering the OAuth 1.0a calls
// twitter4j makes (request token, the browser's authentication page, access token) and status
// updates, which it keeps in statuses. twitter4j is pointed at it by its own settings
// (twitter4j.restBaseURL, twitter4j.oauth.*URL).
package twitterstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiServer {
    public final List<String> statuses = new CopyOnWriteArrayList<String>();

    private final HttpServer server;
    private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();   // request token -> callback
    private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();   // request token -> verifier
    private final Map<String, Boolean> accessTokens = new ConcurrentHashMap<String, Boolean>();

    public TwitterApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth/request_token", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String token = UUID.randomUUID().toString();
                callbacks.put(token, params(exchange).get("oauth_callback"));
                reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
            }
        });
        // the page the user signs in on: it sends the browser back to the app's callback with a verifier
        server.createContext("/oauth/authenticate", new HttpHandler() {
            // Redirects at once with a new verifier and no sign-in or consent step, unlike
            // Twitter, which asks the user to log in and authorize the app first.
            public void handle(HttpExchange exchange) throws IOException {
                String token = exchange.getRequestURI().getQuery().replace("oauth_token=", "");
                String verifier = UUID.randomUUID().toString();
                verifiers.put(token, verifier);
                exchange.getResponseHeaders().add("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
                reply(exchange, 302, "");
            }
        });
        server.createContext("/oauth/access_token", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                // Only the token and verifier are checked here; the OAuth signature, nonce,
                // timestamp and consumer key are ignored, while Twitter rejects a request whose
                // signature does not verify.
                String verifier = verifiers.remove(String.valueOf(params.get("oauth_token")));
                if (verifier == null || !verifier.equals(params.get("oauth_verifier"))) {
                    reply(exchange, 401, "Invalid request token or verifier");
                    return;
                }
                String token = "1-" + UUID.randomUUID();
                accessTokens.put(token, true);
                reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=1&screen_name=player");
            }
        });
        server.createContext("/1.1/statuses/update.json", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                if (!accessTokens.containsKey(String.valueOf(params.get("oauth_token")))) {
                    reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                    return;
                }
                // Every status is stored, duplicates included, and the reply holds only an id
                // equal to the count stored, unlike Twitter, which returns the whole tweet.
                statuses.add(params.get("status"));
                reply(exchange, 200, "{\"id\":" + statuses.size() + "}");
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // the parameters of the request's OAuth Authorization header and of its form body
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
        while (matcher.find())
            params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            if (pair.contains("="))
                params.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
