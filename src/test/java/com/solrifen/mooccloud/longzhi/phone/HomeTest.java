/*
 * Checks Home after login: the fragment, title, header name and buttons for each drawer entry, how
 * course rows describe time and status, that recreation keeps the user, and that logout confirms
 * before clearing the stored login. Home is opened from the launcher's queued start, and its
 * course requests are answered one at a time with runNextService, so a list fills only after that
 * call.
 */
package com.solrifen.mooccloud.longzhi.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.mooccloud.longzhi.phone.entity.Category;
import com.solrifen.mooccloud.longzhi.phone.ui.HomeActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.SearchStartActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.home.MoreCourseFragment;
import com.solrifen.mooccloud.longzhi.phone.ui.home.MyCourseFragment;
import com.solrifen.mooccloud.longzhi.phone.ui.home.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	/** Logs in through the launcher and opens Home as the launcher asks. */
	private HomeActivity home() {
		logIn();
		return next(HomeActivity.class);
	}

	private ListView courseList(HomeActivity home) {
		return (ListView) home.findViewById(R.id.course_list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Used to tell the highlighted drawer entry from the rest.
	 */
	private static int color(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void homeOpensOnTheUsersCourses() {
		HomeActivity home = home();
		// Home opens on My courses, with the logged-in user's name in the drawer header.
		assertEquals("我的课程", home.title.getText().toString());
		assertEquals("张同学", ((TextView) home.findViewById(R.id.menu_head_name)).getText().toString());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyCourseFragment);
		// Answers My courses' list request, after which the list has two rows.
		runNextService();
		ListView list = courseList(home);
		await(() -> list.getAdapter().getCount() == 2);
		// getView builds row 1 straight from the adapter, without the list being laid out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("程序设计基础（第三期）", text(row, R.id.course_name));
		// Teacher and college are joined by two spaces.
		assertEquals("刘老师  理工学院", text(row, R.id.textView2));
		// A started course reads as weeks elapsed out of total weeks.
		assertTrue(text(row, R.id.textView3).matches("已开课\\d+/\\d+周"));
	}

	@Test
	public void homeComesBackWhenTheSystemRecreatesIt() {
		logIn();
		// Home is built from the intent the launcher queued, then recreated as after a
		// configuration change; the header name must survive it.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		home.recreate();
		assertEquals("张同学", ((TextView) home.get().findViewById(R.id.menu_head_name)).getText().toString());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnCoursesTime() {
		// Stores a second user's login details, so launching goes straight to Home with that
		// user's courses and no login form.
		MyPreference.setLoginInfos(prefs, 2, "20230001", "pw2023", 3, "王同学", "", 1L, "0", "师范学院", "", 1, "101");
		launch();
		HomeActivity home = next(HomeActivity.class);
		runNextService();
		ListView list = courseList(home);
		await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list); // 大学物理, upcoming
		// Row 0 is built without an old view; row 1 is then built into row 0's view and must clear
		// the countdown instead of keeping it.
		assertTrue(text(row, R.id.textView3).startsWith("距离开课还有"));
		assertEquals("", text(list.getAdapter().getView(1, row, list), R.id.textView3)); // 编译原理, pre-release
	}

	@Test
	public void allCoursesShowEachStatus() {
		HomeActivity home = home();
		// Switching to All courses swaps the fragment; idling runs the transaction before it is
		// checked.
		home.findViewById(R.id.menu_morecourse).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("全部课程", home.title.getText().toString());
		// Search shows on this page while the other title-bar button is hidden.
		assertEquals(View.VISIBLE, home.searchBtn.getVisibility());
		assertEquals(View.GONE, home.smBtn.getVisibility());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MoreCourseFragment);
		shadowOf(app).getNextStartedService(); // My courses' request, left unanswered
		runNextService();
		ListView list = courseList(home);
		// All nine seeded courses must load.
		await(() -> list.getAdapter().getCount() == 9);
		// c1 going on, c2 upcoming, c4 ended, c8 pre-release (seed order c1..c9)
		View going = list.getAdapter().getView(0, null, list);
		assertEquals("正在进行", text(going, R.id.statview));
		View upcoming = list.getAdapter().getView(1, null, list);
		assertEquals("即将开始", text(upcoming, R.id.statview));
		assertTrue(text(upcoming, R.id.textView3).matches("距离开课还有\\d+天"));
		View ended = list.getAdapter().getView(3, null, list);
		assertEquals("已结束", text(ended, R.id.statview));
		// An ended course shows its end date followed by 结束.
		assertEquals("2020-01-10结束", text(ended, R.id.textView3));
		View pre = list.getAdapter().getView(7, null, list);
		assertEquals("预发布", text(pre, R.id.statview));
		// Row 4 has no teacher: 暂无 takes its place, and the empty college leaves the two spaces
		// trailing.
		View noTeacher = list.getAdapter().getView(4, null, list);
		assertEquals("暂无  ", text(noTeacher, R.id.textView2));
	}

	@Test
	public void menuSwitchesHighlightTheChosenEntry() {
		HomeActivity home = home();
		// The chosen entry's name turns white; the others use menu_textcolor.
		int white = home.getResources().getColor(R.color.white), dim = home.getResources().getColor(R.color.menu_textcolor);
		home.findViewById(R.id.menu_setting).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("应用设置", home.title.getText().toString());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingFragment);
		assertEquals(View.GONE, home.searchBtn.getVisibility());
		assertEquals(View.GONE, home.smBtn.getVisibility());
		assertEquals(white, color(home, R.id.menu_setting_name));
		assertEquals(dim, color(home, R.id.menu_mycourse_name));

		// Back to My courses, checked without idling, so the title and colors change during the
		// click.
		home.findViewById(R.id.menu_mycourse).performClick();
		assertEquals("我的课程", home.title.getText().toString());
		assertEquals(white, color(home, R.id.menu_mycourse_name));
		assertEquals(dim, color(home, R.id.menu_setting_name));

		// Offline, All courses is refused with a toast, and the title and highlight stay on My
		// courses.
		offline();
		home.findViewById(R.id.menu_morecourse).performClick();
		assertEquals("请检查网络连接!", ShadowToast.getTextOfLatestToast());
		assertEquals("我的课程", home.title.getText().toString());
		assertEquals(dim, color(home, R.id.menu_morecourse_name));
	}

	@Test
	public void searchButtonOpensTheSearchScreen() {
		HomeActivity home = home();
		home.findViewById(R.id.menu_morecourse).performClick();
		// From All courses, the search button starts SearchStartActivity.
		home.searchBtn.performClick();
		assertEquals(SearchStartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutAsksThenClearsTheLoginAndReturnsToTheLauncher() {
		HomeActivity home = home();
		// A cached category is added so that logout's clearing of it can be seen.
		app.categoryList.add(new Category());
		home.findViewById(R.id.menu_out).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling keeps Home open, and getLoginGoon stays 0.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		assertEquals("0", MyPreference.getLoginGoon(prefs));

		home.findViewById(R.id.menu_out).performClick();
		// Confirming finishes Home, sets getLoginGoon to -1, empties the stored e-mail password
		// and the category cache, and starts the launcher, which shows its login form again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertEquals("-1", MyPreference.getLoginGoon(prefs));
		assertEquals("", MyPreference.getEmailPwd(prefs));
		assertTrue(app.categoryList.isEmpty());
		Intent intent = shadowOf(app).getNextStartedActivity();
		NewLaucherActivity launcher = open(NewLaucherActivity.class, intent);
		await(() -> launcher.findViewById(R.id.login_layout).isShown());
	}
}
