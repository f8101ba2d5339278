/*
 * Hands each finished call of a @Log method to ApiLogService without changing what the caller
 * receives. around wraps the returned Mono or Flux so that its terminal outcome is logged before
 * it is passed on. log resolves the service name, reads the request from ReactorContextWebFilter's
 * context entry and forwards it together with the arguments. The host IP is fixed at construction;
 * Spring sets the project name through setEnvironment.
 */
package io.ralvolin.reactor.log.aspect;

import io.ralvolin.reactor.log.annotation.Log;
import io.ralvolin.reactor.log.service.ApiLogService;
import io.ralvolin.reactor.web.filter.ReactorContextWebFilter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.env.Environment;
import org.springframework.http.server.reactive.ServerHttpRequest;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 接口日志切面：带 @Log 的方法返回的 Mono、Flux 结束时，将请求、结果或异常交给 ApiLogService
 */
@Aspect
public class ApiLogAspect implements EnvironmentAware {

    private final MessageSource messageSource;

    private final ApiLogService apiLogService;

    private final String serviceIp;

    private String projectName;

    public ApiLogAspect(MessageSource messageSource, ApiLogService apiLogService) {
        this.messageSource = messageSource;
        this.apiLogService = apiLogService;
        String ip;
        try {
            // When the local host cannot be resolved this is null, and every entry then carries a
            // null service IP.
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            ip = null;
        }
        this.serviceIp = ip;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.projectName = environment.getProperty("spring.application.name");
    }

    @Around("@annotation(apiLog)")
    public Object around(ProceedingJoinPoint point, Log apiLog) throws Throwable {
        Object result = point.proceed();
        if (result instanceof Mono<?> mono) {
            // A Mono materializes to one signal: its value, an empty completion or an error.
            // dematerialize replays that signal after logging, so the caller sees the outcome only
            // once logging finishes.
            return mono.materialize()
                    .flatMap(signal -> log(point, apiLog, signal.get(), signal.getThrowable()).thenReturn(signal))
                    .dematerialize();
        }
        if (result instanceof Flux<?> flux) {
            // defer gives each subscription its own list. Values pass straight through, while the
            // completion or error waits until the collected values have been logged.
            return Flux.defer(() -> {
                List<Object> values = new ArrayList<>();
                return flux.doOnNext(values::add).materialize()
                        .concatMap(signal -> signal.isOnNext() ? Mono.just(signal)
                                : log(point, apiLog, values, signal.getThrowable()).thenReturn(signal))
                        .dematerialize();
            });
        }
        return result;
    }

    private Mono<Void> log(ProceedingJoinPoint point, Log apiLog, Object response, Throwable throwable) {
        // The annotation value is a message code that falls back to itself; in the tests
        // "log.title" resolves to Greeting.
        String serviceName = messageSource.getMessage(apiLog.value(), null, apiLog.value(), LocaleContextHolder.getLocale());
        // Outside a request there is no exchange, so nothing is logged and the call carries on.
        return ReactorContextWebFilter.getExchange().flatMap(exchange -> {
            ServerHttpRequest request = exchange.getRequest();
            return apiLogService.log((MethodSignature) point.getSignature(), apiLog, request.getId(), projectName,
                    serviceName, serviceIp, request.getMethod().name(), request.getURI().toString(),
                    request.getPath().value(), Arrays.asList(point.getArgs()), response, throwable);
        });
    }
}
