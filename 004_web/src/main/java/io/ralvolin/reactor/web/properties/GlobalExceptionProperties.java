/*
 * Holds settings that Spring Boot binds from configuration keys under the "shore.exception"
 * prefix: an on/off switch defaulting to true, and an HTTP status code defaulting to 200.
 */
package io.ralvolin.reactor.web.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("shore.exception")
public class GlobalExceptionProperties {

    /*是否启用该功能*/
    private Boolean enable = true;
    /* 设置向外部抛出的异常code */
    private int httpCode=200;

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    /**
     * Returns the boxed Boolean, so it is null if setEnable was given null.
     */
    public Boolean getEnable() {
        return enable;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
