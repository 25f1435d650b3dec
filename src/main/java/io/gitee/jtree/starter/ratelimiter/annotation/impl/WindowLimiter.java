package io.gitee.jtree.starter.ratelimiter.annotation.impl;

import io.gitee.jtree.starter.ratelimiter.annotation.HolderImpl;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.holder.impl.WindowLimitHolder;
import io.gitee.jtree.starter.ratelimiter.domain.key.Key;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.time.temporal.ChronoUnit;

/**
 * 时间窗口限流注解
 */
@Inherited
@Documented
@HolderImpl(WindowLimitHolder.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface WindowLimiter {

    /**
     * 存储池名称，在被调用时会自动配置，除非有特殊需要，否则无需指定该配置项
     */
    String pool() default "";

    /**
     * 限流粒度定义，如:IpKey
     */
    Class<? extends Key> key() default Key.class;

    /**
     * 时间窗口限制多少次
     */
    long limit() default -1;

    /**
     * 时间窗口大小
     */
    long window() default -1;

    /**
     * 时长单位
     */
    ChronoUnit timeUnit() default ChronoUnit.FOREVER;

    /**
     * 统计模式
     */
    WindowLimitHolder.Type type() default WindowLimitHolder.Type.DEFAULT;

    /**
     * 算法定义
     */
    Class<? extends Arithmetic> arithmetic() default Arithmetic.class;

    /**
     * 在达到限流条件时返回给前端的http status code
     */
    int code() default -1;

    /**
     * 返回给前端的错误信息
     */
    String body() default "";

    /**
     * 返回给前端错误信息的媒体类型
     */
    String mediaType() default "";

    /**
     * 返回给前端的错误信息的字符集
     */
    String charset() default "";
}
