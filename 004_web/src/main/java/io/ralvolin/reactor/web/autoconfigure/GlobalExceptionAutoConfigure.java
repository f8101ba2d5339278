/*
 * Registers GlobalExceptionHandler with its bound properties and the context's ObjectMapper. An
 * absent shore.exception.enable counts as enabled; only a value other than true leaves errors to
 * Spring Boot.
 */
package io.ralvolin.reactor.web.autoconfigure;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.ralvolin.reactor.web.handler.GlobalExceptionHandler;
import io.ralvolin.reactor.web.properties.GlobalExceptionProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 注册全局异常处理，shore.exception.enable=false 时交由 Spring Boot 处理
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(GlobalExceptionProperties.class)
@ConditionalOnProperty(value = "shore.exception.enable", havingValue = "true", matchIfMissing = true)
public class GlobalExceptionAutoConfigure {

    @Bean
    public GlobalExceptionHandler globalExceptionHandler(GlobalExceptionProperties properties, ObjectMapper objectMapper) {
        // Sharing the context's ObjectMapper makes error bodies follow the same JSON settings as
        // other responses.
        return new GlobalExceptionHandler(properties, objectMapper);
    }
}
