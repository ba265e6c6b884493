/*
 * Saves and reads one logged-in user's details in a SharedPreferences instance that the caller
 * passes in, each value under a fixed key. Writes use commit, so they are finished when the method
 * returns. The goon value marks whether someone is logged in. Reads of it default to "-1" when it
 * is absent, and the course info screen treats "-1" as logged out.
 */
package com.solrifen.mooccloud.longzhi.phone;

import android.content.SharedPreferences;

/**
 * 登录信息的保存与读取。goon 为 "-1" 表示没有用户登录。
 */
public class MyPreference {
	private static final String LOGIN_TYPE = "login_type"; // 0 邮箱，1 统一登录，2 学号
	private static final String LOGIN_NO = "login_no";
	private static final String LOGIN_PWD = "login_pwd";
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_HEAD = "user_head";
	private static final String IN_SCHOOL = "in_school";
	private static final String GOON = "goon";
	private static final String SCHOOL_NAME = "school_name";
	private static final String SCHOOL_URL = "school_url";
	private static final String SCHOOL_ID = "school_id";
	private static final String SPOC = "spoc";

	/**
	 * Every login field is put into one editor and committed together in a single write.
	 */
	public static void setLoginInfos(SharedPreferences prefs, int type, String loginNo, String password,
			long userId, String userName, String headImg, long inSchool, String goon,
			String schoolName, String schoolUrl, int spoc, String schoolId) {
		prefs.edit().putInt(LOGIN_TYPE, type).putString(LOGIN_NO, loginNo).putString(LOGIN_PWD, password)
				.putLong(USER_ID, userId).putString(USER_NAME, userName).putString(USER_HEAD, headImg)
				.putLong(IN_SCHOOL, inSchool).putString(GOON, goon).putString(SCHOOL_NAME, schoolName)
				.putString(SCHOOL_URL, schoolUrl).putInt(SPOC, spoc).putString(SCHOOL_ID, schoolId).commit();
	}

	/**
	 * Only goon changes here. The user id, name, school and password stay stored, so the getters
	 * keep returning them after logout.
	 */
	public static void setLogout(SharedPreferences prefs) {
		prefs.edit().putString(GOON, "-1").commit();
	}

	/**
	 * Drops just the saved password. After this, getEmailPwd returns an empty string while the
	 * login number stays.
	 */
	public static void setKeyout(SharedPreferences prefs) {
		prefs.edit().remove(LOGIN_PWD).commit();
	}

	public static String getLoginGoon(SharedPreferences prefs) {
		return prefs.getString(GOON, "-1");
	}

	public static int getLoginType(SharedPreferences prefs) {
		return prefs.getInt(LOGIN_TYPE, 0);
	}

	/**
	 * -1 means that no user id has been saved yet.
	 */
	public static long getLoginUserId(SharedPreferences prefs) {
		return prefs.getLong(USER_ID, -1);
	}

	public static String getLoginEmail(SharedPreferences prefs) {
		return prefs.getString(LOGIN_NO, "");
	}

	public static String getEmailPwd(SharedPreferences prefs) {
		return prefs.getString(LOGIN_PWD, "");
	}

	public static String getSchoolName(SharedPreferences prefs) {
		return prefs.getString(SCHOOL_NAME, "");
	}

	public static String getSchoolUrl(SharedPreferences prefs) {
		return prefs.getString(SCHOOL_URL, "");
	}

	public static String getSchoolId(SharedPreferences prefs) {
		return prefs.getString(SCHOOL_ID, "");
	}

	public static String getLoginUserName(SharedPreferences prefs) {
		return prefs.getString(USER_NAME, "");
	}

	public static String getLoginUserHeadImg(SharedPreferences prefs) {
		return prefs.getString(USER_HEAD, "");
	}

	public static int getLoginSpoc(SharedPreferences prefs) {
		return prefs.getInt(SPOC, 0);
	}
}
