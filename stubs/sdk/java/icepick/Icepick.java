// Stand-in for Icepick (frankiesardo/icepick, not served): saves and restores the @State fields
// of an object (and its superclasses) into a Bundle by reflection.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;

public final class Icepick {

	private Icepick() {
	}

	public static void saveInstanceState(Object target, Bundle state) {
		try {
			for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.isAnnotationPresent(State.class)) {
						f.setAccessible(true);
						final Object value = f.get(target);
						final String key = key(f);
						if (value instanceof Parcelable) {
							state.putParcelable(key, (Parcelable) value);
						} else if (value == null || value instanceof Serializable) {
							state.putSerializable(key, (Serializable) value);
						} else {
							throw new IllegalArgumentException("cannot save " + key);
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Does nothing when state is null (first creation). */
	@SuppressWarnings("deprecation")
	public static void restoreInstanceState(Object target, Bundle state) {
		if (state == null) {
			return;
		}
		try {
			for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.isAnnotationPresent(State.class) && state.containsKey(key(f))) {
						f.setAccessible(true);
						f.set(target, state.get(key(f)));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static String key(Field f) {
		return "icepick." + f.getDeclaringClass().getName() + "." + f.getName();
	}
}
