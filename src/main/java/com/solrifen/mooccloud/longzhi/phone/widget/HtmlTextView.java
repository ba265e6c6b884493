/*
 * TextView whose setHtmlText parses an HTML string with Html.fromHtml and shows the styled result,
 * showing null as empty text.
 */
package com.solrifen.mooccloud.longzhi.phone.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示 HTML 内容的 TextView。
 */
public class HtmlTextView extends TextView {
	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHtmlText(String html) {
		setText(Html.fromHtml(html == null ? "" : html));
	}
}
