/*
 * Keeps one cookie string in the default shared preferences. setCook merges the stored cookies
 * with those set by an HTTP response and saves them as a name=value list joined by "; ". getCook
 * returns that string, or an empty string before any save.
 */
package com.solrifen.mooccloud.longzhi.phone.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lidroid.xutils.http.ResponseInfo;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 保存服务器设置的会话 cookie，并在之后的请求中带回。
 */
public class CookUtil {
	private static final String COOKIE = "cookie";

	public static String getCook(ZhituApplication app) {
		return PreferenceManager.getDefaultSharedPreferences(app).getString(COOKIE, "");
	}

	public static void setCook(ResponseInfo<String> responseInfo, ZhituApplication app) {
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		// Stored cookies go in first and keep their order, and a response cookie with the same
		// name overwrites the value in place. For example, stored "a=1; b=2" plus Set-Cookie "b=3;
		// Path=/" gives "a=1; b=3".
		put(cookies, getCook(app));
		for (String setCookie : responseInfo.getHeaders("Set-Cookie")) {
			// 只取 name=value，属性（Path、Expires 等）不带回
			put(cookies, setCookie.split(";")[0]);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : cookies.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString(COOKIE, sb.toString()).commit();
	}

	private static void put(Map<String, String> cookies, String header) {
		for (String pair : header.split(";")) {
			int eq = pair.indexOf('=');
			// Pieces without '=', or with '=' as the first character, are skipped. A value
			// containing '=' keeps everything after the first one.
			if (eq > 0) {
				cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}
}
