package io.ralvolin.reactor.limit.provider;

import java.util.concurrent.TimeUnit;

import reactor.core.publisher.Mono;

/**
 * Limit Provider.
 * @see RedissonLimitProvider
 *
 */
public interface LimitProvider {

    /**
     * try acquire.
     * @param key resource key.
     * @param rate resource rate.
     * @param expire resource expire time.
     * @param unit resource expire time unit.
     * @return acquire result.
     */
    Mono<Boolean> tryAcquire(String key, int rate, long expire, TimeUnit unit);
}
