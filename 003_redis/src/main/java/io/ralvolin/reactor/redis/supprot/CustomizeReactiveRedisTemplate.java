/*
 * Wraps Spring Data Redis's reactive template for String keys and Object values, taking the
 * connection factory and serialization context from the caller instead of building serializers
 * itself.
 */
package io.ralvolin.reactor.redis.supprot;

import org.springframework.data.redis.connection.ReactiveRedisConnectionFactory;
import org.springframework.data.redis.core.ReactiveRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializationContext;

public class CustomizeReactiveRedisTemplate<K,V> extends ReactiveRedisTemplate<String, Object> {
    @SuppressWarnings("all")
    public CustomizeReactiveRedisTemplate(ReactiveRedisConnectionFactory connectionFactory,
                                          RedisSerializationContext<String, Object> serializationContext) {
        // The two-argument form fixes exposeConnection to false, so callback code works through
        // the template's connection proxy rather than the native connection.
        this(connectionFactory,serializationContext,false);
    }

    public CustomizeReactiveRedisTemplate(ReactiveRedisConnectionFactory connectionFactory,
                                          RedisSerializationContext<String, Object> serializationContext,
                                          boolean exposeConnection) {
        super(connectionFactory, serializationContext, exposeConnection);
    }
}
