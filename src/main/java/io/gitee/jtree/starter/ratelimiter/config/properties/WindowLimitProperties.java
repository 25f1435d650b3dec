package io.gitee.jtree.starter.ratelimiter.config.properties;

import io.gitee.jtree.starter.ratelimiter.config.validation.CharsetValid;
import io.gitee.jtree.starter.ratelimiter.config.validation.MediaTypeValid;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotEqualsChronoUnit;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotEqualsClass;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.impl.TimeWindowArithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.holder.impl.WindowLimitHolder;
import io.gitee.jtree.starter.ratelimiter.domain.key.Key;
import io.gitee.jtree.starter.ratelimiter.domain.key.impl.IpKey;

import java.nio.charset.StandardCharsets;
import java.time.temporal.ChronoUnit;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Positive;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * 时间窗口限流默认配置
 */
@Data
@Component
@Validated
@ConfigurationProperties(prefix = "rate.limiter.window")
public class WindowLimitProperties {

    /**
     * 存储池名称，在被调用时会自动配置，除非有特殊需要，否则无需指定该配置项
     */
    @NotBlank
    private String pool = "WindowLimiterPool";

    /**
     * 限流粒度定义，如:IpKey
     */
    @NotEqualsClass(Key.class)
    private Class<? extends Key> key = IpKey.class;

    /**
     * 时间窗口限制多少次
     */
    @Positive
    private long limit = 30;

    /**
     * 时间窗口大小
     */
    @Positive
    private long window = 1000;

    /**
     * 时长单位
     */
    @NotEqualsChronoUnit(ChronoUnit.FOREVER)
    private ChronoUnit timeUnit = ChronoUnit.MILLIS;

    /**
     * 统计模式
     */
    private WindowLimitHolder.Type type = WindowLimitHolder.Type.FIXED;

    /**
     * 算法定义
     */
    @NotEqualsClass(Arithmetic.class)
    private Class<? extends Arithmetic> arithmetic = TimeWindowArithmetic.class;

    /**
     * 在达到限流条件时返回给前端的http status code
     */
    @Positive
    private int code = 400;

    /**
     * 返回给前端的错误信息
     */
    private String body = "Bad Request";

    /**
     * 返回给前端错误信息的媒体类型
     */
    @MediaTypeValid
    private String mediaType = MediaType.TEXT_PLAIN.toString();

    /**
     * 返回给前端的错误信息的字符集
     */
    @CharsetValid
    private String charset = StandardCharsets.UTF_8.name();
}
