/*
 * Boots the web module on a random port and checks its auto-configuration from outside. The tests
 * cover the primary ObjectMapper's formats, the OpenAPI document, the global error body, Boot's
 * fallback when that handling is off, and a WebSocket echo served through @WebSocketMapping. A
 * real port is needed because the WebSocket test connects with a Netty client.
 */
package io.ralvolin.reactor.web;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.ralvolin.reactor.commons.exception.ServerException;
import io.ralvolin.reactor.web.annotations.WebSocketMapping;

import java.net.URI;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.annotation.Bean;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.reactive.socket.WebSocketHandler;
import org.springframework.web.reactive.socket.WebSocketSession;
import org.springframework.web.reactive.socket.client.ReactorNettyWebSocketClient;

import reactor.core.publisher.Mono;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WebAutoConfigurationTests {

    @SpringBootApplication
    static class TestApplication {

        @Bean
        EchoHandler echoHandler() {
            return new EchoHandler();
        }

        @Bean
        RouterFunction<ServerResponse> failingRoute() {
            // ServerException is not a ResponseStatusException, so the global handler reports it
            // as code 500 with its message.
            return RouterFunctions.route().GET("/fail", request -> Mono.error(new ServerException("boom"))).build();
        }
    }

    @WebSocketMapping("/echo")
    static class EchoHandler implements WebSocketHandler {

        @Override
        public Mono<Void> handle(WebSocketSession session) {
            // Echoes each incoming frame back as a text frame with the same payload.
            return session.send(session.receive().map(message -> session.textMessage(message.getPayloadAsText())));
        }
    }

    @Autowired
    WebTestClient client;

    @LocalServerPort
    int port;

    @Test
    void primaryObjectMapperWritesDatesAndLongsAsText(@Autowired ObjectMapper objectMapper) throws Exception {
        LocalDateTime time = LocalDateTime.of(2024, 1, 2, 3, 4, 5);
        // The JavaTimeModule patterns apply to the primary mapper in both directions.
        assertThat(objectMapper.writeValueAsString(time)).isEqualTo("\"2024-01-02 03:04:05\"");
        assertThat(objectMapper.readValue("\"2024-01-02 03:04:05\"", LocalDateTime.class)).isEqualTo(time);
        // Epoch zero printed as 08:00 with +08:00 shows that java.util.Date is written in a +08:00
        // zone with milliseconds.
        assertThat(objectMapper.writeValueAsString(new Date(0))).isEqualTo("\"1970-01-01T08:00:00.000+08:00\"");
        // 9007199254740993 is 2^53 + 1, which a JavaScript double can't hold exactly; the test
        // expects it to be written as a string.
        assertThat(objectMapper.writeValueAsString(9007199254740993L)).isEqualTo("\"9007199254740993\"");
    }

    @Test
    void apiDocsCarryInfoAndSecurityScheme() {
        client.get().uri("/v3/api-docs").exchange()
                .expectStatus().isOk()
                .expectBody()
                .jsonPath("$.info.title").isEqualTo("服务端接口文档")
                .jsonPath("$.info.version").isEqualTo("v1")
                .jsonPath("$.components.securitySchemes['令牌'].scheme").isEqualTo("Bearer");
    }

    @Test
    void errorsAreAnsweredWithConfiguredStatus() {
        // Status 200 is the configured exception status, while code 500 and message boom come from
        // the body.
        client.get().uri("/fail").exchange()
                .expectStatus().isOk()
                .expectBody()
                .jsonPath("$.code").isEqualTo(500)
                .jsonPath("$.message").isEqualTo("boom");
    }

    @Nested
    @TestPropertySource(properties = "shore.exception.enable=false")
    class ExceptionHandlingOff {

        /**
         * Injected into the nested instance so that requests reach the context built with
         * exception handling off.
         */
        @Autowired
        WebTestClient client;

        @Test
        void errorsGoToBootsOwnHandling() {
            client.get().uri("/fail").exchange()
                    .expectStatus().isEqualTo(500)
                    .expectBody().jsonPath("$.path").isEqualTo("/fail");
        }
    }

    @Test
    void webSocketHandlerIsServedAtItsMapping() {
        AtomicReference<String> reply = new AtomicReference<>();
        // Sends hello and waits for the first reply; the ten-second bound on block makes a missing
        // route fail the test instead of hanging it.
        new ReactorNettyWebSocketClient().execute(URI.create("ws://localhost:" + port + "/echo"),
                        session -> session.send(Mono.just(session.textMessage("hello")))
                                .then(session.receive().next().doOnNext(message -> reply.set(message.getPayloadAsText())))
                                .then())
                .block(Duration.ofSeconds(10));
        assertThat(reply.get()).isEqualTo("hello");
    }
}
