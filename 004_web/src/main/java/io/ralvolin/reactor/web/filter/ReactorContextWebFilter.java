/*
 * WebFilter that stores the current exchange in the Reactor Context of the downstream chain. It
 * also offers a static lookup that aspects and services call from inside that chain to reach the
 * request.
 */
package io.ralvolin.reactor.web.filter;

import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

/**
 * 将当前 ServerWebExchange 放入其后调用链的 Reactor Context
 */
public class ReactorContextWebFilter implements WebFilter {

    /**
     * Reactor Context 中 ServerWebExchange 的键
     */
    public static final Class<ServerWebExchange> CONTEXT_KEY = ServerWebExchange.class;

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        // contextWrite reaches only what is subscribed inside chain.filter, so only code running
        // in this request's chain can read the entry.
        return chain.filter(exchange).contextWrite(context -> context.put(CONTEXT_KEY, exchange));
    }

    /**
     * 从 Reactor Context 中取当前请求，不在请求中时为空
     */
    public static Mono<ServerWebExchange> getExchange() {
        return Mono.deferContextual(context -> Mono.justOrEmpty(context.getOrEmpty(CONTEXT_KEY)));
    }
}
