/*
 * Checks connectivity through the system ConnectivityManager. It returns true only when an active
 * network exists and reports connected, and false when there is no active network.
 */
package com.solrifen.mooccloud.longzhi.phone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtil {
	/**
	 * 是否有可用的网络
	 */
	public static boolean isNetworkAvilable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
