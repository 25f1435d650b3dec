/*
 * Keeps one token bucket per pool and key value, and admits a request when the bucket can pay its
 * cost in tokens. Each call first credits whole refill periods, then refuses the request during
 * any blackout, then spends loopholes tokens. On a shortfall it may start a blackout lasting
 * blackDuration units.
 */
package io.gitee.jtree.starter.ratelimiter.domain.arithmetic.impl;

import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.holder.Holder;
import io.gitee.jtree.starter.ratelimiter.domain.holder.impl.BucketLimitHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 令牌桶算法，每个存储池的每个限流Key一个桶
 */
public class TokenBucketArithmetic implements Arithmetic {

    /**
     * 令牌桶缓存，key为 存储池:限流Key
     */
    private final Map<String, Bucket> buckets = new ConcurrentHashMap<>();

    @Override
    public boolean tryAcquire(HttpServletRequest req, HttpServletResponse resp, Holder holder) {
        final BucketLimitHolder bucketHolder = (BucketLimitHolder) holder;
        final String key = holder.getPool() + ":" + holder.getKey().getKey(req, resp, holder);
        // A bucket takes its starting tokens and lock fairness from the holder that creates it.
        // Later calls use the settings of the holder passed in at that time.
        return buckets.computeIfAbsent(key, k -> new Bucket(bucketHolder)).tryAcquire(bucketHolder);
    }

    /**
     * 令牌桶：初始装满，每个填充时长填充 fill 个token，最多 capacity 个
     */
    private static class Bucket {
        private final ReentrantLock lock;
        private long tokens;
        private long lastFill;
        private long blackUntil;

        Bucket(final BucketLimitHolder holder) {
            // Only Fair.TRUE gives a fair lock.
            this.lock = new ReentrantLock(holder.getFair() == BucketLimitHolder.Fair.TRUE);
            this.tokens = holder.getCapacity();
            // Setting blackUntil equal to now means no blackout, because the check needs now -
            // blackUntil to be below zero.
            this.lastFill = this.blackUntil = System.nanoTime();
        }

        boolean tryAcquire(final BucketLimitHolder holder) {
            lock.lock();
            try {
                final long now = System.nanoTime();
                final long duration = holder.getTimeUnit().getDuration().multipliedBy(holder.getDuration()).toNanos();
                // Counts whole periods only, and lastFill moves by whole periods, so the leftover
                // time carries over. Example with a 10 s period, fill 3, capacity 5 and 0 tokens
                // after 25 s: periods is 2, tokens becomes 5, and lastFill moves ahead by 20 s.
                final long periods = (now - lastFill) / duration;
                if (periods > 0) {
                    tokens = Math.min(holder.getCapacity(), tokens + periods * holder.getFill());
                    lastFill += periods * duration;
                }
                // 黑名单期间直接拒绝
                if (now - blackUntil < 0) {
                    return false;
                }
                if (tokens >= holder.getLoopholes()) {
                    tokens -= holder.getLoopholes();
                    return true;
                }
                if (holder.getBlackDuration() > 0) {
                    blackUntil = now + holder.getTimeUnit().getDuration().multipliedBy(holder.getBlackDuration()).toNanos();
                }
                return false;
            } finally {
                lock.unlock();
            }
        }
    }
}
