/*
 * Wraps one private preferences file named dongdongshoucourier for storing and reading strings by
 * key.
 */
package com.example.dongdongshoucourier.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的账号、密码、推送 clientId
 */
public class SharedPreferencesUtil {
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences("dongdongshoucourier", Context.MODE_PRIVATE);
	}

	public void saveString(String key, String value) {
		// commit writes synchronously on the calling thread.
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		// defValue is returned when the key has never been saved.
		return sp.getString(key, defValue);
	}
}
