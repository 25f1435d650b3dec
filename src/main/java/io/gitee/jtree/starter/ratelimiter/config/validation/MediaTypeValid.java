/*
 * Declares a field-level Bean Validation constraint, checked by MediaTypeValidImpl, that rejects a
 * String which Spring's MediaType cannot parse. WindowLimitProperties puts it on mediaType, so a
 * bad value is caught when the properties are validated rather than when a holder is built.
 */
package io.gitee.jtree.starter.ratelimiter.config.validation;

import io.gitee.jtree.starter.ratelimiter.config.validation.impl.MediaTypeValidImpl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 校验媒体类型可被解析
 */
@Documented
@Constraint(validatedBy = MediaTypeValidImpl.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MediaTypeValid {

    String message() default "must be a valid media type";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
