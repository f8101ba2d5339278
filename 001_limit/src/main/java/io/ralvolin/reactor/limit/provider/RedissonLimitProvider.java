/*
 * Grants permits from a Redis-backed Redisson rate limiter named by the limit key, counted across
 * all clients of that limiter.
 */
package io.ralvolin.reactor.limit.provider;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RRateLimiterReactive;
import org.redisson.api.RateType;
import org.redisson.api.RedissonReactiveClient;

import reactor.core.publisher.Mono;

/**
 * 基于 Redisson 限流器的 LimitProvider，计数存于 Redis。
 */
public class RedissonLimitProvider implements LimitProvider {

    private final RedissonReactiveClient redissonReactiveClient;

    public RedissonLimitProvider(RedissonReactiveClient redissonReactiveClient) {
        this.redissonReactiveClient = redissonReactiveClient;
    }

    @Override
    public Mono<Boolean> tryAcquire(String key, int rate, long expire, TimeUnit unit) {
        RRateLimiterReactive rateLimiter = redissonReactiveClient.getRateLimiter(key);
        // trySetRate configures only a limiter that has no rate yet, so the first rate and window
        // stored for a key stay in force. tryAcquire then takes one permit and emits false when
        // none remain.
        return rateLimiter.trySetRate(RateType.OVERALL, rate, Duration.of(expire, unit.toChronoUnit()))
                .then(rateLimiter.tryAcquire());
    }
}
