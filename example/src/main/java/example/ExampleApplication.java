/*
 * Boots a Spring Boot application whose only class is also the REST controller. It exposes two GET
 * endpoints, and each declares a rate limit through a limiter annotation. The class carries no
 * limiter annotation, so any setting a method leaves undeclared falls back to the bucket or window
 * limit properties.
 */
package example;

import io.gitee.jtree.starter.ratelimiter.annotation.impl.BucketLimiter;
import io.gitee.jtree.starter.ratelimiter.annotation.impl.WindowLimiter;

import java.time.temporal.ChronoUnit;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例：每个客户端 /bucket 每 10 秒 3 次，/window 每 10 秒 2 次
 */
@RestController
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping("/bucket")
    @BucketLimiter(capacity = 3, duration = 10, timeUnit = ChronoUnit.SECONDS)
    public String bucket() {
        return "bucket ok";
    }

    /**
     * Declares 429 and this body as the over-limit response, in place of the window defaults of
     * 400 and Bad Request.
     */
    @GetMapping("/window")
    @WindowLimiter(limit = 2, window = 10, timeUnit = ChronoUnit.SECONDS, code = 429, body = "Too Many Requests")
    public String window() {
        return "window ok";
    }
}
