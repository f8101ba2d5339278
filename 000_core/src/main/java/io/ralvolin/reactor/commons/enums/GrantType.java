/*
 * Names the two grant types, each carrying the lowercase text value that getValue returns.
 */
package io.ralvolin.reactor.commons.enums;

/**
 * 授权类型
 */
public enum GrantType {

    CLIENT_CREDENTIAL("client_credential"),

    AUTHORIZATION_CODE("authorization_code");

    private final String value;

    GrantType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
