package io.gitee.jtree.starter.ratelimiter.config.properties;

import io.gitee.jtree.starter.ratelimiter.config.validation.CharsetValid;
import io.gitee.jtree.starter.ratelimiter.config.validation.MediaTypeValid;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotDefaultFair;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotEqualsChronoUnit;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotEqualsClass;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.impl.TokenBucketArithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.holder.impl.BucketLimitHolder;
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
 * 令牌桶限流默认配置
 */
@Data
@Component
@Validated
@ConfigurationProperties(prefix = "rate.limiter.bucket")
public class BucketLimitProperties {

    /**
     * 存储池名称，在被调用时会自动配置，除非有特殊需要，否则无需指定该配置项
     */
    @NotBlank
    private String pool = "BucketLimiterPool";

    /**
     * 限流粒度定义，如:IpKey
     */
    @NotEqualsClass(Key.class)
    private Class<? extends Key> key = IpKey.class;

    /**
     * 限流容量
     */
    @Positive
    private long capacity = 30;

    /**
     * 每次漏桶填充token
     */
    private long fill = -1;

    /**
     * 漏洞大小
     */
    @Positive
    private long loopholes = 1;

    /**
     * 填充时长
     */
    @Positive
    private long duration = 1000;

    /**
     * 黑名单时长
     */
    private long blackDuration = -1;

    /**
     * 时长单位
     */
    @NotEqualsChronoUnit(ChronoUnit.FOREVER)
    private ChronoUnit timeUnit = ChronoUnit.MILLIS;

    /**
     * 算法定义
     */
    @NotEqualsClass(Arithmetic.class)
    private Class<? extends Arithmetic> arithmetic = TokenBucketArithmetic.class;

    /**
     * 是否保证fifo
     */
    @NotDefaultFair
    private BucketLimitHolder.Fair fair = BucketLimitHolder.Fair.TRUE;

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
