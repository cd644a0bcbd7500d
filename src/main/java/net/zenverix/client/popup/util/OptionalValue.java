package net.zenverix.client.popup.util;

import java.util.NoSuchElementException;

import net.zenverix.client.login.TextLookup;
import net.zenverix.client.popup.ColorScheme;

/**
 * Minimal holder for a value that may be absent.
 */
public final class OptionalValue<T> {

	/**
	 * @return Whether this optional value is present
	 */
	public boolean isPresent()
	{
		return value != null;
	}

	@Override
	public String toString() {
		return (value != null) ? (ColorScheme.unscramble("") + value + TextLookup.decode("")) : ColorScheme.unscramble("");
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@SuppressWarnings("unchecked")
	public static <T> OptionalValue<T> empty() {
		return (OptionalValue<T>) EMPTY;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof OptionalValue))
			return false;

		OptionalValue<?> other = (OptionalValue<?>) obj;
		return (value == null && other.value == null) ||
				(value != null && value.equals(other.value));
	}

	public static <T> OptionalValue<T> of(T t) {
		return new OptionalValue<T>(t);
	}

	private final T value;

	private final static OptionalValue<?> EMPTY = new OptionalValue<>();

	/**
	 * @return The value of this optional value
	 */
	public T get()
	{
		if (value == null)
		{
			throw new NoSuchElementException(TextLookup.decode(""));
		}
		return value;
	}

	public T orElse(T other) {
		return value != null ? value : other;
	}

	/**
	 * Returns an instance of this class describing the value provided
	 * @param value
	 * @return
	 */
	public static <T> OptionalValue<T> ofNullable(T value) {
		return value == null ? empty() : of(value);
	}

	private OptionalValue() {
		this.value = null;
	}

	private OptionalValue(T value) {
		if (value == null)
			throw new IllegalArgumentException(ColorScheme.unscramble(""));
		this.value = value;
	}
}
