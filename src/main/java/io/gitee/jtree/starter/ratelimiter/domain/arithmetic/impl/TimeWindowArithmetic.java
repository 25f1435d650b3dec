/*
 * Counts requests per pool and key value in a deque of nanoTime stamps, and admits a request only
 * while fewer than limit stamps remain in the current window. The holder, cast to
 * WindowLimitHolder, supplies the limit, window, unit and mode. SLIDING drops each stamp older
 * than one window, and any other mode clears the whole deque once its oldest stamp expires.
 */
package io.gitee.jtree.starter.ratelimiter.domain.arithmetic.impl;

import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.holder.Holder;
import io.gitee.jtree.starter.ratelimiter.domain.holder.impl.WindowLimitHolder;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 时间窗口算法，每个存储池的每个限流Key一个计数器：每个窗口最多 limit 次请求
 */
public class TimeWindowArithmetic implements Arithmetic {

    /**
     * 窗口内请求时间的缓存，key为 存储池:限流Key
     */
    private final Map<String, Deque<Long>> windows = new ConcurrentHashMap<>();

    @Override
    public boolean tryAcquire(HttpServletRequest req, HttpServletResponse resp, Holder holder) {
        final WindowLimitHolder windowHolder = (WindowLimitHolder) holder;
        final String key = holder.getPool() + ":" + holder.getKey().getKey(req, resp, holder);
        final Deque<Long> times = windows.computeIfAbsent(key, k -> new ArrayDeque<>());
        // Window length in nanoseconds; for example, 10 with SECONDS gives 10,000,000,000.
        final long window = windowHolder.getTimeUnit().getDuration().multipliedBy(windowHolder.getWindow()).toNanos();
        // ArrayDeque is not thread-safe, so each check-and-add runs under the monitor of that
        // key's deque.
        synchronized (times) {
            final long now = System.nanoTime();
            if (windowHolder.getType() == WindowLimitHolder.Type.SLIDING) {
                // 滑动窗口：只统计最近一个窗口内的请求
                while (!times.isEmpty() && now - times.peekFirst() >= window) {
                    times.pollFirst();
                }
            } else if (!times.isEmpty() && now - times.peekFirst() >= window) {
                // 固定窗口：从窗口内第一个请求算起，窗口用完后重新计数
                times.clear();
            }
            // Rejected requests are not recorded. Fixed example with limit 2 and a 10 s window:
            // stamps at 0 s and 3 s pass, 5 s fails, and 10 s clears the deque and passes.
            if (times.size() >= windowHolder.getLimit()) {
                return false;
            }
            times.addLast(now);
            return true;
        }
    }
}
