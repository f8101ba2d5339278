/*
 * Calls the WeChat HTTP API over a reactive WebClient. Both public operations build a query map
 * from the configured app id and secret plus a grant type, and send it through getWeChatResponse
 * as a GET to the base URL plus path. handleWeChatResponse then turns the JSON body into a typed
 * response. HTTP error statuses and bodies carrying an errcode both end as ServerException signals
 * in the returned Mono.
 */
package io.ralvolin.reactor.wechat.service;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import io.ralvolin.reactor.commons.enums.GrantType;
import io.ralvolin.reactor.commons.exception.ServerException;
import io.ralvolin.reactor.wechat.domain.AccessTokenResponse;
import io.ralvolin.reactor.wechat.domain.JsCodeSessionResponse;
import io.ralvolin.reactor.wechat.domain.WechatConstant;
import io.ralvolin.reactor.wechat.domain.WechatProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;
import reactor.core.publisher.SynchronousSink;

public class WechatService {

    private static final Logger log = LoggerFactory.getLogger(WechatService.class);

    private final WebClient webClient;

    private final WechatProperties wechatProperties;

    public WechatService(WebClient webClient, WechatProperties wechatProperties) {
        this.webClient = webClient;
        this.wechatProperties = wechatProperties;
    }

    public WechatService(WechatProperties wechatProperties) {
        // The default WebClient carries only a JSON Content-Type header.
        this(buildWebClient(), wechatProperties);
    }

    /**
     * 创建WebClient
     *
     * @return WebClient
     */
    public static WebClient buildWebClient() {
        return WebClient.builder()
                .defaultHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE)
                .build();
    }

    /**
     * 请求微信接口
     *
     * @param path        接口路径
     * @param queryParams 请求参数
     * @return 返回结果
     */
    public Mono<String> getWeChatResponse(String path, Map<String, String> queryParams) {
        // fromHttpUrl needs an absolute http or https URL, so a configured base URL without a
        // scheme throws here, when the method is called, before any Mono is returned.
        UriComponentsBuilder uri = UriComponentsBuilder.fromHttpUrl(getBaseUrl().concat(path));
        // Each map entry becomes one query parameter; toUriString then percent-encodes characters
        // that are not allowed in a query.
        queryParams.forEach(uri::queryParam);
        return webClient.get()
                .uri(uri.toUriString())
                .retrieve()
                .bodyToMono(String.class)
                .onErrorResume(WebClientResponseException.class, ex -> {
                    String res = ex.getResponseBodyAsString();
                    log.error("Wechat api error: {} {}", ex.getStatusCode().value(), res, ex);
                    return Mono.error(new ServerException("Wechat api error: " + res));
                });
    }

    /**
     * 获取微信访问凭证
     *
     * @return accessToken
     */
    public Mono<AccessTokenResponse> getAccessToken() {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(WechatConstant.APPID, wechatProperties.getAppid());
        queryParams.put(WechatConstant.SECRET, wechatProperties.getApiSecret());
        queryParams.put(WechatConstant.GRANT_TYPE, GrantType.CLIENT_CREDENTIAL.getValue());

        // WeChat can answer with status 200 and an error in the body, so the body is checked
        // before it is mapped.
        return getWeChatResponse(WechatConstant.ACCESS_TOKEN, queryParams)
                .handle(handleWeChatResponse(AccessTokenResponse.class));
    }

    /**
     * 获取微信小程序端session
     *
     * @param jsCode 临时登录凭证
     * @return session信息
     */
    public Mono<JsCodeSessionResponse> getJsCodeSession(String jsCode) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(WechatConstant.APPID, wechatProperties.getAppid());
        queryParams.put(WechatConstant.SECRET, wechatProperties.getApiSecret());
        queryParams.put(WechatConstant.JS_CODE, jsCode);
        queryParams.put(WechatConstant.GRANT_TYPE, GrantType.AUTHORIZATION_CODE.getValue());

        return getWeChatResponse(WechatConstant.MINI_PROGRAM_LOGIN, queryParams)
                .handle(handleWeChatResponse(JsCodeSessionResponse.class));
    }

    /**
     * 处理微信响应结果
     *
     * @param responseType 响应结果类型
     * @param <T>          响应结果类型
     * @return 响应结果
     */
    private <T> BiConsumer<String, SynchronousSink<T>> handleWeChatResponse(Class<T> responseType) {
        return (resp, sink) -> {
            // A body that is not a JSON object makes parseObj throw, and handle delivers that as
            // an error signal.
            String errCode = JSONUtil.parseObj(resp).getStr(WechatConstant.ERROR_CODE);
            String errorMsg = JSONUtil.parseObj(resp).getStr(WechatConstant.ERROR_MSG);

            // Whether errcode is present decides the outcome: a body like
            // {"errcode":40001,"errmsg":"x"} becomes a ServerException carrying both values, while
            // a body without it is mapped to responseType.
            if (errCode != null) {
                log.error("Wechat api error: {} {}", errCode, errorMsg);
                sink.error(new ServerException("Wechat api error code: " + errCode + ", error msg: " + errorMsg));
                return;
            }
            sink.next(JSONUtil.toBean(resp, responseType));
        };
    }

    private String getBaseUrl() {
        // A null or empty configured value falls back to BASE_API_DOMAIN; whitespace does not
        // count as empty, so a blank value is kept.
        return StrUtil.emptyToDefault(wechatProperties.getBaseUrl(), WechatConstant.BASE_API_DOMAIN);
    }
}
