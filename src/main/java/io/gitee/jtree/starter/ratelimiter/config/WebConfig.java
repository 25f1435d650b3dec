/*
 * Registers the rate-limiting interceptor with Spring MVC for every request path.
 */
package io.gitee.jtree.starter.ratelimiter.config;

import io.gitee.jtree.starter.ratelimiter.config.interceptor.RateLimiterInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Component
public class WebConfig implements WebMvcConfigurer {

    @Autowired
    private RateLimiterInterceptor rateLimiterInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        //为所有路径添加拦截器
        registry.addInterceptor(rateLimiterInterceptor).addPathPatterns("/**");
    }

}
