/*
 * Validates a media type string by trying MediaType.parseMediaType and reporting whether it threw.
 */
package io.gitee.jtree.starter.ratelimiter.config.validation.impl;

import io.gitee.jtree.starter.ratelimiter.config.validation.MediaTypeValid;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.springframework.http.MediaType;

public class MediaTypeValidImpl implements ConstraintValidator<MediaTypeValid, String> {
    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        /* 必须能被解析为媒体类型 */
        try {
            // A malformed string, an empty one included, throws InvalidMediaTypeException, which
            // is a RuntimeException, so it returns false. The parsed result is discarded.
            MediaType.parseMediaType(value);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
