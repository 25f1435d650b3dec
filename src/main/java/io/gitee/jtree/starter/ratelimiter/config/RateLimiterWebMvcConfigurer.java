/*
 * Hooks the rate-limiting interceptor into Spring MVC for every request path; Spring calls
 * addInterceptors while building its handler mappings, after injecting the interceptor bean.
 */
package io.gitee.jtree.starter.ratelimiter.config;

import io.gitee.jtree.starter.ratelimiter.domain.interceptor.RateLimiterInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 将限流拦截器注册到所有路径上
 */
@Component
public class RateLimiterWebMvcConfigurer implements WebMvcConfigurer {

    @Autowired
    private RateLimiterInterceptor rateLimiterInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(rateLimiterInterceptor).addPathPatterns("/**");
    }

}
