/*
 * Checks the WeChat client and the decryption helper against a local HTTP server started while the
 * Spring context is built. The server records each request's path and query and picks its reply
 * from the query. Its port goes into the base-url property before the context starts, so
 * WechatClient calls reach it. One test checks reply mapping, query parameters and error
 * conversion. The other encrypts with the JDK and checks both decryption and failure.
 */
package io.ralvolin.reactor.wechat;

import com.sun.net.httpserver.HttpServer;

import io.ralvolin.reactor.commons.exception.ServerException;
import io.ralvolin.reactor.wechat.client.WechatClient;
import io.ralvolin.reactor.wechat.crypt.WechatCryptUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * These values are what the query assertions expect as appid=app and secret=sec.
 */
@SpringBootTest(properties = {"shore.wechat.appid=app", "shore.wechat.api-secret=sec"})
class WechatTests {

    @SpringBootApplication
    static class TestApplication {
    }

    // Shared between the server thread and the test; copy-on-write lets the test read it safely
    // while the handler appends.
    static final List<String> queries = new CopyOnWriteArrayList<>();

    @DynamicPropertySource
    static void baseUrl(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the OS pick a free port, which is read back when the property is registered.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            queries.add(exchange.getRequestURI().getPath() + "?" + query);
            // A js_code of bad gets an error body, any other js_code a session reply, and every
            // other query a token reply.
            byte[] body = (query.contains("js_code=bad") ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"
                    : query.contains("js_code") ? "{\"openid\":\"o1\",\"session_key\":\"k1\",\"unionid\":\"u1\"}"
                    : "{\"access_token\":\"t1\",\"expires_in\":7200}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        registry.add("shore.wechat.base-url", () -> "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    void repliesAreMappedAndErrorsEndInServerException() {
        // Each call is followed by a check of the last recorded query, so the calls must stay in
        // this order.
        assertThat(WechatClient.getAccessToken().block()).extracting("accessToken", "expiresIn").containsExactly("t1", 7200);
        assertThat(queries.get(queries.size() - 1)).startsWith("/cgi-bin/token?")
                .contains("appid=app", "secret=sec", "grant_type=client_credential");

        assertThat(WechatClient.getJsCodeSession("c1").block()).extracting("openid", "sessionKey", "unionid").containsExactly("o1", "k1", "u1");
        assertThat(queries.get(queries.size() - 1)).startsWith("/sns/jscode2session?")
                .contains("appid=app", "secret=sec", "js_code=c1", "grant_type=authorization_code");
        assertThatThrownBy(() -> WechatClient.getJsCodeSession("bad").block())
                .isInstanceOf(ServerException.class).hasMessageContainingAll("40029", "invalid code");
    }

    @Test
    void decryptsAesCbcPkcs7() throws Exception {
        Base64.Encoder base64 = Base64.getEncoder();
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        String iv = base64.encodeToString("fedcba9876543210".getBytes(StandardCharsets.UTF_8));
        // PKCS5Padding on 16-byte AES blocks adds the same padding that PKCS7Encoder strips.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Base64.getDecoder().decode(iv)));
        String data = base64.encodeToString(cipher.doFinal("{\"openId\":\"o1\"}".getBytes(StandardCharsets.UTF_8)));

        assertThat(WechatCryptUtils.decrypt(base64.encodeToString(key), data, iv)).isEqualTo("{\"openId\":\"o1\"}");
        // %%% is not valid Base64, and the IV is valid Base64 but the wrong 16-byte key; both must
        // end in the same ServerException.
        for (String wrongKey : new String[]{"%%%", iv}) {
            assertThatThrownBy(() -> WechatCryptUtils.decrypt(wrongKey, data, iv))
                    .isInstanceOf(ServerException.class).hasMessage("AES decrypt failed");
        }
    }
}
