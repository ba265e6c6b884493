/*
 * Base screen for studying one lecture. It reads the application's current study sequence and
 * shows the name of the lecture at or after the sequence's point.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.study;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;

/**
 * 学习页面的共同部分：显示学习顺序中的当前小节。
 */
public abstract class LectureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecture);
		// getCurLecture returns null when no lecture follows point, so app.sd must have a lecture
		// ahead of its point before this screen opens.
		ZhituApplication app = (ZhituApplication) getApplication();
		((TextView) findViewById(R.id.lecture_name_txt)).setText(app.sd.getCurLecture().lectureName);
	}
}
