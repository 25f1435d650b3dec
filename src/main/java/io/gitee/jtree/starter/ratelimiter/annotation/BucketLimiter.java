package io.gitee.jtree.starter.ratelimiter.annotation;

import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.holder.impl.BucketLimitHolder;
import io.gitee.jtree.starter.ratelimiter.domain.key.Key;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.time.temporal.ChronoUnit;

// Inherited : 启用继承
@Inherited
// RetentionPolicy.RUNTIME : 运行时有效
@Retention(RetentionPolicy.RUNTIME)
// ElementType.METHOD : 作用于方法
// ElementType.TYPE ：接口、类、枚举、注解
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface BucketLimiter {

    /**
     * 限流池名称
     */
    String pool() default "";

    /**
     * 限流模式
     */
    Class<? extends Key> key() default Key.class;

    /**
     * 设置桶容量
     */
    long capacity() default -1;

    /**
     * 设置往桶中存数量
     */
    long fill() default -1;

    /**
     * 可漏洞数
     */
    long loopholes() default -1;

    /**
     * 频率控制时间
     */
    long duration() default -1;

    /**
     * 时间单位
     */
    ChronoUnit timeUnit() default ChronoUnit.FOREVER;

    /**
     * 拉黑时长
     */
    long blackDuration() default -1;

    /**
     * 黑名单时长时间单位
     */
    ChronoUnit blackTimeUnit() default ChronoUnit.FOREVER;

    /**
     * 是否公平
     */
    BucketLimitHolder.Fair fair() default BucketLimitHolder.Fair.NONE;

    /**
     * 响应码
     */
    int code() default -1;

    /**
     * 响应体
     */
    String body() default "";

    /**
     * 媒资类型
     */
    String mediaType() default "";

    /**
     * 字符集
     */
    String charset() default "";

    /**
     * 策略
     */
    Class<? extends Arithmetic> arithmetic() default Arithmetic.class;

}
