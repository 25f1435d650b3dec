/*
 * Rejects a ChronoUnit equal to any unit in the annotation's value array, which is read once in
 * initialize.
 */
package io.gitee.jtree.starter.ratelimiter.config.validation.impl;

import io.gitee.jtree.starter.ratelimiter.config.validation.NotEqualsChronoUnit;

import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NotEqualsChronoUnitImpl implements ConstraintValidator<NotEqualsChronoUnit, ChronoUnit> {

    /**
     * Holds the forbidden units, set by initialize, which the validation provider calls before any
     * isValid.
     */
    private ChronoUnit[] values;

    @Override
    public void initialize(NotEqualsChronoUnit constraintAnnotation) {
        this.values = constraintAnnotation.value();
    }

    /**
     * Units are enum constants, so an identity comparison is enough. A null value matches nothing
     * and passes.
     */
    @Override
    public boolean isValid(ChronoUnit value, ConstraintValidatorContext context) {
        /* 不能是指定的时间单位 */
        return Arrays.stream(values).noneMatch(v -> v == value);
    }
}
