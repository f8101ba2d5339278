/*
 * Jackson module that gives LocalDateTime, LocalDate and LocalTime fixed text patterns, while the
 * standard jsr310 module still handles the other java.time types. The constructor builds the three
 * formatters and registers a serializer and deserializer pair for each type. setupModule installs
 * the stock module first and this one after it. No pattern has a fraction field, so fractions of a
 * second are dropped on write, and text that carries them fails to parse.
 */
package io.ralvolin.reactor.core.jackson;

import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalTimeSerializer;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * java.time 模块：LocalDateTime 读写为 yyyy-MM-dd HH:mm:ss，LocalDate 为 yyyy-MM-dd，LocalTime 为 HH:mm:ss，
 * 其余 java.time 类型交由 jackson-datatype-jsr310 处理。
 */
public class JavaTimeModule extends SimpleModule {

    public JavaTimeModule() {
        super(JavaTimeModule.class.getName());
        DateTimeFormatter dateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        DateTimeFormatter date = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss");
        // For example LocalDateTime.of(2024, 1, 2, 3, 4, 5) is written as "2024-01-02 03:04:05"
        // and read back from that same text.
        addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(dateTime));
        addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer(dateTime));
        addSerializer(LocalDate.class, new LocalDateSerializer(date));
        addDeserializer(LocalDate.class, new LocalDateDeserializer(date));
        addSerializer(LocalTime.class, new LocalTimeSerializer(time));
        addDeserializer(LocalTime.class, new LocalTimeDeserializer(time));
    }

    @Override
    public void setupModule(SetupContext context) {
        // 后注册者优先，上面三种格式覆盖 jsr310 的
        new com.fasterxml.jackson.datatype.jsr310.JavaTimeModule().setupModule(context);
        super.setupModule(context);
    }
}
