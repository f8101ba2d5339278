/*
 * LogHandler that accepts every call, writes it as one info line through SLF4J and reports
 * success.
 */
package io.ralvolin.reactor.log.handler;

import io.ralvolin.reactor.log.annotation.Log;

import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Mono;

/**
 * 控制台日志处理器，接受全部请求
 */
public class SimpleLogHandler implements LogHandler {

    private static final Logger log = LoggerFactory.getLogger(SimpleLogHandler.class);

    @Override
    public boolean accept(MethodSignature ms, Log apiLog) {
        return true;
    }

    @Override
    public Mono<Boolean> handler(String traceId, String projectName, String serviceName, String serviceIp, String method,
                                 String uri, String path, Object request, Object response, Throwable throwable) {
        // Nine placeholders take ten arguments, so SLF4J treats the trailing throwable as the
        // exception and prints its stack trace; when it is null, only the line is written.
        log.info("traceId: {}, projectName: {}, serviceName: {}, serviceIp: {}, method: {}, uri: {}, path: {}, request: {}, response: {}",
                traceId, projectName, serviceName, serviceIp, method, uri, path, request, response, throwable);
        return Mono.just(true);
    }
}
