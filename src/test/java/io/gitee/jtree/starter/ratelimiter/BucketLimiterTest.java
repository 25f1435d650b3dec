/*
 * Runs the token bucket limiter end to end through MockMvc against two small controllers, with
 * defaults of capacity 2 refilled once per hour, so default-sized buckets do not refill during a
 * run. Buckets are kept per pool and client address, and the TokenBucketArithmetic instance
 * outlives each test, so each test uses its own addresses to stay independent of the others and of
 * their order.
 */
package io.gitee.jtree.starter.ratelimiter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.gitee.jtree.starter.ratelimiter.annotation.impl.BucketLimiter;
import io.gitee.jtree.starter.ratelimiter.config.properties.RateLimitProperties;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.impl.TokenBucketArithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.holder.Holder;
import io.gitee.jtree.starter.ratelimiter.domain.holder.impl.BucketLimitHolder;
import io.gitee.jtree.starter.ratelimiter.domain.key.Key;

import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Import;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 令牌桶限流：经自动配置的拦截器，每个测试用自己的客户端地址
 */
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = BucketLimiterTest.App.class,
    properties = {"rate.limiter.bucket.capacity=2", "rate.limiter.bucket.duration=1", "rate.limiter.bucket.time-unit=HOURS"})
class BucketLimiterTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private RateLimitProperties rateLimitProperties;

    // Sets the remote address with a request post-processor. Every call sends X-User "u", so pools
    // keyed by UserKey see a single client.
    private ResultActions call(String path, String ip) throws Exception {
        return mvc.perform(get(path).header("X-User", "u").with(r -> {
            r.setRemoteAddr(ip);
            return r;
        }));
    }

    // /bucket/plain takes all settings from the defaults: two calls pass, and the third gets 400
    // with body "Bad Request" as UTF-8 plain text. /bucket/custom has its own pool of one token
    // and its own 429 JSON response.
    @Test
    void methodLimitRefusesWithDefaultsOrItsOwnResponse() throws Exception {
        call("/bucket/plain", "10.0.1.1").andExpect(status().isOk());
        call("/bucket/plain", "10.0.1.1").andExpect(status().isOk());
        call("/bucket/plain", "10.0.1.1").andExpect(status().isBadRequest())
            .andExpect(content().string("Bad Request")).andExpect(content().contentType("text/plain;charset=UTF-8"));
        call("/bucket/custom", "10.0.1.1").andExpect(status().isOk());
        call("/bucket/custom", "10.0.1.1").andExpect(status().isTooManyRequests())
            .andExpect(content().string("{\"msg\":\"slow\"}"))
            .andExpect(content().contentType("application/json;charset=ISO-8859-1"));
    }

    // The class annotation gives /cls/plain three tokens and code 503 but keeps the default body.
    // /cls/own still passes once after the class pool is empty for this address, so only its own
    // pool counts, yet its refusal uses the class's 503.
    @Test
    void classLimitAppliesToEveryHandlerAndMethodWins() throws Exception {
        for (int i = 0; i < 3; i++) {
            call("/cls/plain", "10.0.2.1").andExpect(status().isOk());
        }
        call("/cls/plain", "10.0.2.1").andExpect(status().isServiceUnavailable()).andExpect(content().string("Bad Request"));
        call("/cls/own", "10.0.2.1").andExpect(status().isOk());
        call("/cls/own", "10.0.2.1").andExpect(status().isServiceUnavailable());
    }

    // refill and full use 2-second periods, while black has a 1-second period and a 3-second block
    // after a refusal. The first sleep passes one refill period but stays inside black's block,
    // and the second sleep takes black past it.
    @Test
    void refillLoopholesBlacklistAndFair() throws Exception {
        String ip = "10.0.3.1";
        call("/bucket/refill", ip).andExpect(status().isOk());
        call("/bucket/refill", ip).andExpect(status().isOk());
        call("/bucket/refill", ip).andExpect(status().isBadRequest());
        call("/bucket/full", ip).andExpect(status().isOk());
        call("/bucket/full", ip).andExpect(status().isOk());
        call("/bucket/full", ip).andExpect(status().isBadRequest());
        call("/bucket/black", ip).andExpect(status().isOk());
        call("/bucket/black", ip).andExpect(status().isBadRequest());
        // About 2.3 s: past the 2 s refill period, still short of black's 3 s block.
        Thread.sleep(2300);
        // fill=2 与 loopholes=2：补充一次只够一次请求
        call("/bucket/refill", ip).andExpect(status().isOk());
        call("/bucket/refill", ip).andExpect(status().isBadRequest());
        // fill 未设置：补满 capacity
        call("/bucket/full", ip).andExpect(status().isOk());
        call("/bucket/full", ip).andExpect(status().isOk());
        // One second has brought back black's single token, but the earlier refusal still blocks
        // this address.
        call("/bucket/black", ip).andExpect(status().isBadRequest());
        // About 3.8 s since black's first refusal, past its 3 s block.
        Thread.sleep(1500);
        call("/bucket/black", ip).andExpect(status().isOk());

        // Reads private fields of the shared TokenBucketArithmetic by name, where buckets are
        // keyed "pool:address". The refill pool leaves fair unset and gets a fair lock, while full
        // sets FALSE and gets an unfair one.
        Map<?, ?> buckets = (Map<?, ?>) ReflectionTestUtils.getField(Arithmetic.getInstance(TokenBucketArithmetic.class), "buckets");
        assertThat(((ReentrantLock) ReflectionTestUtils.getField(buckets.get("refill:" + ip), "lock")).isFair()).isTrue();
        assertThat(((ReentrantLock) ReflectionTestUtils.getField(buckets.get("full:" + ip), "lock")).isFair()).isFalse();
    }

    @Test
    void bucketsPerClientPoolAndOwnKeyOrArithmetic() throws Exception {
        call("/bucket/shared1", "10.0.4.1").andExpect(status().isOk());
        call("/bucket/shared2", "10.0.4.1").andExpect(status().isOk());
        call("/bucket/shared2", "10.0.4.1").andExpect(status().isBadRequest());
        call("/bucket/shared1", "10.0.4.2").andExpect(status().isOk());
        call("/bucket/plain", "10.0.4.1").andExpect(status().isOk());

        call("/bucket/user", "10.0.4.3").andExpect(status().isOk());
        call("/bucket/user", "10.0.4.4").andExpect(status().isBadRequest());
        call("/bucket/deny", "10.0.4.5").andExpect(status().isBadRequest());
    }

    // Relies on logging being on in this context. The flag is restored in finally because the
    // properties bean is shared with the other tests in this context.
    @Test
    void showLogLogsEachRefusal(CapturedOutput output) throws Exception {
        call("/bucket/deny", "10.0.5.1");
        assertThat(output).contains("Request GET /bucket/deny refused");
        rateLimitProperties.setShowLog(false);
        try {
            // Takes custom's single token for this address, so the next call is refused without a
            // log line.
            call("/bucket/custom", "10.0.5.1");
            call("/bucket/custom", "10.0.5.1").andExpect(status().isTooManyRequests());
            assertThat(output).doesNotContain("/bucket/custom");
        } finally {
            rateLimitProperties.setShowLog(true);
        }
    }

    // /bucket/none has no limiter, so five calls pass beyond the default capacity. /missing has no
    // controller method, so the limiter lets it reach the 404.
    @Test
    void unlimitedHandlerAndNoHandlerPass() throws Exception {
        for (int i = 0; i < 5; i++) {
            call("/bucket/none", "10.0.6.1").andExpect(status().isOk());
        }
        call("/missing", "10.0.6.1").andExpect(status().isNotFound());
    }

    // Auto-configuration brings in the limiter, and @Import adds only the two controllers below.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import({BucketController.class, ClassController.class})
    static class App {
    }

    /**
     * 按请求头 X-User 限流
     */
    public static class UserKey implements Key {
        @Override
        public String getKey(HttpServletRequest request, HttpServletResponse response, Holder holder) {
            return request.getHeader("X-User");
        }
    }

    /**
     * 总是拒绝
     */
    public static class DenyArithmetic implements Arithmetic {
        @Override
        public boolean tryAcquire(HttpServletRequest req, HttpServletResponse resp, Holder holder) {
            // Refusing every call tests the refusal path without using up a bucket.
            return false;
        }
    }

    @RestController
    @RequestMapping("/bucket")
    static class BucketController {

        /**
         * With no attributes, the pool, capacity 2 and the hourly refill all come from the
         * properties.
         */
        @GetMapping("/plain")
        @BucketLimiter
        public String plain() {
            return "ok";
        }

        @GetMapping("/custom")
        @BucketLimiter(pool = "custom", capacity = 1, code = 429, body = "{\"msg\":\"slow\"}",
            mediaType = "application/json", charset = "ISO-8859-1")
        public String custom() {
            return "ok";
        }

        /**
         * Capacity 4 with fill 2 and loopholes 2 over 2 seconds. The test expects two calls to
         * pass at first and one after a refill.
         */
        @GetMapping("/refill")
        @BucketLimiter(pool = "refill", capacity = 4, fill = 2, loopholes = 2, duration = 2, timeUnit = ChronoUnit.SECONDS)
        public String refill() {
            return "ok";
        }

        @GetMapping("/full")
        @BucketLimiter(pool = "full", duration = 2, timeUnit = ChronoUnit.SECONDS, fair = BucketLimitHolder.Fair.FALSE)
        public String full() {
            return "ok";
        }

        /**
         * One token refilled per second, but the test expects a refused address to stay refused
         * for blackDuration, 3 seconds.
         */
        @GetMapping("/black")
        @BucketLimiter(pool = "black", capacity = 1, duration = 1, blackDuration = 3, timeUnit = ChronoUnit.SECONDS)
        public String black() {
            return "ok";
        }

        @GetMapping("/shared1")
        @BucketLimiter(pool = "shared")
        public String shared1() {
            return "ok";
        }

        @GetMapping("/shared2")
        @BucketLimiter(pool = "shared")
        public String shared2() {
            return "ok";
        }

        /**
         * Capacity 1 keyed by the X-User header instead of the address.
         */
        @GetMapping("/user")
        @BucketLimiter(pool = "user", capacity = 1, key = UserKey.class)
        public String user() {
            return "ok";
        }

        @GetMapping("/deny")
        @BucketLimiter(pool = "deny", arithmetic = DenyArithmetic.class)
        public String deny() {
            return "ok";
        }

        @GetMapping("/none")
        public String none() {
            return "ok";
        }
    }

    // Covers each handler here without a limiter annotation of its own. /own replaces it with its
    // own pool but keeps code 503.
    @RestController
    @RequestMapping("/cls")
    @BucketLimiter(pool = "cls", capacity = 3, code = 503)
    static class ClassController {

        @GetMapping("/plain")
        public String plain() {
            return "ok";
        }

        @GetMapping("/own")
        @BucketLimiter(pool = "own", capacity = 1)
        public String own() {
            return "ok";
        }
    }
}
