/*
 * Builds one URL mapping that links each @WebSocketMapping bean to the path given in its
 * annotation.
 */
package io.ralvolin.reactor.web.autoconfigure;

import io.ralvolin.reactor.web.annotations.WebSocketMapping;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.HandlerMapping;
import org.springframework.web.reactive.handler.SimpleUrlHandlerMapping;
import org.springframework.web.reactive.socket.WebSocketHandler;

/**
 * 将带 @WebSocketMapping 的 WebSocketHandler 映射到其路径
 */
@Configuration(proxyBeanMethods = false)
public class WebSocketMappingAutoConfigure {

    @Bean
    public HandlerMapping webSocketHandlerMapping(ListableBeanFactory beanFactory) {
        Map<String, WebSocketHandler> urlMap = new LinkedHashMap<>();
        // Each annotated bean must implement WebSocketHandler, or the cast fails while this bean
        // is created. When two beans share a path, the later one stays in the map.
        beanFactory.getBeansWithAnnotation(WebSocketMapping.class).forEach((name, handler) -> urlMap.put(
                beanFactory.findAnnotationOnBean(name, WebSocketMapping.class).value(), (WebSocketHandler) handler));
        // Order -1 puts this mapping ahead of mappings with a higher order value.
        return new SimpleUrlHandlerMapping(urlMap, -1);
    }
}
