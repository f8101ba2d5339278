/*
 * Registers the API logging aspect and the ApiLogService it is built with, and only when
 * shore.log.enabled is "true" or absent. The service receives an ObjectProvider of LogHandler
 * beans rather than a fixed list, so handlers declared elsewhere, such as the console one, can be
 * resolved on demand.
 */
package io.ralvolin.reactor.log.autoconfigure;

import io.ralvolin.reactor.log.aspect.ApiLogAspect;
import io.ralvolin.reactor.log.handler.LogHandler;
import io.ralvolin.reactor.log.properties.LoggingProperties;
import io.ralvolin.reactor.log.service.ApiLogService;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Any value other than "true", for example "false", drops both beans, while a missing key keeps
 * them.
 */
@Configuration
@ConditionalOnProperty(value = LoggingProperties.PREFIX + ".enabled", havingValue = "true", matchIfMissing = true)
public class LogAutoConfigure {


    @Bean
    public ApiLogAspect logAspect(MessageSource messageSource, ApiLogService apiLogService) {
        return new ApiLogAspect(messageSource, apiLogService);
    }

    @Bean
    public ApiLogService apiLogService(
            ObjectProvider<LogHandler> logHandlersProvider) {
        return new ApiLogService(logHandlersProvider);
    }

}
