/*
 * Loads only RateLimiterAutoConfiguration and checks that the default settings start with one
 * interceptor bean. Each bad default value must fail startup with a root cause that names the
 * property and the broken rule.
 */
package io.gitee.jtree.starter.ratelimiter;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.jtree.starter.ratelimiter.domain.interceptor.RateLimiterInterceptor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * 默认配置在启动时校验：非法值使启动失败
 */
class PropertiesValidationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withConfiguration(AutoConfigurations.of(RateLimiterAutoConfiguration.class));

    @Test
    void defaultsStart() {
        runner.run(context -> assertThat(context).hasNotFailed().hasSingleBean(RateLimiterInterceptor.class));
    }

    /**
     * Each row is property=value|expected message, and the pool row sets a blank value.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "rate.limiter.bucket.media-type=nonsense|must be a valid media type",
        "rate.limiter.bucket.charset=nonsense|must be a supported charset",
        "rate.limiter.bucket.fair=DEFAULT|must be TRUE or FALSE",
        "rate.limiter.bucket.time-unit=FOREVER|must not be [Forever]",
        "rate.limiter.bucket.key=io.gitee.jtree.starter.ratelimiter.domain.key.Key|must not be [interface",
        "rate.limiter.bucket.capacity=0|must be greater than 0",
        "rate.limiter.bucket.pool= |must not be blank",
        "rate.limiter.window.limit=0|must be greater than 0",
    })
    void badValueStopsStartUp(String property, String message) {
        // The text before '=' is the property key, e.g. "rate.limiter.bucket.capacity", which the
        // root cause message must contain along with the expected phrase.
        runner.withPropertyValues(property).run(context -> assertThat(context).getFailure()
            .getRootCause().hasMessageContaining(property.substring(0, property.indexOf('=')))
            .hasMessageContaining(message));
    }
}
