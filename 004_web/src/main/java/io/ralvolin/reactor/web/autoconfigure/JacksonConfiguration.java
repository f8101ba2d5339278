/*
 * Builds the application's primary Jackson ObjectMapper. A Spring Jackson2ObjectMapperBuilder
 * first gets the shared Long-to-string customizer, then date, locale, time-zone and module
 * settings, and is then built. The class is ordered before Spring Boot's Jackson
 * auto-configuration and the mapper is marked primary, so injection points asking for an
 * ObjectMapper receive this one.
 */
package io.ralvolin.reactor.web.autoconfigure;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.ralvolin.reactor.core.jackson.JavaTimeModule;

import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * 提供主 ObjectMapper 及 Jackson 构建器定制
 */
@Configuration
@ConditionalOnClass(ObjectMapper.class)
@AutoConfigureBefore(JacksonAutoConfiguration.class)
public class JacksonConfiguration {
  private static final Logger log = LoggerFactory.getLogger(JacksonConfiguration.class);


  @Bean
  @Primary
  public ObjectMapper serializingObjectMapper() {
    Jackson2ObjectMapperBuilder builder = Jackson2ObjectMapperBuilder.json();
    // Applied first so the Long serializers are also on this private builder; the settings chained
    // below only add to it.
    jackson2ObjectMapperBuilderCustomizer().customize(builder);
    // Dates are written as text instead of numeric timestamps, using the China locale and a fixed
    // UTC+8 zone whatever the server's default zone is.
    return builder
        .featuresToDisable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        .locale(Locale.CHINA)
        .timeZone(TimeZone.getTimeZone("GMT+8"))
        .modules(new JavaTimeModule())
        .build();
  }

  /**
   * This acts on Spring's shared builder and on the primary mapper's own builder above.
   */
  @Bean
  public Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer() {
    // Both the primitive and the boxed type are mapped, because serializerByType keys on the exact
    // class. For example, a field holding 9007199254740993 is written as "9007199254740993" and
    // keeps the digits past 2^53 that a JavaScript number would round away.
    return jacksonObjectMapperBuilder -> {
      // Long 序列化为字符串，避免前端精度丢失
      jacksonObjectMapperBuilder.serializerByType(long.class, ToStringSerializer.instance);
      jacksonObjectMapperBuilder.serializerByType(Long.class,ToStringSerializer.instance);
    };
  }

}
