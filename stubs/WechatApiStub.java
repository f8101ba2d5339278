/*
 * Stand-in for the WeChat HTTP API (a sign-in service that can't be reached from here), for trying the
 * example on this machine. JDK only; start it with
 *     java stubs/WechatApiStub.java [port] [appid] [secret]
 * (defaults 8090 example-appid example-secret) and point shore.wechat.base-url at http://127.0.0.1:port.
 * GET /cgi-bin/token mints a fresh access token; GET /sns/jscode2session gives an openid and a random
 * session_key for a js_code. Wrong appid, secret or grant_type, or an empty code, get errcode and errmsg.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WechatApiStub {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String appid = args.length > 1 ? args[1] : "example-appid";
        String secret = args.length > 2 ? args[2] : "example-secret";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/token", exchange -> {
            Map<String, String> query = query(exchange);
            String error = check(query, appid, secret, "client_credential");
            reply(exchange, error != null ? error
                    : "{\"access_token\":\"" + random(32) + "\",\"expires_in\":7200}");
        });
        server.createContext("/sns/jscode2session", exchange -> {
            Map<String, String> query = query(exchange);
            String error = check(query, appid, secret, "authorization_code");
            String code = query.getOrDefault("js_code", "");
            if (error == null && code.isEmpty()) {
                error = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
            }
            String openid = "o" + UUID.nameUUIDFromBytes((appid + code).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            reply(exchange, error != null ? error
                    : "{\"openid\":\"" + openid + "\",\"session_key\":\"" + random(16) + "\"}");
        });
        server.start();
        System.out.println("WeChat API stand-in on http://127.0.0.1:" + port + " for appid " + appid);
    }

    private static String check(Map<String, String> query, String appid, String secret, String grantType) {
        if (!appid.equals(query.get("appid"))) {
            return "{\"errcode\":40013,\"errmsg\":\"invalid appid\"}";
        }
        if (!secret.equals(query.get("secret"))) {
            return "{\"errcode\":40125,\"errmsg\":\"invalid appsecret\"}";
        }
        if (!grantType.equals(query.get("grant_type"))) {
            return "{\"errcode\":40002,\"errmsg\":\"invalid grant_type\"}";
        }
        return null;
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.getEncoder().encodeToString(value);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
