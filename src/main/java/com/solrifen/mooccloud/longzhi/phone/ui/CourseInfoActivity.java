package com.solrifen.mooccloud.longzhi.phone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.mooccloud.longzhi.phone.Constants;
import com.solrifen.mooccloud.longzhi.phone.R;

/**
 * 课程信息：打开时给出的课程的名称与封面。
 */
public class CourseInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_info);
		((TextView) findViewById(R.id.course_name)).setText(getIntent().getStringExtra("courseName"));
		String coverUrl = getIntent().getStringExtra("coverUrl");
		if (coverUrl != null) {
			ImageView cover = (ImageView) findViewById(R.id.course_img);
			cover.setBackgroundResource(R.drawable.course_suf);
			ImageLoader.getInstance().displayImage(coverUrl.contains("http") ? coverUrl : Constants.Http_HaoDaXue + coverUrl, cover);
		}
	}
}
