/*
 * Checks that the custom Redis templates round-trip values as JSON on a live Redis. The blocking
 * template stores an object holding a LocalDateTime and reads it back as the same type. The
 * reactive template is given string keys and JacksonSerializerUtils.json() values, and it stores
 * and reads back a list.
 */
package io.ralvolin.reactor.redis;

import io.ralvolin.reactor.redis.supprot.CustomizeReactiveRedisTemplate;
import io.ralvolin.reactor.redis.supprot.CustomizeRedisTemplate;
import io.ralvolin.reactor.redis.util.JacksonSerializerUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.connection.ReactiveRedisConnectionFactory;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.RedisSerializer;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest
class RedisTemplateTests {

    @SpringBootApplication
    static class TestApplication {
    }

    /**
     * Public fields and the implicit no-argument constructor let Jackson write and rebuild it
     * without accessors.
     */
    public static class Order {
        public String name;
        public LocalDateTime createdAt;
    }

    @Test
    void storesTypedJsonWithJavaTime(@Autowired RedisConnectionFactory connectionFactory) {
        CustomizeRedisTemplate template = new CustomizeRedisTemplate(connectionFactory);
        Order order = new Order();
        order.name = "book";
        order.createdAt = LocalDateTime.of(2024, 1, 2, 3, 4, 5);
        template.opsForValue().set("test:redis:order", order);

        // The cast succeeds only if the stored JSON kept the type, and the recursive comparison
        // checks each field, including the timestamp.
        assertThat((Order) template.opsForValue().get("test:redis:order")).usingRecursiveComparison().isEqualTo(order);
    }

    @Test
    void reactiveTemplateStoresJson(@Autowired ReactiveRedisConnectionFactory connectionFactory) {
        RedisSerializationContext<String, Object> context = RedisSerializationContext
                .<String, Object>newSerializationContext(RedisSerializer.string())
                .value(JacksonSerializerUtils.json()).build();
        CustomizeReactiveRedisTemplate<String, Object> template =
                new CustomizeReactiveRedisTemplate<>(connectionFactory, context);

        // then subscribes to get only after set completes, and block waits for the value that is
        // read back.
        Object read = template.opsForValue().set("test:redis:list", new ArrayList<>(List.of("a", "b")))
                .then(template.opsForValue().get("test:redis:list")).block();
        // List equality compares elements in order, whatever the list class that is read back.
        assertThat(read).isEqualTo(List.of("a", "b"));
    }
}
