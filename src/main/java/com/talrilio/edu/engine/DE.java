/*
 * Keeps login strings in the shared preferences file named global and caches the user id in a
 * static field. setGlobalVar commits each write synchronously, and the variants taking a def
 * string put it in front of the key.
 */
package com.talrilio.edu.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talrilio.edu.utils.StrUtils;
import com.talrilio.frame.base.BaseApplication;

public class DE {
	private static String userID;

	/**
	 * The cached field wins; only when it is blank is the stored userId key read, as after a
	 * process restart resets the static field.
	 */
	public static String getUserId() {
		if (!StrUtils.isBlank(userID))
			return userID;
		return getGlobalVar("userId");
	}
	public static boolean isLogin() {
		// Login needs all three values non-blank: C2_ACCESS_TOKEN, the user id and SSO_TOKEN.
		return !StrUtils.isBlank(DE.getGlobalVar("C2_ACCESS_TOKEN")) && !StrUtils.isBlank(DE.getUserId())
				&& !StrUtils.isBlank(DE.getGlobalVar("SSO_TOKEN"));
	}

	public static void setUserId(String userId) {
		userID = userId;
		setGlobalVar("userId", userId);
		if (StrUtils.isBlank(userId))
			DE.setUserPassword("");
	}

	public static String getUserPassword() {
		return getGlobalVar("userPassword");
	}

	public static void setUserPassword(String pass) {
		setGlobalVar("userPassword", pass);
	}

	public static String getGlobalVar(String key) {
		SharedPreferences sp = BaseApplication.getInstance()
				.getSharedPreferences("global", 0);
		return sp.getString(key,null);
	}

	/**
	 * The second argument is a key prefix, not a default: key token with def u1 reads u1token, and
	 * a missing entry still returns null.
	 */
	public static String getGlobalVar(String key,String def) {
		SharedPreferences sp = BaseApplication.getInstance()
				.getSharedPreferences("global", 0);
		return sp.getString(def+key,null);
	}

	public static void setGlobalVar(String key, String value) {
		SharedPreferences sp = BaseApplication.getInstance()
				.getSharedPreferences("global", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setGlobalVar(String key, String value,String def) {
		SharedPreferences sp = BaseApplication.getInstance()
				.getSharedPreferences("global", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(def+key, value);
		editor.commit();
	}

	/**
	 * Clears every key in global but leaves the static userID, so getUserId keeps returning it
	 * until setUserId is called.
	 */
	public static void clearAll() {
		SharedPreferences sp = BaseApplication.getInstance()
				.getSharedPreferences("global", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
