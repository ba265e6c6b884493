/*
 * Screen that shows one course's name and cover, taken from the launching intent, with a button
 * that leads to the home screen. If the stored login marker says nobody is logged in, the button
 * first opens the launcher screen for login and waits for its result. Only result code 27 then
 * continues to the home screen.
 */
package com.solrifen.mooccloud.longzhi.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.mooccloud.longzhi.phone.Constants;
import com.solrifen.mooccloud.longzhi.phone.MyPreference;
import com.solrifen.mooccloud.longzhi.phone.NewLaucherActivity;
import com.solrifen.mooccloud.longzhi.phone.R;

/**
 * 课程信息：打开时给出的课程的名称与封面；我的课程按钮没有登录时先登录（返回 27），再进入主页。
 */
public class CourseInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_info);
		((TextView) findViewById(R.id.course_name)).setText(getIntent().getStringExtra("courseName"));
		String coverUrl = getIntent().getStringExtra("coverUrl");
		// Without a coverUrl extra, the image view keeps its layout default and no load starts.
		if (coverUrl != null) {
			ImageView cover = (ImageView) findViewById(R.id.course_img);
			cover.setBackgroundResource(R.drawable.course_suf);
			// A relative cover path is prefixed with the server base, the same rule the image
			// downloads use.
			ImageLoader.getInstance().displayImage(coverUrl.contains("http") ? coverUrl : Constants.Http_HaoDaXue + coverUrl, cover);
		}
		findViewById(R.id.my_course_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("-1".equals(MyPreference.getLoginGoon(PreferenceManager.getDefaultSharedPreferences(CourseInfoActivity.this)))) {
					Intent intent = new Intent(CourseInfoActivity.this, NewLaucherActivity.class);
					intent.putExtra("coursedetails", "1");
					// The coursedetails extra goes to the launcher screen. On return only the
					// result code is checked, not request code 0.
					startActivityForResult(intent, 0);
				} else {
					startActivity(new Intent(CourseInfoActivity.this, HomeActivity.class));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 27) {
			startActivity(new Intent(this, HomeActivity.class));
		}
	}
}
