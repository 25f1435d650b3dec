/*
 * Resolves every token-bucket setting for one handler method once. Each value comes from the
 * method's BucketLimiter annotation, then from the declaring class's, then from
 * BucketLimitProperties, and the results are kept in final fields that the bucket arithmetic
 * reads. getInstance reads both annotations and builds a holder only if one of them exists. The
 * constructor passes each attribute through the inherited resolution overloads, or through the
 * Fair overload here. Charset and media type are parsed during construction. equals, hashCode and
 * toString cover every field and use the resolved fill.
 */
package io.gitee.jtree.starter.ratelimiter.domain.holder.impl;

import io.gitee.jtree.starter.ratelimiter.annotation.impl.BucketLimiter;
import io.gitee.jtree.starter.ratelimiter.config.properties.BucketLimitProperties;
import io.gitee.jtree.starter.ratelimiter.domain.arithmetic.Arithmetic;
import io.gitee.jtree.starter.ratelimiter.domain.holder.Holder;
import io.gitee.jtree.starter.ratelimiter.domain.key.Key;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.time.temporal.ChronoUnit;

import org.springframework.http.MediaType;
import org.springframework.web.method.HandlerMethod;

public class BucketLimitHolder extends Holder {
	/**
	 * Prefix of the arithmetic's state key, built as pool + ":" + the Key's value.
	 */
	private final String pool;
	private final Key key;
	/**
	 * Maximum tokens in a bucket, and the amount a new bucket starts with.
	 */
	private final long capacity;
	/**
	 * Tokens spent by each admitted request; a request fails when fewer than this remain.
	 */
	private final long loopholes;
	/**
	 * Raw resolved fill, which may be zero or negative; always read through getFill.
	 */
	private final long fill;
	/**
	 * Length of the refill period, counted in timeUnit.
	 */
	private final long duration;
	private final Arithmetic arithmetic;
	private final ChronoUnit timeUnit;
	/**
	 * Blackout length, in timeUnit, after a failed acquire. A value of zero or less disables it,
	 * because the bucket starts a blackout only when this is above zero.
	 */
	private final long blackDuration;
	/**
	 * Lock fairness for a newly created bucket.
	 */
	private final Fair fair;
	private final int code;
	private final String body;
	private final Charset charset;
	private final MediaType mediaType;

	/**
	 * An absent annotation is replaced by the value each get overload treats as "not declared": ""
	 * for strings, -1 for numbers, null for classes and Fair, and FOREVER for units.
	 */
	private BucketLimitHolder(final BucketLimitProperties bucketLimitProperties,
							  final BucketLimiter methodRate, final BucketLimiter classRate) {
		// 首先使用方法上声明的,如果方法上没有使用类上声明的,如果类上没有声明,使用默认声明
		this.pool = this.get(
			methodRate == null ? "" : methodRate.pool(),
			classRate == null ? "" : classRate.pool(),
			bucketLimitProperties.getPool());
		// Null for an absent annotation and the Key.class marker both fall through to the next
		// level.
		this.key = this.getKey(
			methodRate == null ? null : methodRate.key(),
			classRate == null ? null : classRate.key(),
			bucketLimitProperties.getKey());
		// An annotation value of zero or less falls through, so capacity 0 on the method uses the
		// class value or the config value.
		this.capacity = this.get(
			methodRate == null ? -1 : methodRate.capacity(),
			classRate == null ? -1 : classRate.capacity(),
			bucketLimitProperties.getCapacity());
		this.loopholes = this.get(
			methodRate == null ? -1 : methodRate.loopholes(),
			classRate == null ? -1 : classRate.loopholes(),
			bucketLimitProperties.getLoopholes());
		// The result may stay zero or negative when only the config supplies it. getFill resolves
		// that case to capacity.
		this.fill = this.get(
			methodRate == null ? -1 : methodRate.fill(),
			classRate == null ? -1 : classRate.fill(),
			bucketLimitProperties.getFill());
		// Combined with timeUnit this gives the refill period; for example, duration 10 with
		// SECONDS means 10 s.
		this.duration = this.get(
			methodRate == null ? -1 : methodRate.duration(),
			classRate == null ? -1 : classRate.duration(),
			bucketLimitProperties.getDuration());
		this.arithmetic = this.getArithmetic(
			methodRate == null ? null : methodRate.arithmetic(),
			classRate == null ? null : classRate.arithmetic(),
			bucketLimitProperties.getArithmetic());
		// FOREVER stands for an absent annotation, and an annotation that declares FOREVER falls
		// through as well.
		this.timeUnit = this.get(
			methodRate == null ? ChronoUnit.FOREVER : methodRate.timeUnit(),
			classRate == null ? ChronoUnit.FOREVER : classRate.timeUnit(),
			bucketLimitProperties.getTimeUnit());
		// A config value of -1 passes through unchanged, and the bucket then never starts a
		// blackout.
		this.blackDuration = this.get(
			methodRate == null ? -1 : methodRate.blackDuration(),
			classRate == null ? -1 : classRate.blackDuration(),
			bucketLimitProperties.getBlackDuration());
		// Resolved by this class's own Fair overload rather than an inherited one.
		this.fair = this.get(
			methodRate == null ? null : methodRate.fair(),
			classRate == null ? null : classRate.fair(),
			bucketLimitProperties.getFair());
		// For example, a method code of 0 and a class code of 429 give 429.
		this.code = this.get(
			methodRate == null ? -1 : methodRate.code(),
			classRate == null ? -1 : classRate.code(),
			bucketLimitProperties.getCode());
		// A blank annotation body falls through, so a method cannot declare an empty body over a
		// non-empty config body.
		this.body = this.get(
			methodRate == null ? "" : methodRate.body(),
			classRate == null ? "" : classRate.body(),
			bucketLimitProperties.getBody());
		// The winning name is resolved here. An unknown or illegal charset name makes
		// Charset.forName throw, so the holder is never built.
		this.charset = Charset.forName(this.get(
			methodRate == null ? "" : methodRate.charset(),
			classRate == null ? "" : classRate.charset(),
			bucketLimitProperties.getCharset()));
		// parseMediaType throws on a malformed string, so a bad value from any level fails
		// construction.
		this.mediaType = MediaType.parseMediaType(this.get(
			methodRate == null ? "" : methodRate.mediaType(),
			classRate == null ? "" : classRate.mediaType(),
			bucketLimitProperties.getMediaType()));
	}

	/**
	 * Both null and DEFAULT count as not declared. The config value is returned even if it were DEFAULT,
	 * so that case is left to validation of the properties.
	 */
	private Fair get(final Fair method, final Fair clazz, final Fair config) {
		if (method != null && method != Fair.DEFAULT) {
			return method;
		} else if (clazz != null && clazz != Fair.DEFAULT) {
			return clazz;
		}
		return config;
	}

	/**
	 * Builds a new holder on every call. It reads only annotations declared directly on the method
	 * and on its declaring class, so annotations on superclasses or overridden methods are
	 * ignored.
	 */
	public static BucketLimitHolder getInstance(final BucketLimitProperties bucketLimitProperties,
												final HandlerMethod handler) {
		final Method method = handler.getMethod();
		final BucketLimiter methodRate = method.getDeclaredAnnotation(BucketLimiter.class);
		final BucketLimiter classRate = method.getDeclaringClass()
			.getDeclaredAnnotation(BucketLimiter.class);
		// Null means the handler carries no bucket limit at either level.
		if (methodRate == null && classRate == null) return null;
		return new BucketLimitHolder(bucketLimitProperties, methodRate, classRate);
	}

	/**
	 * Fill values of zero or less mean a full refill. For example, capacity 30 with fill -1
	 * returns 30.
	 */
	public long getFill() {
		return this.fill > 0 ? this.fill : this.capacity;
	}

	@Override
	public String getPool() {
		return this.pool;
	}

	@Override
	public Key getKey() {
		return this.key;
	}

	public long getCapacity() {
		return this.capacity;
	}

	/**
	 * The cost of each acquire, subtracted from tokens under the bucket lock.
	 */
	public long getLoopholes() {
		return this.loopholes;
	}

	public long getDuration() {
		return this.duration;
	}

	@Override
	public Arithmetic getArithmetic() {
		return this.arithmetic;
	}

	/**
	 * The unit for both duration and blackDuration.
	 */
	public ChronoUnit getTimeUnit() {
		return this.timeUnit;
	}

	public long getBlackDuration() {
		return this.blackDuration;
	}

	public Fair getFair() {
		return this.fair;
	}

	@Override
	public int getCode() {
		return this.code;
	}

	@Override
	public String getBody() {
		return this.body;
	}

	@Override
	public Charset getCharset() {
		return this.charset;
	}

	@Override
	public MediaType getMediaType() {
		return this.mediaType;
	}


	/**
	 * Two holders are equal when every resolved setting matches, with Key and Arithmetic compared
	 * by their own equals.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof BucketLimitHolder)) return false;
		final BucketLimitHolder other = (BucketLimitHolder) o;
		// canEqual lets a subclass that overrides it refuse equality, which keeps equals
		// symmetric.
		if (!other.canEqual(this)) return false;
		if (this.getCapacity() != other.getCapacity()) return false;
		if (this.getLoopholes() != other.getLoopholes()) return false;
		// This compares the resolved fill, so fill -1 with capacity 30 equals fill 30 with
		// capacity 30. hashCode uses the same getter to stay consistent.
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
		final Object this$arithmetic = this.getArithmetic();
		final Object other$arithmetic = other.getArithmetic();
		if (this$arithmetic == null ? other$arithmetic != null : !this$arithmetic.equals(other$arithmetic))
			return false;
		final Object this$timeUnit = this.getTimeUnit();
		final Object other$timeUnit = other.getTimeUnit();
		if (this$timeUnit == null ? other$timeUnit != null : !this$timeUnit.equals(other$timeUnit)) return false;
		final Object this$fair = this.getFair();
		final Object other$fair = other.getFair();
		if (this$fair == null ? other$fair != null : !this$fair.equals(other$fair)) return false;
		final Object this$body = this.getBody();
		final Object other$body = other.getBody();
		if (this$body == null ? other$body != null : !this$body.equals(other$body)) return false;
		final Object this$charset = this.getCharset();
		final Object other$charset = other.getCharset();
		if (this$charset == null ? other$charset != null : !this$charset.equals(other$charset)) return false;
		final Object this$mediaType = this.getMediaType();
		final Object other$mediaType = other.getMediaType();
		if (this$mediaType == null ? other$mediaType != null : !this$mediaType.equals(other$mediaType)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof BucketLimitHolder;
	}

	@Override
	public int hashCode() {
		// Each long is folded to an int as its high 32 bits XOR its low bits, and a null object
		// field adds 43. For example, the capacity step alone turns 1 into 1*59+30 = 89 for
		// capacity 30.
		final int PRIME = 59;
		int result = 1;
		final long $capacity = this.getCapacity();
		result = result * PRIME + (int) ($capacity >>> 32 ^ $capacity);
		final long $loopholes = this.getLoopholes();
		result = result * PRIME + (int) ($loopholes >>> 32 ^ $loopholes);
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
		final Object $arithmetic = this.getArithmetic();
		result = result * PRIME + ($arithmetic == null ? 43 : $arithmetic.hashCode());
		final Object $timeUnit = this.getTimeUnit();
		result = result * PRIME + ($timeUnit == null ? 43 : $timeUnit.hashCode());
		final Object $fair = this.getFair();
		result = result * PRIME + ($fair == null ? 43 : $fair.hashCode());
		final Object $body = this.getBody();
		result = result * PRIME + ($body == null ? 43 : $body.hashCode());
		final Object $charset = this.getCharset();
		result = result * PRIME + ($charset == null ? 43 : $charset.hashCode());
		final Object $mediaType = this.getMediaType();
		result = result * PRIME + ($mediaType == null ? 43 : $mediaType.hashCode());
		return result;
	}

	/**
	 * Prints the resolved fill from getFill, not the raw field.
	 */
	@Override
	public String toString() {
		return "BucketLimitHolder(pool=" + this.getPool() + ", key=" + this.getKey() + ", capacity=" + this.getCapacity() + ", loopholes=" + this.getLoopholes() + ", fill=" + this.getFill() + ", duration=" + this.getDuration() + ", arithmetic=" + this.getArithmetic() + ", timeUnit=" + this.getTimeUnit() + ", blackDuration=" + this.getBlackDuration() + ", fair=" + this.getFair() + ", code=" + this.getCode() + ", body=" + this.getBody() + ", charset=" + this.getCharset() + ", mediaType=" + this.getMediaType() + ")";
	}

	/**
	 * DEFAULT marks "not declared" on an annotation and never wins over a class or config value.
	 */
	public enum Fair {
		DEFAULT(0),
		/**
		 * Only TRUE makes a new bucket's ReentrantLock fair. FALSE, and a DEFAULT that reaches the
		 * holder from config, both give an unfair lock.
		 */
		TRUE(1),
		FALSE(-1),
		;
		final int value;

		Fair(final int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
}
