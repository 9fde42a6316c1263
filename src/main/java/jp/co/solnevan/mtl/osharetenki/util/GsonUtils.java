package jp.co.solnevan.mtl.osharetenki.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson helpers.
 */
public class GsonUtils {

	/** Reads a JSON array into a list of objects of class c. */
	public static <T> ArrayList<T> objectsFromJson(String json, Class<T> c) {
		return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, c).getType());
	}
}
