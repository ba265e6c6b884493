/*
 * Sets a view's layout width by changing its current LayoutParams and setting them back, which
 * requests a new layout.
 */
package com.solrifen.mooccloud.longzhi.phone.util;

import android.view.View;
import android.view.ViewGroup;

public class ScreenUtil {
	public static void setViewParamsWidth(View view, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		view.setLayoutParams(lp);
	}
}
