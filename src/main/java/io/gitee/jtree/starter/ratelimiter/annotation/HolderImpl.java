package io.gitee.jtree.starter.ratelimiter.annotation;

import io.gitee.jtree.starter.ratelimiter.domain.holder.Holder;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.constraints.NotNull;

/**
 * 限流实体定义注解
 */
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface HolderImpl {

    /**
     * 限流实体定义
     *
     * @return 限流实体
     */
    @NotNull Class<? extends Holder> value();
}
