package jp.co.solnevan.mtl.collections;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe checks on lists and arrays.
 */
public class ListUtils {

	/** True for null or an empty collection. */
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/** True when index is a valid position of the list (a null list has none). */
	public static boolean isExist(List<?> list, int index) {
		return list != null && 0 <= index && index < list.size();
	}

	/** True when index is a valid position of the array (a null array has none). */
	public static <T> boolean isExist(T[] array, int index) {
		return array != null && 0 <= index && index < array.length;
	}

	public static boolean isExist(int[] array, int index) {
		return array != null && 0 <= index && index < array.length;
	}

	/** Moves the element at from to position to; the elements between shift by one. */
	public static <T> void moveElemTo(List<T> list, int from, int to) {
		list.add(to, list.remove(from));
	}
}
