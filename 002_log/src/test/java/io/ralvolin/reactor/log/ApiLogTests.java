/*
 * Spring Boot tests of the logging pipeline. A recording handler sits beside the console handler,
 * and each test calls an @Log endpoint and inspects the last recorded call. The nested classes
 * rebuild the context with either the console handler or all logging turned off.
 */
package io.ralvolin.reactor.log;

import io.ralvolin.reactor.log.annotation.Log;
import io.ralvolin.reactor.log.handler.LogHandler;
import io.ralvolin.reactor.log.handler.SimpleLogHandler;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The application name becomes the projectName that every handler receives.
 */
@SpringBootTest(properties = "spring.application.name=log-test")
@AutoConfigureWebTestClient
@ExtendWith(OutputCaptureExtension.class)
class ApiLogTests {

    @SpringBootApplication
    static class TestApplication {

        @Bean
        LogController logController() {
            return new LogController();
        }

        @Bean
        RecordingLogHandler recordingLogHandler() {
            return new RecordingLogHandler();
        }
    }

    @RestController
    static class LogController {

        /**
         * The tests expect this message code to resolve to Greeting through the MessageSource.
         */
        @Log("log.title")
        @GetMapping("/hello")
        Mono<String> hello(@RequestParam String name) {
            return Mono.just("hi " + name);
        }

        @Log("fail")
        @GetMapping("/fail")
        Mono<String> fail() {
            return Mono.error(new IllegalStateException("boom"));
        }
    }

    static class RecordingLogHandler extends SimpleLogHandler {

        /**
         * Handlers run on Reactor threads while the tests read on their own thread. Entries pile
         * up across tests that share a context, so each test reads the last one.
         */
        final List<List<Object>> calls = new CopyOnWriteArrayList<>();

        @Override
        public Mono<Boolean> handler(String traceId, String projectName, String serviceName, String serviceIp, String method,
                                     String uri, String path, Object request, Object response, Throwable throwable) {
            // The order is projectName, serviceName, method, path, arguments, response and
            // throwable, and the assertions rely on it, such as index 6 for the throwable.
            calls.add(Arrays.asList(projectName, serviceName, method, path, request, response, throwable));
            return Mono.just(true);
        }
    }

    @Autowired
    WebTestClient client;

    @Autowired
    RecordingLogHandler handler;

    @Test
    void callIsHandedToEveryHandler(CapturedOutput output) {
        client.get().uri("/hello?name=ann").exchange().expectBody(String.class).isEqualTo("hi ann");
        assertThat(handler.calls.get(handler.calls.size() - 1))
                .containsExactly("log-test", "Greeting", "GET", "/hello", List.of("ann"), "hi ann", null);
        // The console line shows that the console handler received the same call.
        assertThat(output).contains("serviceName: Greeting", "path: /hello", "request: [ann], response: hi ann");
    }

    @Test
    void failingCallCarriesTheThrowableAndKeepsItsAnswer() {
        // Status 200 is the configured exception status; the body still has code 500 and message
        // boom, and the handler gets the original exception.
        client.get().uri("/fail").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.code").isEqualTo(500).jsonPath("$.message").isEqualTo("boom");
        assertThat(handler.calls.get(handler.calls.size() - 1).get(6))
                .isInstanceOf(IllegalStateException.class).hasFieldOrPropertyWithValue("message", "boom");
    }

    @Nested
    @TestPropertySource(properties = "shore.log.console=false")
    class ConsoleOff {

        @Test
        void onlyOtherHandlersRemain(@Autowired ApplicationContext context) {
            // Turning the console off removes the console handler bean and leaves only the
            // recording one.
            assertThat(context.getBeansOfType(LogHandler.class)).containsOnlyKeys("recordingLogHandler");
        }
    }

    @Nested
    @TestPropertySource(properties = "shore.log.enabled=false")
    class LoggingOff {

        @Test
        void nothingIsLogged(@Autowired WebTestClient client, @Autowired RecordingLogHandler handler) {
            client.get().uri("/hello?name=ann").exchange().expectBody(String.class).isEqualTo("hi ann");
            assertThat(handler.calls).isEmpty();
        }
    }
}
