/*
 * Registers a limit aspect and a Redisson-backed limit provider as Spring beans, with the aspect
 * getting the provider through a lookup handle rather than a direct reference.
 */
package io.ralvolin.reactor.limit.autoconfigure;

import io.ralvolin.reactor.limit.aspect.LimitAspect;
import io.ralvolin.reactor.limit.provider.LimitProvider;
import io.ralvolin.reactor.limit.provider.RedissonLimitProvider;

import org.redisson.api.RedissonReactiveClient;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LimitAutoConfiguration {

    /**
     * The ObjectProvider lets the aspect resolve a LimitProvider bean when it asks for one.
     */
    @Bean
    public LimitAspect limitAspect(ObjectProvider<LimitProvider> limitProvider, MessageSource messageSource) {
        return new LimitAspect(limitProvider, messageSource);
    }

    @Bean
    public LimitProvider redissonLimitProvider(RedissonReactiveClient redissonReactiveClient) {
        // Needs a RedissonReactiveClient bean in the context.
        return new RedissonLimitProvider(redissonReactiveClient);
    }
}
