/*
 * Rejects a Class that is identical to any class in the annotation's value array. Subclasses and
 * implementations of a listed type still pass.
 */
package io.gitee.jtree.starter.ratelimiter.config.validation.impl;

import io.gitee.jtree.starter.ratelimiter.config.validation.NotEqualsClass;

import java.util.Arrays;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NotEqualsClassImpl implements ConstraintValidator<NotEqualsClass, Class<?>> {

    /**
     * Filled by initialize before isValid runs.
     */
    private Class<?>[] values;

    @Override
    public void initialize(NotEqualsClass constraintAnnotation) {
        this.values = constraintAnnotation.value();
    }

    /**
     * A null field value passes, because no listed class is null.
     */
    @Override
    public boolean isValid(Class<?> value, ConstraintValidatorContext context) {
        /* 不能是指定的类 */
        return Arrays.stream(values).noneMatch(v -> v == value);
    }
}
