/*
 * Holds the shore.log.enabled and shore.log.console switches, both defaulting to true; the
 * auto-configurations test the same keys through @ConditionalOnProperty.
 */
package io.ralvolin.reactor.log.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 日志配置属性
 */

@ConfigurationProperties(LoggingProperties.PREFIX)
public class LoggingProperties {
    /**
     * Reused in those conditions so the bound keys and conditional keys stay identical.
     */
    public static final String PREFIX = "shore.log";

    /**
     * 是否开启日志
     */
    private Boolean enabled = true;

    public void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }

    public void setConsole(final Boolean console) {
        this.console = console;
    }

    /**
     * 控制台打印日志
     */
    private Boolean console = true;

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getConsole() {
        return console;
    }
}
