/*
 * Gives static access to the WeChat calls: each static method forwards to the shared WechatService
 * and returns its Mono unchanged.
 */
package io.ralvolin.reactor.wechat.client;

import io.ralvolin.reactor.wechat.domain.AccessTokenResponse;
import io.ralvolin.reactor.wechat.domain.JsCodeSessionResponse;
import io.ralvolin.reactor.wechat.domain.WechatProperties;
import io.ralvolin.reactor.wechat.service.WechatService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Mono;

public class WechatClient {

    private static final Logger log = LoggerFactory.getLogger(WechatClient.class);

    private static WechatService wechatService;

    private static WechatProperties wechatProperties;

    /**
     * Writes static fields shared by all callers, so the static methods work only after one
     * instance has been built, for example as the Spring bean; any later instance replaces both
     * values for everyone.
     */
    public WechatClient(WechatService wechatService, WechatProperties wechatProperties) {
        WechatClient.wechatService = wechatService;
        WechatClient.wechatProperties = wechatProperties;
    }

    /**
     * 获取微信访问凭证
     *
     * @return accessToken
     */
    public static Mono<AccessTokenResponse> getAccessToken() {
        return wechatService.getAccessToken();
    }

    /**
     * 获取微信小程序端session
     *
     * @param code 临时登录凭证
     * @return session信息
     */
    public static Mono<JsCodeSessionResponse> getJsCodeSession(String code) {
        return wechatService.getJsCodeSession(code);
    }
}
