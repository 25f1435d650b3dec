/*
 * Resolves the time-window settings for one handler method once, in the same way as the bucket
 * holder. Each value comes from the method's WindowLimiter annotation, then the declaring class's,
 * then WindowLimitProperties. getInstance reads both annotations and constructs a holder only when
 * at least one exists. The constructor passes markers for an absent annotation into the inherited
 * get overloads and the Type overload here. TimeWindowArithmetic reads limit, window, timeUnit and
 * type through the @Getter accessors.
 */
package io.gitee.jtree.starter.ratelimiter.domain.holder.impl;

import io.gitee.jtree.starter.ratelimiter.annotation.impl.WindowLimiter;
import io.gitee.jtree.starter.ratelimiter.config.properties.WindowLimitProperties;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.holder.Holder;
import io.gitee.jtree.starter.ratelimiter.domain.key.Key;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.time.temporal.ChronoUnit;

import lombok.Getter;
import lombok.ToString;

import org.springframework.http.MediaType;
import org.springframework.web.method.HandlerMethod;

/**
 * 时间窗口限流实体，每项配置依次取方法上的注解、类上的注解、默认配置
 */
@Getter
@ToString
public class WindowLimitHolder extends Holder {
    private final String pool;
    private final Key key;
    /**
     * The most requests one window admits; a value of zero or less on an annotation falls through.
     */
    private final long limit;
    /**
     * Window length, counted in timeUnit; for example, 10 with SECONDS is 10 s.
     */
    private final long window;
    private final ChronoUnit timeUnit;
    private final Type type;
    private final Arithmetic arithmetic;
    private final int code;
    private final String body;
    private final Charset charset;
    private final MediaType mediaType;

    /**
     * An absent annotation becomes "", -1, null or FOREVER, which are the values each get overload
     * reads as undeclared.
     */
    private WindowLimitHolder(final WindowLimitProperties windowLimitProperties,
                              final WindowLimiter methodRate, final WindowLimiter classRate) {
        this.pool = this.get(
            methodRate == null ? "" : methodRate.pool(),
            classRate == null ? "" : classRate.pool(),
            windowLimitProperties.getPool());
        this.key = this.getKey(
            methodRate == null ? null : methodRate.key(),
            classRate == null ? null : classRate.key(),
            windowLimitProperties.getKey());
        this.limit = this.get(
            methodRate == null ? -1 : methodRate.limit(),
            classRate == null ? -1 : classRate.limit(),
            windowLimitProperties.getLimit());
        this.window = this.get(
            methodRate == null ? -1 : methodRate.window(),
            classRate == null ? -1 : classRate.window(),
            windowLimitProperties.getWindow());
        this.timeUnit = this.get(
            methodRate == null ? ChronoUnit.FOREVER : methodRate.timeUnit(),
            classRate == null ? ChronoUnit.FOREVER : classRate.timeUnit(),
            windowLimitProperties.getTimeUnit());
        this.type = this.get(
            methodRate == null ? null : methodRate.type(),
            classRate == null ? null : classRate.type(),
            windowLimitProperties.getType());
        this.arithmetic = this.getArithmetic(
            methodRate == null ? null : methodRate.arithmetic(),
            classRate == null ? null : classRate.arithmetic(),
            windowLimitProperties.getArithmetic());
        this.code = this.get(
            methodRate == null ? -1 : methodRate.code(),
            classRate == null ? -1 : classRate.code(),
            windowLimitProperties.getCode());
        this.body = this.get(
            methodRate == null ? "" : methodRate.body(),
            classRate == null ? "" : classRate.body(),
            windowLimitProperties.getBody());
        // Charset.forName throws on an unknown or illegal name, so construction fails.
        this.charset = Charset.forName(this.get(
            methodRate == null ? "" : methodRate.charset(),
            classRate == null ? "" : classRate.charset(),
            windowLimitProperties.getCharset()));
        // parseMediaType throws on a malformed winning string, so construction fails.
        this.mediaType = MediaType.parseMediaType(this.get(
            methodRate == null ? "" : methodRate.mediaType(),
            classRate == null ? "" : classRate.mediaType(),
            windowLimitProperties.getMediaType()));
    }

    /**
     * null 与 DEFAULT 均视为未声明
     */
    private Type get(final Type method, final Type clazz, final Type config) {
        // The config value is returned even when it is DEFAULT. TimeWindowArithmetic treats any
        // type other than SLIDING, DEFAULT included, as fixed.
        if (method != null && method != Type.DEFAULT) {
            return method;
        } else if (clazz != null && clazz != Type.DEFAULT) {
            return clazz;
        }
        return config;
    }

    /**
     * Builds a new holder on every call. It reads only annotations declared directly on the method
     * and on its declaring class.
     */
    public static WindowLimitHolder getInstance(final WindowLimitProperties windowLimitProperties,
                                                final HandlerMethod handler) {
        final Method method = handler.getMethod();
        final WindowLimiter methodRate = method.getDeclaredAnnotation(WindowLimiter.class);
        final WindowLimiter classRate = method.getDeclaringClass()
            .getDeclaredAnnotation(WindowLimiter.class);
        // Null means the handler has no window limit at either level.
        if (methodRate == null && classRate == null) return null;
        return new WindowLimitHolder(windowLimitProperties, methodRate, classRate);
    }

    /**
     * 统计模式，DEFAULT 表示注解上未声明
     */
    public enum Type {
        /**
         * 未声明
         */
        DEFAULT,
        /**
         * 固定窗口：窗口用完后重新开始计数
         */
        FIXED,
        /**
         * 滑动窗口：统计最近一个窗口内的请求
         */
        SLIDING,
    }
}
