/*
 * Holds the limit settings for one protected target, while subclasses supply the values behind
 * each getter. The protected resolvers take three candidates: the method-level value, the
 * class-level value and the configured default. Each resolver returns the first candidate that
 * counts as declared, so a method value overrides a class value, which overrides the default. The
 * default itself is returned without any check.
 */
package io.gitee.jtree.starter.ratelimiter.domain.holder;

import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.key.Key;

import java.nio.charset.Charset;
import java.time.temporal.ChronoUnit;

import org.springframework.http.MediaType;
import org.springframework.util.StringUtils;

/**
 * 限流实体，由限流注解上 {@link io.gitee.jtree.starter.ratelimiter.annotation.HolderImpl} 指定的实现类构建：
 * 配置依次取方法上的注解、类上的注解、默认配置
 */
public abstract class Holder {

    /**
     * 存储池名称
     */
    public abstract String getPool();

    /**
     * 限流粒度
     */
    public abstract Key getKey();

    /**
     * 限流算法
     */
    public abstract Arithmetic getArithmetic();

    /**
     * 达到限流条件时返回的http status code
     */
    public abstract int getCode();

    /**
     * 返回的错误信息
     */
    public abstract String getBody();

    /**
     * 返回错误信息的字符集
     */
    public abstract Charset getCharset();

    /**
     * 返回错误信息的媒体类型
     */
    public abstract MediaType getMediaType();

    /**
     * Key.class marks the "not declared" case. The chosen class's shared Key comes from
     * Key.getInstance.
     */
    protected Key getKey(final Class<? extends Key> method, final Class<? extends Key> clazz,
                         final Class<? extends Key> config) {
        // Both null and the bare Key.class count as undeclared, so either one falls through to the
        // next level.
        if (method != null && method != Key.class) {
            return Key.getInstance(method);
        } else if (clazz != null && clazz != Key.class) {
            return Key.getInstance(clazz);
        }
        return Key.getInstance(config);
    }

    protected Arithmetic getArithmetic(final Class<? extends Arithmetic> method,
                                       final Class<? extends Arithmetic> clazz,
                                       final Class<? extends Arithmetic> config) {
        // This uses the same rule as key resolution, with Arithmetic.class as the undeclared
        // marker.
        if (method != null && method != Arithmetic.class) {
            return Arithmetic.getInstance(method);
        } else if (clazz != null && clazz != Arithmetic.class) {
            return Arithmetic.getInstance(clazz);
        }
        return Arithmetic.getInstance(config);
    }

    protected String get(final String method, final String clazz, final String config) {
        // hasText treats null, empty and whitespace-only strings as undeclared, so a method value
        // of " " falls through to the class value.
        if (StringUtils.hasText(method)) {
            return method;
        } else if (StringUtils.hasText(clazz)) {
            return clazz;
        }
        return config;
    }

    protected long get(final long method, final long clazz, final long config) {
        // Zero or negative means undeclared. For example, method 0, class 500 and config 1000
        // resolve to 500.
        if (method > 0) {
            return method;
        } else if (clazz > 0) {
            return clazz;
        }
        return config;
    }

    protected int get(final int method, final int clazz, final int config) {
        // Used for int settings such as the status code, with the same rule that a value must be
        // greater than zero to count.
        if (method > 0) {
            return method;
        } else if (clazz > 0) {
            return clazz;
        }
        return config;
    }

    protected ChronoUnit get(final ChronoUnit method, final ChronoUnit clazz, final ChronoUnit config) {
        // FOREVER is the undeclared marker here. Unlike the other resolvers, a null method value
        // is not FOREVER, so it is returned as is.
        if (method != ChronoUnit.FOREVER) {
            return method;
        } else if (clazz != ChronoUnit.FOREVER) {
            return clazz;
        }
        return config;
    }
}
