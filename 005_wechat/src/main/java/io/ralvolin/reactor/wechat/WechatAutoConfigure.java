/*
 * Registers the WeChat beans: WechatProperties is bound from configuration, a WechatService is
 * built from it, and a WechatClient is built from that service and the same properties, which also
 * fills the client's static fields.
 */
package io.ralvolin.reactor.wechat;

import io.ralvolin.reactor.wechat.client.WechatClient;
import io.ralvolin.reactor.wechat.domain.WechatProperties;
import io.ralvolin.reactor.wechat.service.WechatService;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(WechatProperties.class)
public class WechatAutoConfigure {

    @Bean
    public WechatService wechatService(WechatProperties wechatProperties) {
        return new WechatService(wechatProperties);
    }

    @Bean
    public WechatClient wechatClient(WechatService wechatService, WechatProperties wechatProperties) {
        return new WechatClient(wechatService, wechatProperties);
    }
}
