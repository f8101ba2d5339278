/*
 * Holds the WeChat API constants: the default host used when no base URL is configured, the query
 * parameter names sent with requests, the JSON keys read to detect errors, and the two endpoint
 * paths appended to the base URL.
 */
package io.ralvolin.reactor.wechat.domain;

public interface WechatConstant {

    /**
     * 微信接口域名
     */
    String BASE_API_DOMAIN = "https://api.weixin.qq.com";

    /**
     * 微信app id
     */
    String APPID = "appid";

    /**
     * 微信secret
     */
    String SECRET = "secret";

    /**
     * 微信js code
     */
    String JS_CODE = "js_code";

    /**
     * 微信grant type
     */
    String GRANT_TYPE = "grant_type";

    /**
     * errcode
     */
    String ERROR_CODE = "errcode";

    /**
     * errmsg
     */
    String ERROR_MSG = "errmsg";

    /**
     * 获取微信访问凭证
     */
    String ACCESS_TOKEN = "/cgi-bin/token";

    /**
     * 微信小程序登录
     */
    String MINI_PROGRAM_LOGIN = "/sns/jscode2session";
}
