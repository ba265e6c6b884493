/*
 * Tests course finding: the categories loaded by the launcher, the subject list and keyword box of
 * the search start screen, paged results with pull-to-refresh, empty, refused and expired
 * searches, and opening a listed course. SearchActivity is opened straight from an intent whose
 * type extra picks subject ("0") or keyword ("1") search. Results are read from the adapter of its
 * ListView while the coursestub server answers, and paging is driven by synthetic touch drags.
 */
package com.solrifen.mooccloud.longzhi.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.mooccloud.longzhi.phone.ui.CourseInfoActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.HomeActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.SearchActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.SearchStartActivity;

import coursestub.CourseServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

	private SearchStartActivity searchStart() {
		NewLaucherActivity launcher = launch();
		// Waits for the three categories the launcher loads before tapping textViewgyg, so the
		// start screen has them to show.
		await(() -> app.categoryList.size() == 3);
		launcher.findViewById(R.id.textViewgyg).performClick();
		return next(SearchStartActivity.class);
	}

	private SearchActivity search(String type, String key, String value) {
		return open(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("type", type).putExtra(key, value));
	}

	private static ListView results(SearchActivity search) {
		return (ListView) search.findViewById(R.id.search_result);
	}

	/** A finger drag over the pull-to-refresh view, from one height to another. */
	private static void pull(View view, float fromY, float toY) {
		// Sends one down, two moves and an up, 10 ms apart at x 50. A fromY greater than toY moves
		// the finger up, which is used here to load more at the end; a smaller one moves it down,
		// which is used to refresh at the top.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private static void scrollToEnd(ListView list) {
		// Waits until the last row is laid out as visible, so the pull-up that follows starts at
		// the end of the list.
		list.setSelection(list.getCount() - 1);
		await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
	}

	@Test
	public void launcherLoadsTheCategoriesAndOpensCourseFinding() {
		SearchStartActivity start = searchStart();
		assertEquals(2, app.categoryList.get(0).subList.size());
		assertEquals("数学", app.categoryList.get(0).subList.get(0).name);
		ExpandableListView groups = (ExpandableListView) start.findViewById(R.id.expandableListView);
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());

		offline();
		NewLaucherActivity launcher = launch();
		launcher.findViewById(R.id.textViewgyg).performClick();
		// Offline, tapping course finding shows the 对不起 dialog and the launcher stays open.
		assertEquals("对不起", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void searchStartOpensSubjectsAndKeywords() {
		SearchStartActivity start = searchStart();
		ExpandableListView groups = (ExpandableListView) start.findViewById(R.id.expandableListView);
		// With every group collapsed, flat position 1 is the second group, which opens subject "2"
		// with type "0".
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		Intent bySubject = shadowOf(app).getNextStartedActivity();
		assertEquals("2", bySubject.getStringExtra("subject"));
		assertEquals("0", bySubject.getStringExtra("type"));

		// the arrow row expands the group, and a child opens its own subject
		groups.getChildAt(0).findViewById(R.id.layout).performClick();
		await(() -> groups.isGroupExpanded(0));
		// With group 0 expanded, the flat rows are group 0, its first child and its second child,
		// so position 2 opens subject "102".
		groups.performItemClick(groups.getChildAt(2), 2, 2);
		assertEquals("102", shadowOf(app).getNextStartedActivity().getStringExtra("subject"));
		groups.getChildAt(0).findViewById(R.id.layout).performClick();
		await(() -> !groups.isGroupExpanded(0));

		EditText edit = (EditText) start.findViewById(R.id.search_edit);
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
		// Whitespace-only text is refused; otherwise the keyword is trimmed, so "  数据 " becomes
		// "数据", and it is searched with type "1".
		edit.setText("   ");
		edit.dispatchKeyEvent(enter);
		assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
		edit.setText("  数据 ");
		edit.dispatchKeyEvent(enter);
		Intent byKeyword = shadowOf(app).getNextStartedActivity();
		assertEquals("数据", byKeyword.getStringExtra("keyWord"));
		assertEquals("1", byKeyword.getStringExtra("type"));
		edit.performClick();
		start.findViewById(R.id.search_clear).performClick();
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void resultsComeFiveAPageAsTheListIsPulledUp() {
		SearchActivity search = search("0", "subject", "2");
		ListView list = results(search);
		// A page holds five: the first pull-up brings the count to 7, the next finds no more and
		// the count stays at 7.
		await(() -> list.getAdapter().getCount() == 5);
		View pullView = search.findViewById(R.id.mycourse_pull_refresh_view);
		scrollToEnd(list);
		pull(pullView, 400, 100);
		await(() -> list.getAdapter().getCount() == 7);
		scrollToEnd(list);
		pull(pullView, 400, 100);
		awaitToast("无更多课程~");
		assertEquals(7, list.getAdapter().getCount());
		list.setSelection(0);
		await(() -> list.getFirstVisiblePosition() == 0);
		pull(pullView, 100, 400);
		awaitToast("没有最新的课程");

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("程序设计基础（第三期）", ((TextView) row.findViewById(R.id.course_name)).getText().toString());
		assertEquals("正在进行", ((TextView) row.findViewById(R.id.statview)).getText().toString());
	}

	@Test
	public void aPullThatSendsNothingOrFailsLeavesTheNextPageToTheNextPull() throws Exception {
		SearchActivity search = search("0", "subject", "2");
		ListView list = results(search);
		await(() -> list.getAdapter().getCount() == 5);
		View pullView = search.findViewById(R.id.mycourse_pull_refresh_view);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		offline();
		scrollToEnd(list);
		pull(pullView, 400, 100);
		// The offline pull gets 300 ms to run; then the network is restored and the server
		// stopped, so the second pull fails. After the restart, one more pull still reaches 7, so
		// neither pull moved the paging on.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		shadowOf(cm).setActiveNetworkInfo(network);
		CourseServer.stop();
		pull(pullView, 400, 100);
		awaitToast(app.getString(R.string.on_failure_warn));
		CourseServer.start();
		scrollToEnd(list);
		pull(pullView, 400, 100);
		await(() -> list.getAdapter().getCount() == 7);
	}

	@Test
	public void emptyExpiredAndRefusedSearches() {
		// An unknown keyword shows the empty-result layout; a refused subject only shows its toast
		// and leaves that layout hidden.
		SearchActivity none = search("1", "keyWord", "没有这样的课");
		await(() -> none.findViewById(R.id.nocourselayout).isShown());

		SearchActivity refused = search("0", "subject", "999");
		awaitToast("分类不存在");
		assertFalse(refused.findViewById(R.id.nocourselayout).isShown());

		// A stored login whose ninth value is "-1", where saveLogin in LoginTest uses "0", makes
		// the search send the session time-out broadcast.
		MyPreference.setLoginInfos(prefs, 2, "20230001", "pw2023", 3, "王同学", "", 1L, "-1", "师范学院", "", 1, "101");
		search("1", "keyWord", "文学");
		awaitBroadcast("com.solrifen.mooccloud.longzhi.phone.Session_Time_Out_Action");
	}

	@Test
	public void aListedCourseOpensItsPage() {
		SearchActivity search = search("1", "keyWord", "数据库");
		ListView list = results(search);
		await(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		CourseInfoActivity info = open(CourseInfoActivity.class, intent);
		assertEquals("数据库原理", ((TextView) info.findViewById(R.id.course_name)).getText().toString());
		assertTrue(intent.getStringExtra("coverUrl").endsWith("img/c7.png"));
		assertTrue(info.findViewById(R.id.course_img).isShown());

		info.findViewById(R.id.my_course_btn).performClick(); // nobody logged in: log in first
		NewLaucherActivity launcher = next(NewLaucherActivity.class);
		assertEquals("1", launcher.getIntent().getStringExtra("coursedetails"));
		// The launcher carries coursedetails "1", so it ends with 27; that result, handed back to
		// the course page, opens Home on 我的课程.
		logIn(launcher);
		assertEquals(27, shadowOf(launcher).getResultCode());
		shadowOf(info).receiveResult(launcher.getIntent(), 27, shadowOf(launcher).getResultIntent());
		assertEquals("我的课程", next(HomeActivity.class).title.getText().toString());
		info.findViewById(R.id.my_course_btn).performClick(); // logged in now
		next(HomeActivity.class);
	}
}
