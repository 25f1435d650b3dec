/*
 * Declares a field constraint, checked by NotEqualsChronoUnitImpl, that fails when a ChronoUnit
 * field equals any unit listed in value. WindowLimitProperties uses it to forbid FOREVER, the unit
 * the holders read as not declared.
 */
package io.gitee.jtree.starter.ratelimiter.config.validation;

import io.gitee.jtree.starter.ratelimiter.config.validation.impl.NotEqualsChronoUnitImpl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.time.temporal.ChronoUnit;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 校验时间单位不能为指定的单位
 */
@Documented
@Constraint(validatedBy = NotEqualsChronoUnitImpl.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotEqualsChronoUnit {

    /**
     * 不允许的时间单位
     */
    ChronoUnit[] value();

    /**
     * {value} is filled from the value attribute, so the message reports the forbidden units.
     */
    String message() default "must not be {value}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
