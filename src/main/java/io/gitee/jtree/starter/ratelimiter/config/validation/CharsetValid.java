/*
 * Declares a field-level Bean Validation constraint, checked at runtime by CharsetValidImpl, that
 * rejects a String which does not name a charset the running JVM supports. WindowLimitProperties
 * puts it on its charset setting.
 */
package io.gitee.jtree.starter.ratelimiter.config.validation;

import io.gitee.jtree.starter.ratelimiter.config.validation.impl.CharsetValidImpl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 校验字符集名称可用
 */
@Documented
@Constraint(validatedBy = CharsetValidImpl.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CharsetValid {

    String message() default "must be a supported charset";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
