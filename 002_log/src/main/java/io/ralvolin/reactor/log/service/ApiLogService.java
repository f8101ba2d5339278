/*
 * Sends one call's log data to the LogHandler beans in their order, keeping those whose accept
 * returns true.
 */
package io.ralvolin.reactor.log.service;

import io.ralvolin.reactor.log.annotation.Log;
import io.ralvolin.reactor.log.handler.LogHandler;

import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 将一次调用的日志交给接受它的每个 LogHandler，失败不影响调用
 */
public class ApiLogService {

    private static final Logger log = LoggerFactory.getLogger(ApiLogService.class);

    private final ObjectProvider<LogHandler> logHandlersProvider;

    public ApiLogService(ObjectProvider<LogHandler> logHandlersProvider) {
        this.logHandlersProvider = logHandlersProvider;
    }

    public Mono<Void> log(MethodSignature ms, Log apiLog, String traceId, String projectName, String serviceName,
                          String serviceIp, String method, String uri, String path,
                          Object request, Object response, Throwable throwable) {
        // The stream supplier runs on each subscription, so handlers are looked up per call.
        // concatMap runs them one after another, and their Boolean results are discarded.
        return Flux.fromStream(logHandlersProvider::orderedStream)
                .filter(handler -> handler.accept(ms, apiLog))
                .concatMap(handler -> handler.handler(traceId, projectName, serviceName, serviceIp, method, uri, path, request, response, throwable))
                .then()
                .onErrorResume(e -> {
                    log.warn("API log failed", e);
                    return Mono.empty();
                });
    }
}
