/*
 * In web applications, registers a SimpleLogHandler as a LogHandler, binds LoggingProperties and
 * enables Spring's @Async processing, unless shore.log.console is set to something other than
 * "true". Properties are bound only through this class, so turning the console off also leaves
 * LoggingProperties unregistered.
 */
package io.ralvolin.reactor.log.autoconfigure;

import io.ralvolin.reactor.log.handler.SimpleLogHandler;
import io.ralvolin.reactor.log.properties.LoggingProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * 控制台打印日志配置
 */
@EnableAsync
@ConditionalOnWebApplication
@Configuration
@EnableConfigurationProperties(value = LoggingProperties.class)
@ConditionalOnProperty(
        value = {LoggingProperties.PREFIX + ".console"},
        havingValue = "true",
        matchIfMissing = true
)
public class LogConsoleAutoConfiguration {


    @Bean
    public SimpleLogHandler simpleLogHandler() {
        return new SimpleLogHandler();
    }
}
