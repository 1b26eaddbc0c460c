/*
 * Turns JSON text from the service into plain Java collections with the org.json parser. getMap
 * handles one object and getList handles an array of objects, and both share toMap to copy an
 * object's top-level keys. Callers such as the borrowed-books screen read a nested array as a
 * value, turn it back into text with String.valueOf, and pass that text to getList. Malformed
 * input surfaces as an unchecked IllegalArgumentException rather than a checked JSONException.
 */
package cn.com.velsavo.gintf.api.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 把接口返回的JSON串转换为Map或List。嵌套的对象和数组保持为JSONObject/JSONArray，
 * String.valueOf后仍是JSON串，可再次转换；JSON的null转为null。
 */
public class JsonToListUtils {

	public static Map<String, Object> getMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			// The checked JSONException is wrapped so that callers need no catch of their own; it
			// propagates to their thread unless they catch it.
			throw new IllegalArgumentException(e);
		}
	}

	public static List<Map<String, Object>> getList(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws when an element is not an object, for example a bare number
				// in the array, so the whole call fails rather than skipping that element.
				list.add(toMap(array.getJSONObject(i)));
			}
			return list;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.get(key);
			// JSONObject.NULL is a sentinel object, compared here by identity, so {"a":null}
			// yields a map entry a -> null instead of the sentinel; nested objects and arrays are
			// kept unconverted.
			map.put(key, value == JSONObject.NULL ? null : value);
		}
		return map;
	}
}
