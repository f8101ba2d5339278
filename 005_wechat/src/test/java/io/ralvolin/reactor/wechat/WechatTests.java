package io.ralvolin.reactor.wechat;

import com.sun.net.httpserver.HttpServer;

import io.ralvolin.reactor.commons.exception.ServerException;
import io.ralvolin.reactor.wechat.client.WechatClient;
import io.ralvolin.reactor.wechat.crypt.WechatCryptUtils;
import io.ralvolin.reactor.wechat.domain.AccessTokenResponse;
import io.ralvolin.reactor.wechat.domain.JsCodeSessionResponse;

import java.io.IOException;
import java.io.UncheckedIOException;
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

@SpringBootTest(properties = {"shore.wechat.appid=app", "shore.wechat.api-secret=sec"})
class WechatTests {

    @SpringBootApplication
    static class TestApplication {
    }

    static final List<String> queries = new CopyOnWriteArrayList<>();

    static final HttpServer server = start();

    static HttpServer start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String query = exchange.getRequestURI().getQuery();
                queries.add(exchange.getRequestURI().getPath() + "?" + query);
                String body = query.contains("js_code=bad") ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"
                        : query.contains("js_code") ? "{\"openid\":\"o1\",\"session_key\":\"k1\",\"unionid\":\"u1\"}"
                        : "{\"access_token\":\"t1\",\"expires_in\":7200}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void baseUrl(DynamicPropertyRegistry registry) {
        registry.add("shore.wechat.base-url", () -> "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    void accessTokenAndJsCodeSessionAreMapped() {
        AccessTokenResponse token = WechatClient.getAccessToken().block();
        assertThat(token.getAccessToken()).isEqualTo("t1");
        assertThat(token.getExpiresIn()).isEqualTo(7200);
        assertThat(queries.get(queries.size() - 1)).startsWith("/cgi-bin/token?")
                .contains("appid=app", "secret=sec", "grant_type=client_credential");

        JsCodeSessionResponse session = WechatClient.getJsCodeSession("c1").block();
        assertThat(session).extracting("openid", "sessionKey", "unionid").containsExactly("o1", "k1", "u1");
        assertThat(queries.get(queries.size() - 1)).startsWith("/sns/jscode2session?")
                .contains("appid=app", "secret=sec", "js_code=c1", "grant_type=authorization_code");
    }

    @Test
    void errorReplyEndsInServerException() {
        assertThatThrownBy(() -> WechatClient.getJsCodeSession("bad").block())
                .isInstanceOf(ServerException.class).hasMessageContaining("40029").hasMessageContaining("invalid code");
    }

    @Test
    void decryptsAesCbcPkcs7() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        String data = Base64.getEncoder().encodeToString(cipher.doFinal("{\"openId\":\"o1\"}".getBytes(StandardCharsets.UTF_8)));
        Base64.Encoder base64 = Base64.getEncoder();

        assertThat(WechatCryptUtils.decrypt(base64.encodeToString(key), data, base64.encodeToString(iv))).isEqualTo("{\"openId\":\"o1\"}");
        assertThatThrownBy(() -> WechatCryptUtils.decrypt("%%%", data, base64.encodeToString(iv)))
                .isInstanceOf(ServerException.class).hasMessage("AES decrypt failed");
        assertThatThrownBy(() -> WechatCryptUtils.decrypt(base64.encodeToString(iv), data, base64.encodeToString(iv)))
                .isInstanceOf(ServerException.class).hasMessage("AES decrypt failed");
    }
}
