/*
 * Holds the global rate-limiter settings bound from configuration keys under rate.limiter.bucket,
 * and each field keeps its initial value when its key is absent. Because of @Validated, Spring
 * Boot checks the constraints while binding, so an invalid value such as capacity=0 or code=-1
 * stops the application from starting. The checks reject the same sentinels that BucketLimiter
 * uses as its unset defaults (Key.class, Arithmetic.class, ChronoUnit.FOREVER, Fair.NONE). fill
 * and blackDuration carry no constraint and may stay at -1.
 */
package io.gitee.jtree.starter.ratelimiter.config;

import io.gitee.jtree.starter.ratelimiter.config.validation.CharsetValid;
import io.gitee.jtree.starter.ratelimiter.config.validation.MediaTypeValid;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotEqualsChronoUnit;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotEqualsClass;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotNoneFair;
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
 * Declared as a component, so it is registered as a bean and bound without a separate enabling
 * annotation. Binding writes through the setters Lombok generates, and relaxed names apply:
 * rate.limiter.bucket.black-duration=5 sets blackDuration to 5. Without overrides, mediaType is
 * "text/plain" and charset is "UTF-8".
 */
@Component
@Validated
@ConfigurationProperties(prefix = "rate.limiter.bucket")
@Data
public class BucketLimitProperties {

    /**
     * 是否启用 TokenLimit 日志记录
     */
    private boolean showLog = true;

    /**
     * 池名称
     * 不能为空
     */
    @NotBlank
    private String pool = "TokenLimiterPool";

    /**
     * 限流模式
     * 不能为Key.class;
     */
    @NotEqualsClass(Key.class)
    private Class<? extends Key> key = IpKey.class;

    /**
     * 设置桶容量
     * [1,+∞) : 有效值
     * [-1,0 or 负数] : 无效值
     */
    @Positive
    private long capacity = 30;

    /**
     * 设置往桶中存数量
     */
    private long fill = -1;

    /**
     * 每个时间分区的可漏洞数
     * [1,+∞) : 有效值
     * [-1,0 or 负数] : 无效值
     */
    @Positive
    private long loopholes = 1;

    /**
     * 频率控制时间
     * [1,+∞) : 有效值
     * [-1,0 or 负数] : 无效值
     */
    @Positive
    private long duration = 1000;

    /**
     * 时间单位
     */
    @NotEqualsChronoUnit(ChronoUnit.FOREVER)
    private ChronoUnit timeUnit = ChronoUnit.MILLIS;

    /**
     * 拉黑时长
     */
    private long blackDuration = -1;

    /**
     * 拉黑时间单位
     */
    @NotEqualsChronoUnit(ChronoUnit.FOREVER)
    private ChronoUnit blackTimeUnit = ChronoUnit.MILLIS;

    /**
     * 算法
     * 不能为Arithmetic.class
     */
    @NotEqualsClass(Arithmetic.class)
    private Class<? extends Arithmetic> arithmetic = TokenBucketArithmetic.class;

    /**
     * 是否公平
     * 必须为 true 或 false
     */
    @NotNoneFair
    private BucketLimitHolder.Fair fair = BucketLimitHolder.Fair.TRUE;

    /**
     * 响应码
     */
    @Positive
    private int code = 400;

    /**
     * 响应体
     */
    private String body = "Bad Request";

    /**
     * 媒资类型
     */
    @MediaTypeValid
    private String mediaType = MediaType.TEXT_PLAIN.toString();

    /**
     * 字符集
     */
    @CharsetValid
    private String charset = StandardCharsets.UTF_8.name();

}
