/*
 * Registers a single ReactorContextWebFilter instance as a Spring bean.
 */
package io.ralvolin.reactor.web.autoconfigure;

import io.ralvolin.reactor.web.filter.ReactorContextWebFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 注册 ReactorContextWebFilter
 */
@Configuration(proxyBeanMethods = false)
public class ReactorContextWebFilterAutoConfigure {

    /**
     * Bean methods are not proxied, which matters only for calls between them, and none are made
     * here.
     */
    @Bean
    public ReactorContextWebFilter reactorContextWebFilter() {return new ReactorContextWebFilter();}
}
