package io.gitee.jtree.starter.ratelimiter;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 限流自动配置：应用引入依赖后即注册本包下的配置、拦截器与默认配置
 */
@Configuration(proxyBeanMethods = false)
@ComponentScan
@EnableConfigurationProperties
public class RateLimiterAutoConfiguration {
}
