/*
 * Mutable bean for a mini-program login reply carrying openid, session key and unionid.
 */
package io.ralvolin.reactor.wechat.domain;

/**
 * 微信小程序登录session
 */
public class JsCodeSessionResponse {

    private String openid;

    /**
     * Filled from the reply field session_key, as the test checks; the example passes a session
     * key to WechatCryptUtils.decrypt.
     */
    private String sessionKey;

    private String unionid;

    public void setOpenid(final String openid) {
        this.openid = openid;
    }

    public void setSessionKey(final String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUnionid(final String unionid) {
        this.unionid = unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getUnionid() {
        return unionid;
    }
}
