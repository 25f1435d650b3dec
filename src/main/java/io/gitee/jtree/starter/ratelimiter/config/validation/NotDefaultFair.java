/*
 * Declares a field constraint for a BucketLimitHolder.Fair value. NotDefaultFairImpl rejects the
 * value only when it is DEFAULT, the marker holders read as undeclared, so a null value passes.
 * The message names the two values that are accepted.
 */
package io.gitee.jtree.starter.ratelimiter.config.validation;

import io.gitee.jtree.starter.ratelimiter.config.validation.impl.NotDefaultFairImpl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 校验是否公平不能为 DEFAULT（未声明）
 */
@Documented
@Constraint(validatedBy = NotDefaultFairImpl.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotDefaultFair {

    String message() default "must be TRUE or FALSE";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
