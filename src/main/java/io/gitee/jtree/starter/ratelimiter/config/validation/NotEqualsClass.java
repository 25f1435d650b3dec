/*
 * Declares a field constraint, checked by NotEqualsClassImpl, that fails when a Class field is
 * exactly one of the listed classes. WindowLimitProperties uses it to forbid the bare Key and
 * Arithmetic types, which the holders read as not declared.
 */
package io.gitee.jtree.starter.ratelimiter.config.validation;

import io.gitee.jtree.starter.ratelimiter.config.validation.impl.NotEqualsClassImpl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 校验类不能为指定的类
 */
@Documented
@Constraint(validatedBy = NotEqualsClassImpl.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotEqualsClass {

    /**
     * 不允许的类
     */
    Class<?>[] value();

    String message() default "must not be {value}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
