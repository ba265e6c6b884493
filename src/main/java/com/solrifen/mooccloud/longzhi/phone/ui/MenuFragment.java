/*
 * Side menu for HomeActivity: it shows the logged-in user's name and avatar and offers my courses,
 * all courses, settings and logout entries. Widgets are looked up through the host activity in
 * onActivityCreated, so the inflated menu must already sit in the activity's view tree by then. A
 * click on an entry highlights that row, resets the other two, adjusts HomeActivity's title bar
 * widgets and passes a new content fragment to HomeActivity.switchContent. Logout asks for
 * confirmation, wipes the stored login data and cached session lists, then replaces HomeActivity
 * with NewLaucherActivity.
 */
package com.solrifen.mooccloud.longzhi.phone.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.mooccloud.longzhi.phone.Constants;
import com.solrifen.mooccloud.longzhi.phone.MyPreference;
import com.solrifen.mooccloud.longzhi.phone.NewLaucherActivity;
import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.ui.home.MoreCourseFragment;
import com.solrifen.mooccloud.longzhi.phone.ui.home.MyCourseFragment;
import com.solrifen.mooccloud.longzhi.phone.ui.home.SettingFragment;

public class MenuFragment extends Fragment implements View.OnClickListener {
	public HomeActivity menuActivity;
	public RelativeLayout myCourseLay;
	public RelativeLayout moreCourseLay;
	public RelativeLayout setting;
	public RelativeLayout out;
	public ImageView menu_mycourse_img;
	public ImageView menu_morecourse_img;
	public ImageView menu_setting_img;
	public TextView menu_mycourse_name;
	public TextView menu_morecourse_name;
	public TextView menu_setting_name;
	public ImageView menu_out_img;
	public TextView menu_out_name;

	public boolean isSchool = true;

	// 头象
	public ImageView menuHeadImg;
	public TextView menuheadName;

	public SharedPreferences prefs;
	public ZhituApplication app;

	/**
	 * Presets app, activity and prefs on a new instance so they can be used before
	 * onActivityCreated runs; they are plain field assignments, not saved arguments.
	 */
	public static MenuFragment getInstance(ZhituApplication app,
			HomeActivity activity, SharedPreferences prefs) {
		MenuFragment fragment = new MenuFragment();
		fragment.app = app;
		fragment.menuActivity = activity;
		fragment.prefs = prefs;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is only returned here; its children are fetched later through
		// menuActivity.findViewById, which finds them once this view is attached to the activity.
		View v = inflater.inflate(R.layout.home_left_menu, null);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// also set when the system recreates the fragment without getInstance
		menuActivity = (HomeActivity) getActivity();
		app = (ZhituApplication) menuActivity.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(menuActivity);

		myCourseLay = (RelativeLayout) menuActivity
				.findViewById(R.id.menu_mycourse);
		// 更多课程区域
		moreCourseLay = (RelativeLayout) menuActivity
				.findViewById(R.id.menu_morecourse);
		// 设置区域
		setting = (RelativeLayout) menuActivity
				.findViewById(R.id.menu_setting);
		out = (RelativeLayout) menuActivity.findViewById(R.id.menu_out);
		menuHeadImg = (ImageView) menuActivity
				.findViewById(R.id.menu_head_img);
		menuheadName = (TextView) menuActivity
				.findViewById(R.id.menu_head_name);

		// Concatenating with an empty string turns the stored value into a String; a null name is
		// shown as the text null.
		menuheadName.setText(MyPreference.getLoginUserName(prefs) + "");

		menu_mycourse_img = (ImageView) menuActivity
				.findViewById(R.id.menu_mycourse_img);
		menu_morecourse_img = (ImageView) menuActivity
				.findViewById(R.id.menu_morecourse_img);
		menu_setting_img = (ImageView) menuActivity
				.findViewById(R.id.menu_setting_img);

		menu_mycourse_name = (TextView) menuActivity
				.findViewById(R.id.menu_mycourse_name);
		menu_morecourse_name = (TextView) menuActivity
				.findViewById(R.id.menu_morecourse_name);

		menu_setting_name = (TextView) menuActivity
				.findViewById(R.id.menu_setting_name);
		out.setOnClickListener(this);
		myCourseLay.setOnClickListener(this);
		moreCourseLay.setOnClickListener(this);
		setting.setOnClickListener(this);
		// Both title layouts get this fragment as click listener, but onClick has no case for
		// their ids, so their clicks leave newContent null.
		menuActivity.titleLayout2.setOnClickListener(this);
		menuActivity.titleLayout.setOnClickListener(this);
		// Starts non-clickable, matching the state that the my-courses and settings entries set
		// again when chosen.
		menuActivity.titleLayout.setClickable(false);

		// The default avatar drawable covers loading, an empty URI and a failed load; results are
		// cached in memory and on disc.
		DisplayImageOptions headImgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar)
				.showImageForEmptyUri(R.drawable.avatar)
				.showImageOnFail(R.drawable.avatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		// A stored value containing http is used as a full URL; otherwise it is taken as a path on
		// the Http_HaoDaXue host, so "/img/a.png" becomes Http_HaoDaXue + "/img/a.png".
		if (MyPreference.getLoginUserHeadImg(prefs).contains("http")) {
			ImageLoader.getInstance().displayImage(
					MyPreference.getLoginUserHeadImg(prefs), menuHeadImg,
					headImgOptions);
		} else {
			ImageLoader.getInstance().displayImage(
					Constants.Http_HaoDaXue
							+ MyPreference.getLoginUserHeadImg(prefs),
					menuHeadImg, headImgOptions);
		}

	}

	@Override
	public void onClick(View v) {

		// Stays null for logout and for an offline all-courses click, so no fragment switch
		// happens in those cases.
		Fragment newContent = null;
		switch (v.getId()) {
		// Selected-row style is the allcolor background, white text and the _b icon; unselected
		// rows get no background, menu_textcolor and the _a icon. Each case sets all three rows,
		// so the highlight never depends on the previous selection.
		case R.id.menu_mycourse:// 我的课程
			menuActivity.titleLayout2.setVisibility(View.GONE);
			menuActivity.titleImageView.setVisibility(View.GONE);
			menuActivity.titleLayout.setClickable(false);
			menuActivity.title.setText("我的课程");

			// The smBtn title button is shown only for my courses, and searchBtn only for all
			// courses.
			menuActivity.smBtn.setVisibility(View.VISIBLE);
			menuActivity.searchBtn.setVisibility(View.GONE);

			myCourseLay
					.setBackgroundColor(getResources().getColor(R.color.allcolor));
			// Resource id 0 clears the background of the rows that are not selected.
			moreCourseLay.setBackgroundResource(0);
			setting.setBackgroundResource(0);

			menu_mycourse_img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mycourses_left_icon_mycourse_b));
			menu_mycourse_name.setTextColor(getResources().getColor(
					R.color.white));

			menu_morecourse_img.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.mycourses_left_icon_findcourse_a));
			menu_morecourse_name.setTextColor(getResources().getColor(
					R.color.menu_textcolor));

			menu_setting_img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mycourses_left_icon_setting_a));
			menu_setting_name.setTextColor(getResources().getColor(
					R.color.menu_textcolor));

			newContent = new MyCourseFragment();
			break;

		case R.id.menu_morecourse:// 更多课程
			// When offline, only a toast is shown, and the highlight, title and content stay as
			// they were.
			if (app.isNetworkAvalible(menuActivity)) {
				// Unlike the other entries, this branch leaves titleLayout2, titleImageView and
				// titleLayout's clickable state as they were.
				menuActivity.smBtn.setVisibility(View.GONE);
				menuActivity.searchBtn.setVisibility(View.VISIBLE);

				setting.setBackgroundResource(0);
				myCourseLay.setBackgroundResource(0);
				moreCourseLay.setBackgroundColor(getResources().getColor(R.color.allcolor));

				menu_mycourse_img.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.mycourses_left_icon_mycourse_a));
				menu_mycourse_name.setTextColor(getResources().getColor(
						R.color.menu_textcolor));

				menu_morecourse_img.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.mycourses_left_icon_findcourse_b));
				menu_morecourse_name.setTextColor(getResources().getColor(
						R.color.white));

				menu_setting_img.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.mycourses_left_icon_setting_a));
				menu_setting_name.setTextColor(getResources().getColor(
						R.color.menu_textcolor));
				
				menuActivity.title.setText("全部课程");
				newContent = new MoreCourseFragment(1);
			} else {
				Toast.makeText(menuActivity, "请检查网络连接!", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.menu_setting:// 应用设置
			menuActivity.titleLayout2.setVisibility(View.GONE);
			menuActivity.titleImageView.setVisibility(View.GONE);
			menuActivity.titleLayout.setClickable(false);
			menuActivity.title.setText("应用设置");

			menuActivity.searchBtn.setVisibility(View.GONE);
			menuActivity.smBtn.setVisibility(View.GONE);
			setting.setBackgroundColor(getResources().getColor(R.color.allcolor));
			myCourseLay.setBackgroundResource(0);
			moreCourseLay.setBackgroundResource(0);

			menu_mycourse_img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mycourses_left_icon_mycourse_a));
			menu_mycourse_name.setTextColor(getResources().getColor(
					R.color.menu_textcolor));

			menu_morecourse_img.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.mycourses_left_icon_findcourse_a));
			menu_morecourse_name.setTextColor(getResources().getColor(
					R.color.menu_textcolor));

			menu_setting_img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mycourses_left_icon_setting_b));
			menu_setting_name.setTextColor(getResources().getColor(
					R.color.white));

			newContent = new SettingFragment();
			break;

		case R.id.menu_out:
			// Nothing is cleared until the positive button is pressed; the negative button has no
			// listener and just closes the dialog.
			new AlertDialog.Builder(menuActivity)
					.setTitle("确定要退出吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Logout data is cleared on the default preferences of the
									// application context before the in-memory session lists are
									// emptied.
									MyPreference
											.setLogout(PreferenceManager
													.getDefaultSharedPreferences(menuActivity
															.getApplicationContext()));

									// 清空头象数据
									app.headSession.clear();

									// 清空我的课程列表
									if (app.categoryList != null) {
										app.categoryList.clear();
									}

									// 清楚个人信息
									MyPreference.setLogout(prefs);
									MyPreference.setKeyout(prefs);

									// HomeActivity is finished before the launcher is started
									// through this fragment; overridePendingTransition must follow
									// startActivity directly so that the launcher opens with these
									// animations.
									menuActivity.finish();
									Intent intent = new Intent(menuActivity,
											NewLaucherActivity.class);
									startActivity(intent);
									menuActivity
											.overridePendingTransition(
													R.anim.my_course_activity_in,
													R.anim.laucher_activity_left);
								}
							})
					.setNegativeButton("取消", null)
					.create().show();

			break;
		}
		// Switching happens only for entries that produced a fragment.
		if (newContent != null)
			switchFragment(newContent);
	}

	/**
	 * Switch fragment.
	 * 
	 * @param fragment
	 *            the fragment
	 */
	private void switchFragment(Fragment fragment) {
		// After detach getActivity returns null, and a host other than HomeActivity has no
		// switchContent, so the call is skipped in both cases.
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof HomeActivity) {
			HomeActivity fca = (HomeActivity) getActivity();
			fca.switchContent(fragment);
		}
	}

}
