package io.gitee.jtree.starter.ratelimiter.config.validation.impl;

import io.gitee.jtree.starter.ratelimiter.config.validation.NotNoneFair;
import io.gitee.jtree.starter.ratelimiter.domain.holder.impl.BucketLimitHolder;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NotNoneFairImpl implements ConstraintValidator<NotNoneFair, BucketLimitHolder.Fair> {
    @Override
    public boolean isValid(BucketLimitHolder.Fair value, ConstraintValidatorContext context) {
        /* 不能是NONE */
        return !(value == BucketLimitHolder.Fair.NONE);
    }
}
