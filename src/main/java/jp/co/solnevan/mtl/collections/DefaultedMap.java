package jp.co.solnevan.mtl.collections;

import java.util.HashMap;

/**
 * A HashMap whose get() returns a fixed default value for a key it does not contain.
 * containsKey() still tells whether the key was put.
 */
public class DefaultedMap<K, V> extends HashMap<K, V> {

	private final V mDefaultValue;

	public DefaultedMap(V defaultValue) {
		mDefaultValue = defaultValue;
	}

	@Override
	public V get(Object key) {
		return containsKey(key) ? super.get(key) : mDefaultValue;
	}
}
