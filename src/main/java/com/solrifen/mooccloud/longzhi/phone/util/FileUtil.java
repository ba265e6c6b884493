/*
 * Maps an image URL to a file under mooccloud/img on external storage, named by the URL's hash in
 * hex, and checks whether it exists.
 */
package com.solrifen.mooccloud.longzhi.phone.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
	/**
	 * 图片在本地的保存位置，由其地址决定。
	 */
	public static File getImgFile(String url) {
		// A negative hash still gives eight hex digits, e.g. -1 becomes ffffffff; a null url
		// throws from hashCode.
		return new File(Environment.getExternalStorageDirectory(), "mooccloud/img/" + Integer.toHexString(url.hashCode()));
	}

	public static boolean isImgExist(String url) {
		return getImgFile(url).exists();
	}
}
