/*
 * Runs a demo WebFlux app that wires the library's features into endpoints. They cover a logged,
 * rate-limited greeting, WeChat token, login and decrypt calls passed straight through, a Redis
 * write-then-read and a WebSocket echo. Redis values go through one template, built in the
 * constructor with string keys and JSON values.
 */
package io.ralvolin.reactor.example;

import io.ralvolin.reactor.limit.annotation.Limit;
import io.ralvolin.reactor.log.annotation.Log;
import io.ralvolin.reactor.redis.supprot.CustomizeReactiveRedisTemplate;
import io.ralvolin.reactor.redis.util.JacksonSerializerUtils;
import io.ralvolin.reactor.web.annotations.WebSocketMapping;
import io.ralvolin.reactor.wechat.client.WechatClient;
import io.ralvolin.reactor.wechat.crypt.WechatCryptUtils;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.redis.connection.ReactiveRedisConnectionFactory;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.reactive.socket.WebSocketHandler;
import org.springframework.web.reactive.socket.WebSocketSession;

import reactor.core.publisher.Mono;

@SpringBootApplication
@RestController
public class ExampleApplication {

    private final CustomizeReactiveRedisTemplate<String, Object> redisTemplate;

    /**
     * Uses a string serializer for keys and JSON for values, so a Map request body is stored in
     * Redis as JSON.
     */
    public ExampleApplication(ReactiveRedisConnectionFactory connectionFactory) {
        this.redisTemplate = new CustomizeReactiveRedisTemplate<>(connectionFactory, RedisSerializationContext
                .<String, Object>newSerializationContext(RedisSerializer.string()).value(JacksonSerializerUtils.json()).build());
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Log("hello")
    @Limit(rate = 3, expire = 10, restrictIp = true)
    @GetMapping("/hello")
    public Mono<String> hello(@RequestParam(defaultValue = "world") String name) {
        return Mono.just("Hello, " + name);
    }

    @GetMapping("/wechat/token")
    public Mono<?> token() {
        return WechatClient.getAccessToken();
    }

    @GetMapping("/wechat/login")
    public Mono<?> login(@RequestParam String code) {
        return WechatClient.getJsCodeSession(code);
    }

    @GetMapping("/wechat/decrypt")
    public Mono<String> decrypt(@RequestParam String sessionKey, @RequestParam String encryptedData, @RequestParam String iv) {
        // fromCallable defers decryption until subscription. It also turns a thrown exception,
        // such as the ServerException the test shows for a bad key, into an error signal.
        return Mono.fromCallable(() -> WechatCryptUtils.decrypt(sessionKey, encryptedData, iv));
    }

    @PutMapping("/redis/{key}")
    public Mono<Object> put(@PathVariable String key, @RequestBody Map<String, Object> value) {
        // then starts the get only after the set completes, so the reply is the value just
        // written, as Redis returns it.
        return redisTemplate.opsForValue().set(key, value).then(redisTemplate.opsForValue().get(key));
    }

    /**
     * Registered as a bean and bound to /ws/echo through the library's WebSocketMapping.
     */
    @Component
    @WebSocketMapping("/ws/echo")
    public static class EchoHandler implements WebSocketHandler {

        @Override
        public Mono<Void> handle(WebSocketSession session) {
            // Each incoming frame is sent back as text on the same session, and the returned Mono
            // completes when the inbound stream ends.
            return session.send(session.receive().map(message -> session.textMessage(message.getPayloadAsText())));
        }
    }
}
