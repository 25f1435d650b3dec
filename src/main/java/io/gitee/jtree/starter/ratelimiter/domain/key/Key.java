/*
 * Defines how a rate-limit key string is derived from a request, with a registry holding one
 * shared instance per key-builder class.
 */
package io.gitee.jtree.starter.ratelimiter.domain.key;

import io.gitee.jtree.starter.ratelimiter.domain.holder.Holder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 限流Key
 */
public interface Key {

    /**
     * 限流Key缓存
     */
    Map<Class<? extends Key>, Key> cache = new ConcurrentHashMap<>();

    /**
     * 获取限流Key
     *
     * @param request  请求
     * @param response 响应
     * @param holder   参数信息
     * @return 限流Key
     */
    String getKey(HttpServletRequest request, HttpServletResponse response, Holder holder);

    /**
     * 获取限流Key处理器
     */
    static Key getInstance(Class<? extends Key> tClass) {
        // A null class throws NullPointerException, as ConcurrentHashMap rejects null keys.
        return cache.computeIfAbsent(tClass, key -> {
            try {
                return tClass.getConstructor().newInstance();
            } catch (Exception e) {
                // Reflection failures surface unchecked and leave no cache entry.
                throw new RuntimeException(e);
            }
        });
    }
}
