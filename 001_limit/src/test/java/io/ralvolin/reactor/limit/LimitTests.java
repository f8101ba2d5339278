/*
 * Spring Boot tests that drive LimitAspect through HTTP calls against Redis-backed counters. A
 * test WebFilter turns the X-User and X-Ip headers into the principal and the remote address, so
 * each call picks the IP and user that go into the key. Counters are deleted before every test.
 */
package io.ralvolin.reactor.limit;

import io.ralvolin.reactor.limit.annotation.Limit;

import java.net.InetSocketAddress;
import java.security.Principal;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonReactiveClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.WebFilter;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest
@AutoConfigureWebTestClient
class LimitTests {

    /**
     * The exact body GlobalExceptionHandler writes for a refusal; comparing whole strings relies
     * on code coming before message.
     */
    static final String REFUSED = "{\"code\":500,\"message\":\"Too many requests, please try again later\"}";

    @SpringBootApplication
    static class TestApplication {

        @Bean
        LimitedController limitedController() {
            return new LimitedController();
        }

        @Bean
        @Order(0)
        WebFilter identityFilter() {
            return (exchange, chain) -> {
                String user = exchange.getRequest().getHeaders().getFirst("X-User");
                String ip = exchange.getRequest().getHeaders().getFirst("X-Ip");
                // With a literal IP, getHostString returns that same text, which becomes part of
                // the key; a missing X-User header leaves no principal.
                return chain.filter(exchange.mutate().principal(Mono.justOrEmpty(user).map(name -> (Principal) () -> name))
                        .request(request -> request.remoteAddress(new InetSocketAddress(ip, 0))).build());
            };
        }
    }

    @RestController
    @Limit(key = "test:limit:class", unit = TimeUnit.HOURS)
    static class LimitedController {

        @Limit(key = "test:limit:a", rate = 2, unit = TimeUnit.HOURS)
        @GetMapping("/a")
        Mono<String> a() {
            return Mono.just("a");
        }

        @Limit(key = "test:limit:b", rate = 2, unit = TimeUnit.HOURS)
        @GetMapping("/b")
        Mono<String> b() {
            return Mono.just("b");
        }

        @Limit(key = "test:limit:client", unit = TimeUnit.HOURS, restrictIp = true, restrictUser = true)
        @GetMapping("/client")
        Mono<String> client() {
            return Mono.just("client");
        }

        @GetMapping("/class")
        Flux<String> items() {
            return Flux.just("x", "y");
        }
    }

    @Autowired
    WebTestClient client;

    @BeforeEach
    void clearCounts(@Autowired RedissonReactiveClient redisson) {
        // The leading wildcard removes any key that contains the prefix, so each test starts from
        // zero counts.
        redisson.getKeys().deleteByPattern("*test:limit:*").block();
    }

    String call(String uri, String ip, String user) {
        return client.get().uri(uri).header("X-Ip", ip).header("X-User", user)
                .exchange().expectBody(String.class).returnResult().getResponseBody();
    }

    @Test
    void callsPastTheRateAreRefusedPerKey() {
        // At rate 2, the third call to /a is refused, while /b still passes on its own key.
        assertThat(call("/a", "127.0.0.1", null)).isEqualTo("a");
        assertThat(call("/a", "127.0.0.1", null)).isEqualTo("a");
        assertThat(call("/a", "127.0.0.1", null)).isEqualTo(REFUSED);
        assertThat(call("/b", "127.0.0.1", null)).isEqualTo("b");
    }

    @Test
    void ipAndUserGetSeparateCounts() {
        // The second call from .11 as ann is refused, while a different IP or a different user
        // gets a fresh count.
        assertThat(call("/client", "127.0.0.11", "ann")).isEqualTo("client");
        assertThat(call("/client", "127.0.0.11", "ann")).isEqualTo(REFUSED);
        assertThat(call("/client", "127.0.0.12", "ann")).isEqualTo("client");
        assertThat(call("/client", "127.0.0.11", "bob")).isEqualTo("client");
    }

    @Test
    void limitOnClassAppliesToItsMethods() {
        // The Flux items "x" and "y" are read as one string, "xy"; the second call is refused.
        assertThat(call("/class", "127.0.0.1", null)).isEqualTo("xy");
        assertThat(call("/class", "127.0.0.1", null)).isEqualTo(REFUSED);
    }
}
