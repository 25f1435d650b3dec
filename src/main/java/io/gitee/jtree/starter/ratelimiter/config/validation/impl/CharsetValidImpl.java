/*
 * Validates a charset name by asking Charset.forName to resolve it and reporting whether that
 * succeeded.
 */
package io.gitee.jtree.starter.ratelimiter.config.validation.impl;

import io.gitee.jtree.starter.ratelimiter.config.validation.CharsetValid;

import java.nio.charset.Charset;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class CharsetValidImpl implements ConstraintValidator<CharsetValid, String> {
    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        /* 必须是可用的字符集 */
        try {
            // An unsupported, illegal or null name throws an IllegalArgumentException subtype, so
            // each of those cases yields false.
            Charset.forName(value);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
