/*
 * Stand-in for the analytics SDK (an outside statistics service, not rebuilt): it only logs the
 * calls the app makes, so the screens run without it.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void setAppKey(String appKey) {
		Log.d(TAG, "setAppKey");
	}

	public static void setDebugOn(boolean debugOn) {
		Log.d(TAG, "setDebugOn " + debugOn);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
