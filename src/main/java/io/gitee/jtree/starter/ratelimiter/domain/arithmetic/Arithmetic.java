/*
 * Defines a per-request rate-limit permit check and a registry holding one shared instance per
 * implementation class.
 */
package io.gitee.jtree.starter.ratelimiter.domain.arithmetic;

import io.gitee.jtree.starter.ratelimiter.domain.holder.Holder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 计数算法
 */
public interface Arithmetic {

    /**
     * 频率限制器缓存
     */
    Map<Class<? extends Arithmetic>, Arithmetic> cache = new ConcurrentHashMap<>();

    /**
     * 尝试获取许可
     *
     * @param req    请求
     * @param resp   响应
     * @param holder 持有者信息
     * @return 是否获取许可
     */
    boolean tryAcquire(HttpServletRequest req, HttpServletResponse resp, Holder holder);

    /**
     * 获取频率限制器
     */
    static Arithmetic getInstance(Class<? extends Arithmetic> tClass) {
        // Creation is atomic per class, so concurrent callers share one instance, which must be
        // thread-safe.
        return cache.computeIfAbsent(tClass, key -> {
            try {
                return tClass.getConstructor().newInstance();
            } catch (Exception e) {
                // Requires a public no-arg constructor; on failure nothing is cached, so later
                // calls retry.
                throw new RuntimeException(e);
            }
        });
    }
}
