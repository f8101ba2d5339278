/*
 * Turns exceptions that reach the WebFlux error chain into a JSON body of code and message. A
 * ResponseStatusException keeps its own status value and reason. Any other exception is logged
 * with the request path and reported as 500 with its message. The HTTP status comes from
 * GlobalExceptionProperties, so a client may see 200 with code 500 in the body.
 */
package io.ralvolin.reactor.web.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.ralvolin.reactor.web.properties.GlobalExceptionProperties;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebExceptionHandler;

import reactor.core.publisher.Mono;

/**
 * 全局异常处理：以 shore.exception.http-code 状态回答，响应体为异常自身的状态码与消息
 */
public class GlobalExceptionHandler implements WebExceptionHandler, Ordered {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    private final GlobalExceptionProperties properties;

    private final ObjectMapper objectMapper;

    public GlobalExceptionHandler(GlobalExceptionProperties properties, ObjectMapper objectMapper) {
        this.properties = properties;
        this.objectMapper = objectMapper;
    }

    @Override
    public Mono<Void> handle(ServerWebExchange exchange, Throwable ex) {
        ServerHttpResponse response = exchange.getResponse();
        if (response.isCommitted()) {
            // Once the response is committed it can't be rewritten, so the error goes on to the
            // next handler.
            return Mono.error(ex);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        if (ex instanceof ResponseStatusException statusException) {
            // For example, a 404 ResponseStatusException gives code 404 in the body, while the
            // response status is still the configured one.
            body.put("code", statusException.getStatusCode().value());
            body.put("message", statusException.getReason());
        } else {
            log.error("Request {} failed", exchange.getRequest().getPath(), ex);
            body.put("code", HttpStatus.INTERNAL_SERVER_ERROR.value());
            body.put("message", ex.getMessage());
        }
        response.setStatusCode(HttpStatusCode.valueOf(properties.getHttpCode()));
        response.getHeaders().setContentType(MediaType.APPLICATION_JSON);
        // fromCallable turns a Jackson failure into an error of the returned Mono instead of a
        // throw from handle. The LinkedHashMap keeps code before message.
        return response.writeWith(Mono.fromCallable(() -> response.bufferFactory().wrap(objectMapper.writeValueAsBytes(body))));
    }

    @Override
    public int getOrder() {
        // 先于 Spring Boot 的 ErrorWebExceptionHandler（-1）
        return -2;
    }
}
