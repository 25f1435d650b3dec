/*
 * Limits by the request's remote address, so each client address gets its own count in a pool.
 */
package io.gitee.jtree.starter.ratelimiter.domain.key.impl;

import io.gitee.jtree.starter.ratelimiter.domain.holder.Holder;
import io.gitee.jtree.starter.ratelimiter.domain.key.Key;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按客户端IP限流
 */
public class IpKey implements Key {

    @Override
    public String getKey(HttpServletRequest request, HttpServletResponse response, Holder holder) {
        return request.getRemoteAddr();
    }
}
