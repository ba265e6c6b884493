/*
 * Home screen with a menu frame and a content frame. The content starts as the user's course list,
 * and switchContent swaps it out. The title views and buttons are public fields. The scan button
 * asks an external barcode scanner for a result under request code 1. A successful scan opens the
 * Sign screen with the scanned text as postUrl.
 */
package com.solrifen.mooccloud.longzhi.phone.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.ui.home.MyCourseFragment;

/**
 * 主页：左边是菜单，右边是菜单选中的内容，开始时为我的课程。扫一扫用扫码应用扫出签到地址，再签到。
 */
public class HomeActivity extends FragmentActivity {
	public TextView title;
	public RelativeLayout titleLayout;
	public RelativeLayout titleLayout2;
	public ImageView titleImageView;
	public Button smBtn;
	public Button searchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		ZhituApplication app = (ZhituApplication) getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		title = (TextView) findViewById(R.id.title);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleLayout2 = (RelativeLayout) findViewById(R.id.title_layout2);
		titleImageView = (ImageView) findViewById(R.id.title_img);
		smBtn = (Button) findViewById(R.id.sm_btn);
		searchBtn = (Button) findViewById(R.id.search_btn);
		smBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Uses the ZXing scan intent action. If no installed app handles it, a toast
					// is shown instead of the activity failing to start.
					startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 1);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(HomeActivity.this, "没有找到扫码应用，请先安装", Toast.LENGTH_SHORT).show();
				}
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, SearchStartActivity.class));
			}
		});

		// Both frames are filled in one transaction. The menu fragment receives the application,
		// this activity and the preferences.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, MenuFragment.getInstance(app, this, prefs))
				.replace(R.id.content_frame, new MyCourseFragment()).commit();
		// Adds this screen to the application's activity list.
		app.addActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only after RESULT_OK; the scanner returns its text under SCAN_RESULT.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			startActivity(new Intent(this, Sign.class).putExtra("postUrl", data.getStringExtra("SCAN_RESULT")));
		}
	}

	public void switchContent(Fragment fragment) {
		// The previous content fragment is replaced without being added to the back stack, so Back
		// does not return to it.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
}
