/*
 * Builds a blocking Redis template that writes keys and hash keys as plain strings and values and
 * hash values as type-tagged JSON from JacksonSerializerUtils.
 */
package io.ralvolin.reactor.redis.supprot;

import io.ralvolin.reactor.redis.util.JacksonSerializerUtils;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

public class CustomizeRedisTemplate extends RedisTemplate<String,Object> {
    /**
     * Leaves the connection factory unset, so the caller must supply one and call
     * afterPropertiesSet before use.
     */
    public CustomizeRedisTemplate(){
        RedisSerializer<Object> serializer = JacksonSerializerUtils.json();
        setKeySerializer(RedisSerializer.string());
        setHashKeySerializer(RedisSerializer.string());
        setValueSerializer(serializer);
        setHashValueSerializer(serializer);
    }
    public CustomizeRedisTemplate(RedisConnectionFactory redisConnectionFactory){
        // Runs first so the serializers are already in place when afterPropertiesSet initializes
        // the template.
        this();
        setConnectionFactory(redisConnectionFactory);
        afterPropertiesSet();
    }
}
