/*
 * Refuses controller requests that a rate limiter rejects, and writes the limiter's own status,
 * content type and body instead of running the handler. The first request to a handler method
 * collects the annotations on the method, then those on its class, that carry HolderImpl. For
 * each, it calls the named class's static getInstance with a bean of its first parameter type and
 * the HandlerMethod, and caches the resulting holders per Method. Later requests reuse that list
 * and ask each holder's arithmetic for a permit in order, and the first refusal ends the request.
 */
package io.gitee.jtree.starter.ratelimiter.domain.interceptor;

import io.gitee.jtree.starter.ratelimiter.annotation.HolderImpl;
import io.gitee.jtree.starter.ratelimiter.config.properties.RateLimitProperties;
import io.gitee.jtree.starter.ratelimiter.domain.holder.Holder;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 限流拦截器：按处理方法及其类上带 {@link HolderImpl} 的注解构建限流实体，未获得许可的请求直接返回
 */
@Slf4j
@Component
public class RateLimiterInterceptor implements HandlerInterceptor {

    /**
     * Supplies the bean passed as the first argument of each getInstance call, looked up by that
     * parameter's type.
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Only its showLog flag is read here, on every refusal, so a change at runtime applies to the
     * next refusal.
     */
    @Autowired
    private RateLimitProperties rateLimitProperties;

    /**
     * 每个处理方法的限流实体缓存
     */
    private final Map<Method, List<Holder>> holders = new ConcurrentHashMap<>();

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
        throws Exception {
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        final HandlerMethod handlerMethod = (HandlerMethod) handler;
        // computeIfAbsent runs getHolders once per Method. If it throws, nothing is cached and the
        // next request tries again. An empty list lets the request through.
        for (Holder holder : holders.computeIfAbsent(handlerMethod.getMethod(), m -> getHolders(handlerMethod))) {
            // Holders are tried in list order and the loop stops at the first refusal, so permits
            // that earlier holders took for this request are not given back.
            if (!holder.getArithmetic().tryAcquire(request, response, holder)) {
                if (rateLimitProperties.isShowLog()) {
                    log.warn("Request {} {} refused by {}", request.getMethod(), request.getRequestURI(), holder);
                }
                response.setStatus(holder.getCode());
                response.setContentType(new MediaType(holder.getMediaType(), holder.getCharset()).toString());
                response.getWriter().write(holder.getBody());
                return false;
            }
        }
        return true;
    }

    /**
     * 由方法及其类上的限流注解指定的实现类的 getInstance(默认配置, 处理方法) 构建限流实体
     */
    private List<Holder> getHolders(final HandlerMethod handler) {
        final Method method = handler.getMethod();
        // Method annotations stream before class ones, and distinct keeps one getInstance call per
        // implementation class, so a method and a class annotation of the same kind give at most
        // one holder. If a class has no public static two-argument getInstance whose second
        // parameter is HandlerMethod, the first request to that handler fails.
        return Stream.of(method.getDeclaredAnnotations(), method.getDeclaringClass().getDeclaredAnnotations())
            .flatMap(Arrays::stream)
            .map(annotation -> annotation.annotationType().getAnnotation(HolderImpl.class))
            .filter(Objects::nonNull)
            .map(HolderImpl::value)
            .distinct()
            .map(holderClass -> Arrays.stream(holderClass.getMethods())
                .filter(m -> m.getName().equals("getInstance") && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == 2 && m.getParameterTypes()[1] == HandlerMethod.class)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(holderClass + " has no getInstance(properties, HandlerMethod)")))
            .map(getInstance -> (Holder) ReflectionUtils.invokeMethod(getInstance, null,
                applicationContext.getBean(getInstance.getParameterTypes()[0]), handler))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }
}
