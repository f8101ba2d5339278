/*
 * Stand-in for the WeChat HTTP API, a sign-in service that can't be reached from here (JDK only):
 *     java stubs/WechatApiStub.java [port] [appid] [secret]
 * GET /cgi-bin/token mints an access token, GET /sns/jscode2session an openid and a random session_key;
 * a wrong appid, secret or grant_type, or an empty code, gets errcode and errmsg.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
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
        for (String path : new String[]{"/cgi-bin/token", "/sns/jscode2session"}) {
            server.createContext(path, exchange -> {
                Map<String, String> query = new HashMap<>();
                // The raw query is not percent-decoded, so an encoded appid, secret or code is
                // compared as sent, unlike the real service, which decodes parameters.
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] parts = pair.split("=", 2);
                    query.put(parts[0], parts.length > 1 ? parts[1] : "");
                }
                boolean login = path.startsWith("/sns");
                // Any non-empty js_code passes and can be reused, unlike WeChat, where a login
                // code works only once.
                String code = query.getOrDefault("js_code", "");
                String body = !appid.equals(query.get("appid")) ? error(40013, "invalid appid")
                        : !secret.equals(query.get("secret")) ? error(40125, "invalid appsecret")
                        : !(login ? "authorization_code" : "client_credential").equals(query.get("grant_type"))
                        ? error(40002, "invalid grant_type")
                        : !login ? "{\"access_token\":\"" + random(32) + "\",\"expires_in\":7200}"
                        : code.isEmpty() ? error(40029, "invalid code")
                        : "{\"openid\":\"o" + UUID.nameUUIDFromBytes((appid + code).getBytes(StandardCharsets.UTF_8))
                        .toString().replace("-", "") + "\",\"session_key\":\"" + random(16) + "\"}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
        }
        server.start();
    }

    private static String error(int code, String message) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}";
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.getEncoder().encodeToString(value);
    }
}
