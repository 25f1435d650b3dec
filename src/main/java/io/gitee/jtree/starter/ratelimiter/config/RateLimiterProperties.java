/*
 * Binds every property under the rate.limiter prefix into one Spring component, starting from
 * in-code defaults and overwriting each one through its setter when configuration supplies a
 * value. Because the class is marked for validation, the standard and custom constraints on the
 * fields are checked when binding happens, so a bad value stops startup. The fields cover a pool
 * name, the Key and Arithmetic classes to use, capacity, fill and duration settings, black-period
 * settings, a fairness choice, and the status code, body, media type and charset of a response.
 * equals, hashCode and toString each cover all fourteen fields in the same order.
 */
package io.gitee.jtree.starter.ratelimiter.config;

import io.gitee.jtree.starter.ratelimiter.config.validation.CharsetValid;
import io.gitee.jtree.starter.ratelimiter.config.validation.MediaTypeValid;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotEqualsChronoUnit;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotEqualsClass;
import io.gitee.jtree.starter.ratelimiter.config.validation.NotNoneFair;
import io.gitee.jtree.starter.ratelimiter.domain.RateLimitHolder;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.impl.TokenBucketArithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.key.Key;
import io.gitee.jtree.starter.ratelimiter.domain.key.impl.IpKey;

import java.nio.charset.StandardCharsets;
import java.time.temporal.ChronoUnit;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Positive;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * @description: 限流配置
 * @example rate:
 *  limiter:
 *    pool: TokenLimiterPool                #默认的拦截器池子
 *    key: io.gitee.jtree.starter.ratelimiter.domain.key.impl.IpKey               #默认拦截器key生成方式
 *    capacity: 30                          #默认令牌数量
 *    fill: -1                              #默认每次填充的token数量,不大于0时使用capacity
 *    duration: 1000                        #默认填充周期
 *    timeUnit: MILLIS                      #默认时间单位
 *    blackDuration: -1                     #默认black周期
 *    blackTimeUnit: MILLIS                 #默认black时间单位
 *    arithmetic: io.gitee.jtree.starter.ratelimiter.domain.arithmetic.impl.TokenBucketArithmetic       #默认的算法
 *    fair: true                            #默认是否为公平锁
 *    code: 400                             #返回状态码
 *    body: Bad Request                     #返回内容
 *    charset: UTF-8                        #默认编码
 *    media-type: text/plain                #默认媒体类型
 */
@Component
@Validated
@ConfigurationProperties(prefix = "rate.limiter")
public class RateLimiterProperties {
	/**
	 * Must contain at least one non-whitespace character, so an empty or blank pool name is
	 * rejected at bind time.
	 */
	@NotBlank
	private String pool = "TokenLimiterPool";
	/**
	 * Configuration can name any Key implementation by its fully qualified class name, which
	 * Spring converts to a Class object; the constraint is declared against the Key interface
	 * itself.
	 */
	@NotEqualsClass(value = Key.class)
	private Class<? extends Key> key = IpKey.class;
	/**
	 * Must be strictly greater than zero, so 0 or a negative capacity fails validation.
	 */
	@Positive
	private long capacity = 30;
	/**
	 * No constraint is declared, so any long binds here, including the default of -1.
	 */
	private long fill = -1;
	/**
	 * Must be strictly positive, and is read together with timeUnit; the defaults give 1000 of
	 * MILLIS.
	 */
	@Positive
	private long duration = 1000;
	/**
	 * The constraint names ChronoUnit.FOREVER as its excluded value.
	 */
	@NotEqualsChronoUnit(value = {ChronoUnit.FOREVER})
	private ChronoUnit timeUnit = ChronoUnit.MILLIS;
	/**
	 * No constraint is declared, so any long binds, including the default of -1; it pairs with
	 * blackTimeUnit.
	 */
	private long blackDuration = -1;
	/**
	 * Uses the same FOREVER exclusion as timeUnit.
	 */
	@NotEqualsChronoUnit(value = {ChronoUnit.FOREVER})
	private ChronoUnit blackTimeUnit = ChronoUnit.MILLIS;
	/**
	 * Like key, this is bound from a class name, and its constraint is declared against the
	 * Arithmetic interface.
	 */
	@NotEqualsClass(value = Arithmetic.class)
	private Class<? extends Arithmetic> arithmetic = TokenBucketArithmetic.class;
	/**
	 * Holds a RateLimitHolder.Fair enum constant rather than a boolean; the default is TRUE.
	 */
	@NotNoneFair
	private RateLimitHolder.Fair fair = RateLimitHolder.Fair.TRUE;
	/**
	 * Must be strictly positive; no upper bound is declared, so a value such as 999 passes
	 * validation.
	 */
	@Positive
	private int code = 400;
	/**
	 * Has no constraint, so an empty or blank body is accepted.
	 */
	private String body = "Bad Request";
	/**
	 * Stored as a String rather than a MediaType; the default is "text/plain". The property
	 * media-type reaches setMediaType through Spring's relaxed binding.
	 */
	@MediaTypeValid
	private String mediaType = MediaType.TEXT_PLAIN.toString();
	/**
	 * Stored as a charset name String, with "UTF-8" as the default.
	 */
	@CharsetValid
	private String charset = StandardCharsets.UTF_8.name();

	public String getPool() {
		return this.pool;
	}

	public Class<? extends Key> getKey() {
		return this.key;
	}

	public long getCapacity() {
		return this.capacity;
	}

	public long getFill() {
		return this.fill;
	}

	public long getDuration() {
		return this.duration;
	}

	public ChronoUnit getTimeUnit() {
		return this.timeUnit;
	}

	public long getBlackDuration() {
		return this.blackDuration;
	}

	public ChronoUnit getBlackTimeUnit() {
		return this.blackTimeUnit;
	}

	public Class<? extends Arithmetic> getArithmetic() {
		return this.arithmetic;
	}

	public RateLimitHolder.Fair getFair() {
		return this.fair;
	}

	public int getCode() {
		return this.code;
	}

	public String getBody() {
		return this.body;
	}

	public String getMediaType() {
		return this.mediaType;
	}

	public String getCharset() {
		return this.charset;
	}

	public void setPool(final String pool) {
		this.pool = pool;
	}

	public void setKey(final Class<? extends Key> key) {
		this.key = key;
	}

	public void setCapacity(final long capacity) {
		this.capacity = capacity;
	}

	public void setFill(final long fill) {
		this.fill = fill;
	}

	public void setDuration(final long duration) {
		this.duration = duration;
	}

	public void setTimeUnit(final ChronoUnit timeUnit) {
		this.timeUnit = timeUnit;
	}

	public void setBlackDuration(final long blackDuration) {
		this.blackDuration = blackDuration;
	}

	public void setBlackTimeUnit(final ChronoUnit blackTimeUnit) {
		this.blackTimeUnit = blackTimeUnit;
	}

	public void setArithmetic(final Class<? extends Arithmetic> arithmetic) {
		this.arithmetic = arithmetic;
	}

	public void setFair(final RateLimitHolder.Fair fair) {
		this.fair = fair;
	}

	public void setCode(final int code) {
		this.code = code;
	}

	public void setBody(final String body) {
		this.body = body;
	}

	public void setMediaType(final String mediaType) {
		this.mediaType = mediaType;
	}

	public void setCharset(final String charset) {
		this.charset = charset;
	}


	/**
	 * Compares the five primitive fields first, then the nine object fields with null-safe checks,
	 * returning false at the first difference; Class and enum values compare by identity through
	 * equals.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof RateLimiterProperties)) return false;
		final RateLimiterProperties other = (RateLimiterProperties) o;
		// Asks the other object whether it accepts this one, so a subclass that overrides canEqual
		// is never equal to a plain instance, and the result stays the same in both directions.
		if (!other.canEqual(this)) return false;
		if (this.getCapacity() != other.getCapacity()) return false;
		if (this.getFill() != other.getFill()) return false;
		if (this.getDuration() != other.getDuration()) return false;
		if (this.getBlackDuration() != other.getBlackDuration()) return false;
		if (this.getCode() != other.getCode()) return false;
		final Object this$pool = this.getPool();
		final Object other$pool = other.getPool();
		if (this$pool == null ? other$pool != null : !this$pool.equals(other$pool)) return false;
		final Object this$key = this.getKey();
		final Object other$key = other.getKey();
		if (this$key == null ? other$key != null : !this$key.equals(other$key)) return false;
		final Object this$timeUnit = this.getTimeUnit();
		final Object other$timeUnit = other.getTimeUnit();
		if (this$timeUnit == null ? other$timeUnit != null : !this$timeUnit.equals(other$timeUnit)) return false;
		final Object this$blackTimeUnit = this.getBlackTimeUnit();
		final Object other$blackTimeUnit = other.getBlackTimeUnit();
		if (this$blackTimeUnit == null ? other$blackTimeUnit != null : !this$blackTimeUnit.equals(other$blackTimeUnit))
			return false;
		final Object this$arithmetic = this.getArithmetic();
		final Object other$arithmetic = other.getArithmetic();
		if (this$arithmetic == null ? other$arithmetic != null : !this$arithmetic.equals(other$arithmetic))
			return false;
		final Object this$fair = this.getFair();
		final Object other$fair = other.getFair();
		if (this$fair == null ? other$fair != null : !this$fair.equals(other$fair)) return false;
		final Object this$body = this.getBody();
		final Object other$body = other.getBody();
		if (this$body == null ? other$body != null : !this$body.equals(other$body)) return false;
		final Object this$mediaType = this.getMediaType();
		final Object other$mediaType = other.getMediaType();
		if (this$mediaType == null ? other$mediaType != null : !this$mediaType.equals(other$mediaType)) return false;
		final Object this$charset = this.getCharset();
		final Object other$charset = other.getCharset();
		if (this$charset == null ? other$charset != null : !this$charset.equals(other$charset)) return false;
		return true;
	}

	/**
	 * Subclasses that add state must override this for equals to stay symmetric.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof RateLimiterProperties;
	}

	@Override
	public int hashCode() {
		// Folds the fields in the same order as equals, multiplying by 59 at each step; a null
		// object field adds 43 instead of its own hash.
		final int PRIME = 59;
		int result = 1;
		final long $capacity = this.getCapacity();
		// Folds a long into an int by XOR-ing its high and low halves. Capacity 30 gives 30. The
		// default fill of -1 gives 0xFFFFFFFF00000000, which casts to 0.
		result = result * PRIME + (int) ($capacity >>> 32 ^ $capacity);
		final long $fill = this.getFill();
		result = result * PRIME + (int) ($fill >>> 32 ^ $fill);
		final long $duration = this.getDuration();
		result = result * PRIME + (int) ($duration >>> 32 ^ $duration);
		final long $blackDuration = this.getBlackDuration();
		result = result * PRIME + (int) ($blackDuration >>> 32 ^ $blackDuration);
		result = result * PRIME + this.getCode();
		final Object $pool = this.getPool();
		result = result * PRIME + ($pool == null ? 43 : $pool.hashCode());
		final Object $key = this.getKey();
		result = result * PRIME + ($key == null ? 43 : $key.hashCode());
		final Object $timeUnit = this.getTimeUnit();
		result = result * PRIME + ($timeUnit == null ? 43 : $timeUnit.hashCode());
		final Object $blackTimeUnit = this.getBlackTimeUnit();
		result = result * PRIME + ($blackTimeUnit == null ? 43 : $blackTimeUnit.hashCode());
		final Object $arithmetic = this.getArithmetic();
		result = result * PRIME + ($arithmetic == null ? 43 : $arithmetic.hashCode());
		final Object $fair = this.getFair();
		result = result * PRIME + ($fair == null ? 43 : $fair.hashCode());
		final Object $body = this.getBody();
		result = result * PRIME + ($body == null ? 43 : $body.hashCode());
		final Object $mediaType = this.getMediaType();
		result = result * PRIME + ($mediaType == null ? 43 : $mediaType.hashCode());
		final Object $charset = this.getCharset();
		result = result * PRIME + ($charset == null ? 43 : $charset.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// getKey and getArithmetic print through Class.toString, so the default key appears as
		// "class " followed by the fully qualified IpKey name.
		return "RateLimiterProperties(pool=" + this.getPool() + ", key=" + this.getKey() + ", capacity=" + this.getCapacity() + ", fill=" + this.getFill() + ", duration=" + this.getDuration() + ", timeUnit=" + this.getTimeUnit() + ", blackDuration=" + this.getBlackDuration() + ", blackTimeUnit=" + this.getBlackTimeUnit() + ", arithmetic=" + this.getArithmetic() + ", fair=" + this.getFair() + ", code=" + this.getCode() + ", body=" + this.getBody() + ", mediaType=" + this.getMediaType() + ", charset=" + this.getCharset() + ")";
	}
}
