/*
 * Mutable bean holding an access token and its lifetime in seconds; the test shows it filled from
 * the JSON fields access_token and expires_in.
 */
package io.ralvolin.reactor.wechat.domain;

/**
 * 微信访问凭证
 */
public class AccessTokenResponse {

    private String accessToken;

    /**
     * 有效期，单位秒
     */
    private Integer expiresIn;

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(final Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }
}
