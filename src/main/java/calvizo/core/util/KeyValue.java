/*
 * Immutable pair of a key and a value; either may be null.
 */
package calvizo.core.util;

/**
 * キーと値の組
 */
public class KeyValue<K, V> {

	private final K mKey;
	private final V mValue;

	public KeyValue(final K key, final V value) {
		mKey = key;
		mValue = value;
	}

	public K getKey() {
		return mKey;
	}

	public V getValue() {
		return mValue;
	}
}
