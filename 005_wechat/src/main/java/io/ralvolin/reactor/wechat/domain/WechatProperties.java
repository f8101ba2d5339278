/*
 * Binds settings under the shore.wechat prefix through its setters; WechatService sends the app id
 * and secret as query parameters, and an empty or missing base URL falls back to the default
 * WeChat API host.
 */
package io.ralvolin.reactor.wechat.domain;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "shore.wechat")
public class WechatProperties {

    private String baseUrl;

    private String appid;

    private String apiSecret;

    public void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setAppid(final String appid) {
        this.appid = appid;
    }

    public void setApiSecret(final String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppid() {
        return appid;
    }

    public String getApiSecret() {
        return apiSecret;
    }
}
