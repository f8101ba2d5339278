/*
 * Rate-limits reactive methods that carry @Limit on the method or on its class. around lets the
 * target build its Mono or Flux and puts acquire in front of it, so the returned publisher is
 * subscribed only after a permit is granted. acquire builds the counter key from the annotation
 * and from the request found through ReactorContextWebFilter, then asks the LimitProvider bean for
 * a permit. A refusal becomes a ServerException whose text comes from MessageSource.
 */
package io.ralvolin.reactor.limit.aspect;

import io.ralvolin.reactor.commons.exception.ServerException;
import io.ralvolin.reactor.limit.annotation.Limit;
import io.ralvolin.reactor.limit.provider.LimitProvider;
import io.ralvolin.reactor.web.filter.ReactorContextWebFilter;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.annotation.AnnotatedElementUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 限流切面：对带 @Limit 的方法或类中返回 Mono、Flux 的方法，按 key、IP、用户计数，超出时以 ServerException 拒绝。
 */
@Aspect
public class LimitAspect {

    /**
     * 拒绝消息的代码
     */
    public static final String MESSAGE_CODE = "limit.refused";

    private final ObjectProvider<LimitProvider> limitProvider;

    private final MessageSource messageSource;

    public LimitAspect(ObjectProvider<LimitProvider> limitProvider, MessageSource messageSource) {
        this.limitProvider = limitProvider;
        this.messageSource = messageSource;
    }

    @Around("@annotation(io.ralvolin.reactor.limit.annotation.Limit) || @within(io.ralvolin.reactor.limit.annotation.Limit)")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        Method method = ((MethodSignature) point.getSignature()).getMethod();
        // A method-level @Limit wins; the class annotation is read only when the method has none,
        // so a method's own key and rate replace the class settings.
        Limit limit = AnnotatedElementUtils.findMergedAnnotation(method, Limit.class);
        if (limit == null) {
            limit = AnnotatedElementUtils.findMergedAnnotation(point.getTarget().getClass(), Limit.class);
        }
        Object result = point.proceed();
        if (result instanceof Mono<?> mono) {
            return acquire(limit, method).then(mono);
        }
        if (result instanceof Flux<?> flux) {
            return acquire(limit, method).thenMany(flux);
        }
        // Non-reactive results are returned as they are, and no permit is counted for them.
        return result;
    }

    private Mono<Void> acquire(Limit limit, Method method) {
        // With no key set, the key is the declaring class name plus the method name, such as
        // "pkg.Foo.bar".
        String key = limit.key().isEmpty() ? method.getDeclaringClass().getName() + "." + method.getName() : limit.key();
        return ReactorContextWebFilter.getExchange()
                .flatMap(exchange -> {
                    InetSocketAddress address = exchange.getRequest().getRemoteAddress();
                    String ipKey = limit.restrictIp() ? key + ":" + (address == null ? "" : address.getHostString()) : key;
                    return limit.restrictUser()
                            ? exchange.getPrincipal().map(principal -> ipKey + ":" + principal.getName()).defaultIfEmpty(ipKey)
                            : Mono.just(ipKey);
                })
                .defaultIfEmpty(key)
                .flatMap(limitKey -> limitProvider.getObject().tryAcquire(limitKey, limit.rate(), limit.expire(), limit.unit()))
                .flatMap(acquired -> acquired ? Mono.empty() : Mono.error(new ServerException(messageSource.getMessage(
                        MESSAGE_CODE, null, "Too many requests, please try again later", LocaleContextHolder.getLocale()))));
    }
}
