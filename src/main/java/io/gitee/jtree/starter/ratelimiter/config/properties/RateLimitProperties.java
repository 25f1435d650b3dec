package io.gitee.jtree.starter.ratelimiter.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * 限流默认配置
 */
@Data
@Component
@Validated
@ConfigurationProperties(prefix = "rate.limiter")
public class RateLimitProperties {
    /**
     * 是否显示限流日志
     */
    private boolean showLog = true;
}
