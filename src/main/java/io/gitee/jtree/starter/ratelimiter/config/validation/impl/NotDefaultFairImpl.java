/*
 * Accepts any Fair value except DEFAULT.
 */
package io.gitee.jtree.starter.ratelimiter.config.validation.impl;

import io.gitee.jtree.starter.ratelimiter.config.validation.NotDefaultFair;
import io.gitee.jtree.starter.ratelimiter.domain.holder.impl.BucketLimitHolder;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Only identity with DEFAULT is checked, so TRUE and FALSE pass, and so does a null value.
 */
public class NotDefaultFairImpl implements ConstraintValidator<NotDefaultFair, BucketLimitHolder.Fair> {
    @Override
    public boolean isValid(BucketLimitHolder.Fair value, ConstraintValidatorContext context) {
        /* 不能是DEFAULT */
        return !(value == BucketLimitHolder.Fair.DEFAULT);
    }
}
