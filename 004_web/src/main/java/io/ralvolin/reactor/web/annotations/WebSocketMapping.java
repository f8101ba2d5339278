/*
 * Declares a runtime-retained annotation for classes that binds each annotated class to one
 * WebSocket route path, given as its required value.
 */
package io.ralvolin.reactor.web.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * websocket map 路由注解
 *
 *
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface WebSocketMapping {
    String value();
}
