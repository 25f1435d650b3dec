/*
 * Runs the window limiter end to end through MockMvc, with defaults of two requests per one-hour
 * window, so only annotations that set a window in seconds reset during a run. Counts are kept per
 * pool and client address, so each test uses its own address.
 */
package io.gitee.jtree.starter.ratelimiter;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.gitee.jtree.starter.ratelimiter.annotation.impl.WindowLimiter;
import io.gitee.jtree.starter.ratelimiter.domain.holder.impl.WindowLimitHolder;

import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 时间窗口限流：经自动配置的拦截器，每个测试用自己的客户端地址
 */
@AutoConfigureMockMvc
@SpringBootTest(classes = WindowLimiterTest.App.class,
    properties = {"rate.limiter.window.limit=2", "rate.limiter.window.window=1", "rate.limiter.window.time-unit=HOURS"})
class WindowLimiterTest {

    @Autowired
    private MockMvc mvc;

    // Sets only the remote address, which is what the windows here count by.
    private ResultActions call(String path, String ip) throws Exception {
        return mvc.perform(get(path).with(r -> {
            r.setRemoteAddr(ip);
            return r;
        }));
    }

    // plain keeps the default limit of 2 with a 2-second window. The third call gets the default
    // 400 response, and after 2.2 s the window has passed.
    @Test
    void limitPerWindowThenPassesAgain() throws Exception {
        call("/window/plain", "10.1.1.1").andExpect(status().isOk());
        call("/window/plain", "10.1.1.1").andExpect(status().isOk());
        call("/window/plain", "10.1.1.1").andExpect(status().isBadRequest())
            .andExpect(content().string("Bad Request")).andExpect(content().contentType("text/plain;charset=UTF-8"));
        Thread.sleep(2200);
        call("/window/plain", "10.1.1.1").andExpect(status().isOk());
    }

    // Both endpoints allow 2 calls per 3 seconds. Calls at about 0 s and 2 s pass. At about 3.5 s
    // the fixed window has restarted at 3 s, so two calls pass, while the sliding window still
    // holds the 2 s call and lets only one more in.
    @Test
    void fixedRestartsWhereSlidingStillCounts() throws Exception {
        String ip = "10.1.2.1";
        call("/window/fixed", ip).andExpect(status().isOk());
        call("/window/sliding", ip).andExpect(status().isOk());
        Thread.sleep(2000);
        call("/window/fixed", ip).andExpect(status().isOk());
        call("/window/sliding", ip).andExpect(status().isOk());
        Thread.sleep(1500);
        // 固定窗口已重新开始；滑动窗口里仍有 2 秒时的请求
        call("/window/fixed", ip).andExpect(status().isOk());
        call("/window/fixed", ip).andExpect(status().isOk());
        call("/window/sliding", ip).andExpect(status().isOk());
        call("/window/sliding", ip).andExpect(status().isBadRequest());
    }

    // The class sets limit 3 and code 503 for /wcls/plain. /wcls/own's own pool of 1 starts fresh,
    // and its refusal uses the class code with the default body.
    @Test
    void methodWinsOverClassOverProperties() throws Exception {
        for (int i = 0; i < 3; i++) {
            call("/wcls/plain", "10.1.3.1").andExpect(status().isOk());
        }
        call("/wcls/plain", "10.1.3.1").andExpect(status().isServiceUnavailable());
        call("/wcls/own", "10.1.3.1").andExpect(status().isOk());
        call("/wcls/own", "10.1.3.1").andExpect(status().isServiceUnavailable()).andExpect(content().string("Bad Request"));
    }

    // A second address gets its own count after the first is used up.
    @Test
    void countPerClient() throws Exception {
        call("/window/plain", "10.1.4.1").andExpect(status().isOk());
        call("/window/plain", "10.1.4.1").andExpect(status().isOk());
        call("/window/plain", "10.1.4.1").andExpect(status().isBadRequest());
        call("/window/plain", "10.1.4.2").andExpect(status().isOk());
    }

    // Auto-configuration plus only the two controllers below.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import({WindowController.class, ClassController.class})
    static class App {
    }

    @RestController
    @RequestMapping("/window")
    static class WindowController {

        /**
         * Sets only the window, so the limit and the default pool come from the properties.
         */
        @GetMapping("/plain")
        @WindowLimiter(window = 2, timeUnit = ChronoUnit.SECONDS)
        public String plain() {
            return "ok";
        }

        @GetMapping("/fixed")
        @WindowLimiter(pool = "fixed", window = 3, timeUnit = ChronoUnit.SECONDS)
        public String fixed() {
            return "ok";
        }

        @GetMapping("/sliding")
        @WindowLimiter(pool = "sliding", window = 3, timeUnit = ChronoUnit.SECONDS, type = WindowLimitHolder.Type.SLIDING)
        public String sliding() {
            return "ok";
        }
    }

    // Applies to each handler here that has no annotation of its own.
    @RestController
    @RequestMapping("/wcls")
    @WindowLimiter(pool = "wcls", limit = 3, code = 503)
    static class ClassController {

        @GetMapping("/plain")
        public String plain() {
            return "ok";
        }

        @GetMapping("/own")
        @WindowLimiter(pool = "own", limit = 1)
        public String own() {
            return "ok";
        }
    }
}
