package io.ralvolin.reactor.log.handler;

import io.ralvolin.reactor.log.annotation.Log;

import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.lang.Nullable;

import reactor.core.publisher.Mono;

/**
 * 日志处理器
 */
public interface LogHandler {

    /**
     * 是否接收该请求
     */
    boolean accept(MethodSignature ms, Log log);

    /**
     * 日志处理方法
     */
    Mono<Boolean> handler(String traceId,
                          String projectName,
                          String serviceName,
                          String serviceIp,
                          String method,
                          String uri,
                          String path,
                          @Nullable Object request,
                          @Nullable Object response,
                          @Nullable Throwable throwable);
}
