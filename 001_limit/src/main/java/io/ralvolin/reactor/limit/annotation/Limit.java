package io.ralvolin.reactor.limit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 限流注解。
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Limit {

    /**
     * 资源的key，唯一。
     */
    String key() default "";

    /**
     * 窗口期，单位默认为秒。
     */
    long expire() default 1;

    /**
     * 窗口期时间单位。
     */
    TimeUnit unit() default TimeUnit.SECONDS;

    /**
     * 在窗口期内可以访问的次数。
     */
    int rate() default 1;

    /**
     * 根据IP限流。
     */
    boolean restrictIp() default false;

    /**
     * 根据用户限流。
     */
    boolean restrictUser() default false;
}
