/*
 * Builds Jackson JSON serializers for Redis. The overloads chain downward: json() targets Object,
 * json(Class) adds JavaTimeModule for java.time values, the module form builds a new mapper with
 * default typing, and json(Class, ObjectMapper) wraps the result in a Jackson2JsonRedisSerializer.
 */
package io.ralvolin.reactor.redis.util;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;

public final class JacksonSerializerUtils {

    /**
     * Uses the given mapper unchanged, so without its own type settings, values read as Object
     * come back as plain maps and lists.
     */
    public static <T> RedisSerializer<T> json(Class<T> targetClass, ObjectMapper objectMapper) {
        return new Jackson2JsonRedisSerializer<T>(objectMapper, targetClass);
    }

    public static <T> RedisSerializer<T> json(Class<T> targetClass) {
        return json(targetClass,new JavaTimeModule());
    }

    public static <T> RedisSerializer<T> json(Class<T> targetClass,com.fasterxml.jackson.databind.Module... modules) {
        // Each call builds a new mapper, so modules and typing set here do not reach mappers used
        // elsewhere.
        ObjectMapper objectMapper = JsonMapper.builder().build();
        objectMapper.registerModules(modules);
        // store type information with non-final values so they read back as their original classes
        objectMapper.activateDefaultTyping(objectMapper.getPolymorphicTypeValidator(),
                ObjectMapper.DefaultTyping.NON_FINAL,
                JsonTypeInfo.As.PROPERTY);
        return json(targetClass,objectMapper);
    }

    public static RedisSerializer<Object> json() {
        return json(Object.class);
    }

    private JacksonSerializerUtils() {
        // Throwing also blocks creation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
