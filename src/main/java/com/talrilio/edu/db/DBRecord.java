/*
 * Base for records that hold extra fields as a JSON object string; its instance helpers delegate
 * to RecordUtils, and its own static Gson is used only by toJson to serialize maps.
 */
package com.talrilio.edu.db;

import com.google.gson.Gson;

import java.util.Map;

public class DBRecord {
	protected static Gson gson = new Gson();

	protected Map<String, Object> getOtherInfoContentMap(String otherInfo) {
		return RecordUtils.getOtherInfoContentMap(otherInfo);
	}

	public Object getValue(String key, String otherInfo) {
		return RecordUtils.getValue(key, otherInfo);
	}

	/**
	 * Returns a new JSON string; the caller must keep it, since the passed string itself is not
	 * changed.
	 */
	public String putValue(String key, Object value, String otherInfo) {
		return RecordUtils.putValue(key, value, otherInfo);
	}

	protected String putValues(Map<String, Object> map, String otherInfo) {
		return RecordUtils.putValues(map, otherInfo);
	}

	protected static String toJson(Map<String, Object> otherInfoContentMap) {
		return gson.toJson(otherInfoContentMap);
	}
}
