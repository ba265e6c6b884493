/*
 * Drives chapter tests end to end on the stub course server: log in, open Home, tap a course to
 * get its catalogue dialog, pick a chapter to open TestActivity, answer its quizzes and read the
 * result. Each request the app makes to ZhiTuService is run by hand with runNextService, so each
 * helper must follow the one before it, and the queue is drained in the order the app fills it.
 * Checks cover scores, tries, stored chapter and lecture rows, sent parameters and broadcasts.
 */
package com.solrifen.mooccloud.longzhi.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.solrifen.mooccloud.longzhi.phone.db.DbManager;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;
import com.solrifen.mooccloud.longzhi.phone.ui.HomeActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.study.VideoOnLineActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.test.TestActivity;
import com.solrifen.mooccloud.longzhi.phone.util.SecurityUtils;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChapterTestTest extends AppTest {

	/** Logs in and opens Home on the user's courses: 高等数学, then 程序设计基础. */
	private HomeActivity home() {
		logIn();
		// Home is opened from the start the launcher queued; the service run next answers Home's
		// course-list request, and the wait lasts until both courses are listed.
		HomeActivity home = next(HomeActivity.class);
		runNextService();
		await(() -> ((ListView) home.findViewById(R.id.course_list)).getCount() == 2);
		return home;
	}

	/**
	 * A null row view and id 0 are passed, so only the position matters to the list's item
	 * listener.
	 */
	private static void tapCourse(HomeActivity home, int position) {
		((ListView) home.findViewById(R.id.course_list)).performItemClick(null, position, 0);
	}

	/** Taps a course in My courses and answers its request for the course's resources. */
	private AlertDialog catalogue(HomeActivity home, int position) {
		tapCourse(home, position);
		// Tapping a course queues a service start; running it fetches the resources, and the
		// catalogue dialog appears only after the reply.
		Intent request = runNextService();
		assertEquals("Course_Resources_Service_Flag", request.getStringExtra("ServiceFlag"));
		awaitDialog("课程目录");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks a chapter in the catalogue and answers the test's request for the quizzes. */
	private TestActivity openTest(AlertDialog catalogue, int chapter) {
		// The chapter index counts the catalogue dialog's rows from 0.
		shadowOf(catalogue).clickOnItem(chapter);
		TestActivity test = next(TestActivity.class);
		Intent request = runNextService();
		assertEquals("Get_Test_Service_Flag", request.getStringExtra("ServiceFlag"));
		// TestActivity holds the chapter id as a string while the request carries a long extra,
		// hence the parse.
		assertEquals(Long.parseLong(test.chapterId), request.getLongExtra("chapterId", -1));
		return test;
	}

	private static String text(TestActivity test, int id) {
		return ((TextView) test.findViewById(id)).getText().toString();
	}

	/**
	 * Options are the children of options_layout in shown order; index 0 is option A, since a
	 * wrong pick of index 1 is answered with the toast 正确答案: A.
	 */
	private static void option(TestActivity test, int index) {
		((ViewGroup) test.findViewById(R.id.options_layout)).getChildAt(index).performClick();
	}

	private static void submit(TestActivity test) {
		// One button both grades the shown quiz and, once it is graded, moves on; its text reads
		// 下一题 in between.
		test.findViewById(R.id.submit_btn).performClick();
	}

	/**
	 * The second press moves on; the wait ends when the type label shows the next quiz's type.
	 */
	private static void goOn(TestActivity test, String nextType) {
		submit(test);
		await(() -> text(test, R.id.quiz_type_txt).equals(nextType));
	}

	/**
	 * A sorting quiz shows a DragSortListView as the only child of options_layout; moveItem moves
	 * the row at from to position to.
	 */
	private static void sort(TestActivity test, int from, int to) {
		((DragSortListView) ((ViewGroup) test.findViewById(R.id.options_layout)).getChildAt(0)).moveItem(from, to);
	}

	/** Answers chapter 1's four quizzes, right or wrong, up to the result. */
	private static void answerChapterOne(TestActivity test, boolean pass) {
		// The first quiz must be on screen before any option is picked.
		await(() -> "单选题".equals(text(test, R.id.quiz_type_txt)));
		// Index 0 is the right single choice and index 1 a wrong one.
		option(test, pass ? 0 : 1);
		submit(test);
		goOn(test, "多选题");
		// Options 0 and 2 together are right; options 1 and 2 are not.
		option(test, pass ? 0 : 1);
		option(test, 2);
		submit(test);
		goOn(test, "判断题");
		option(test, 1); // wrong
		submit(test);
		goOn(test, "排序题");
		// Moving row 2 to the top gives the right order; moving row 1 does not. Passing thus gets
		// three of four quizzes right and failing gets none.
		sort(test, pass ? 2 : 1, 0);
		// The last quiz takes two presses: the first grades it, the second ends the test and shows
		// the score view.
		submit(test);
		submit(test);
		await(() -> test.findViewById(R.id.score_txt) != null);
	}

	/**
	 * Starts the service directly with only a flag and whatever extras the caller adds, skipping
	 * every screen.
	 */
	private Intent service(String flag) {
		return new Intent(app, com.solrifen.mooccloud.longzhi.phone.service.ZhiTuService.class).putExtra("ServiceFlag", flag);
	}

	@Test
	public void theServiceSendsEachRequestAndBroadcastsTheReply() throws Exception {
		logIn();
		// Three categories come from the launcher; the extra request adds three more, six in all.
		await(() -> app.categoryList.size() == 3); // the launcher's
		runService(service("More_Course_category_Service_Flag"));
		await(() -> app.categoryList.size() == 6);
		// The sign must be the lower-case MD5 of cmd, client and level joined in that order with
		// the fixed signing key.
		Map<String, String> sent = server.received("course.subject");
		assertEquals(SecurityUtils.setHashMD5List(Arrays.asList(sent.get("cmd"), sent.get("client"), sent.get("level"),
				"YOUR_SIGN_SECRET")).toLowerCase(), sent.get("sign"));
		// A grade with a comment is sent for course c3; the later comment list must contain that
		// comment's text.
		runService(service("Course_Grade_Service_Flag").putExtra("courseId", "c3").putExtra("content", "很好").putExtra("star", 5));
		awaitBroadcast("com.solrifen.mooccloud.longzhi.phone.Course_Grade_Action");
		runService(service("Get_Course_Comm_Service_Flag").putExtra("courseId", "c3").putExtra("curPage", 1));
		Intent comments = awaitBroadcast("com.solrifen.mooccloud.longzhi.phone.Course_Comment_Action");
		assertEquals("c3", comments.getStringExtra("courseId"));
		assertEquals(1, comments.getIntExtra("curPage", 0));
		String reply = comments.getStringExtra("backFromServer");
		assertEquals("200", ParseHelper.getReturnCode(reply));
		assertTrue(reply.contains("很好"));
		// Submitting 70 for chapter 1001 must come back with 70 as the best score.
		runService(service("Submit_Score_Service_Flag").putExtra("chapterId", 1001L).putExtra("score", 70));
		assertTrue(awaitBroadcast("submitScore").getStringExtra("backFromServer").contains("\"bestScore\":70"));
	}

	@Test
	public void passingChapterOneOpensTheFirstLectureOfChapterTwo() {
		// Course position 1 is the second course; its catalogue rows are its chapters in order.
		AlertDialog catalogue = catalogue(home(), 1);
		ListView chapters = catalogue.getListView();
		assertEquals("第1章 入门", chapters.getAdapter().getItem(0));
		assertEquals("第3章 数组", chapters.getAdapter().getItem(2));
		TestActivity test = openTest(catalogue, 0);
		answerChapterOne(test, true);

		// 75 is three of four quizzes right.
		assertEquals("75", text(test, R.id.score_txt));
		// The try count rises to 1 of the 3 allowed.
		assertEquals("已测试次数：1 / 最多可测试次数：3", text(test, R.id.test_time_info));
		assertEquals(75, test.chapter.bestScore);
		// The new best score is kept in memory, marked as changed, and written to the chapter
		// table for user 1.
		assertTrue(app.sd.changeChapters.contains("1001"));
		try (Cursor c = new DbManager(app).getReadableDatabase().rawQuery(
				"SELECT score FROM chapter WHERE userId = ? AND chapterId = ?", new String[] { "1", "1001" })) {
			assertTrue(c.moveToFirst());
			assertEquals(75, c.getInt(0));
		}
		// After the result the app asks for two services in this order: submit the score, then ask
		// whether the next chapter may open.
		Intent submitted = runNextService();
		assertEquals("Submit_Score_Service_Flag", submitted.getStringExtra("ServiceFlag"));
		assertEquals(1001L, submitted.getLongExtra("chapterId", -1));
		assertEquals(75, submitted.getIntExtra("score", 0));
		Intent canNext = runNextService();
		assertEquals("Can_Next_Service_Flag", canNext.getStringExtra("ServiceFlag"));
		assertEquals(1001L, canNext.getLongExtra("chapterId", -1));

		// Passing opens chapter 2's first lecture: 5002 gets status 1 and is marked changed, while
		// 5003 keeps status 0.
		VideoOnLineActivity lecture = next(VideoOnLineActivity.class);
		assertEquals("变量的声明", ((TextView) lecture.findViewById(R.id.lecture_name_txt)).getText().toString());
		assertEquals(1, app.sd.getLecture("lecture:5001").status);
		assertEquals(1, app.sd.getLecture("lecture:5002").status);
		assertEquals(0, app.sd.getLecture("lecture:5003").status);
		assertTrue(app.sd.changeLectures.contains("5002"));
		try (Cursor c = new DbManager(app).getReadableDatabase().rawQuery(
				"SELECT status FROM lecture WHERE userId = ? AND lectureId = ?", new String[] { "1", "5002" })) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(0));
		}
	}

	@Test
	public void belowThePassMarkTheDialogShowsAndTheTestCloses() {
		TestActivity test = openTest(catalogue(home(), 1), 0);
		answerChapterOne(test, false);
		// All four wrong gives 0.
		assertEquals("0", text(test, R.id.score_txt));
		// The score submission is run without checks; the can-next request follows it.
		runNextService();
		assertEquals("Can_Next_Service_Flag", runNextService().getStringExtra("ServiceFlag"));
		awaitDialog("未满足进入下一章的学习条件,将返回课程目录页面");
		// After the negative button the test is still open; it finishes only once more main-thread
		// time has passed, and no activity is started.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, app.sd.point); // back on chapter 1
		assertFalse(test.isFinishing());
		await(test::isFinishing);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void passingTheLastChapterEndsTheCourse() {
		// Chapter index 2 holds a single true-or-false quiz, answered right with option 0.
		TestActivity test = openTest(catalogue(home(), 1), 2);
		await(() -> "判断题".equals(text(test, R.id.quiz_type_txt)));
		option(test, 0);
		submit(test);
		submit(test);
		await(() -> test.findViewById(R.id.score_txt) != null);
		// One right out of one gives 100.
		assertEquals("100", text(test, R.id.score_txt));
		// Score submission, then the can-next request; after the can-next reply the test finishes
		// without opening a lecture.
		runNextService();
		runNextService();
		awaitBroadcast("com.solrifen.mooccloud.longzhi.phone.Can_Next_Action");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(test.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void eachQuizShowsByItsTypeAndIsGradedThenLeft() {
		TestActivity test = openTest(catalogue(home(), 1), 0);
		await(() -> "单选题".equals(text(test, R.id.quiz_type_txt)));
		// The header shows the chapter number, the lecture label and the total after a slash; the
		// current number has its own view.
		assertEquals("第1章", text(test, R.id.chapter_no_txt));
		assertEquals("0", text(test, R.id.lecture_name_txt));
		assertEquals("/4", text(test, R.id.total_num_txt));
		assertEquals("Java 中用于输出一行的语句是？", text(test, R.id.quiz_content).trim());

		// Pressing with nothing chosen only warns and stays on the quiz.
		submit(test);
		assertEquals("请把当前的题目做完，才可以进入下一题~~", ShadowToast.getTextOfLatestToast());
		// A wrong pick is graded with a toast naming the right answer, and the button turns to
		// 下一题.
		option(test, 1);
		submit(test);
		assertEquals("正确答案: A", ShadowToast.getTextOfLatestToast());
		assertEquals("下一题", ((Button) test.findViewById(R.id.submit_btn)).getText().toString());
		goOn(test, "多选题");
		// The counter follows to the second quiz.
		assertEquals("2", text(test, R.id.current_num_txt));

		// Going back returns to the first quiz, which must be answered again before moving
		// forward.
		test.findViewById(R.id.last_question_btn).performClick();
		await(() -> "单选题".equals(text(test, R.id.quiz_type_txt)));
		submit(test); // graded anew, then moved on
		goOn(test, "多选题");

		option(test, 0);
		option(test, 2);
		submit(test);
		goOn(test, "判断题");
		option(test, 0);
		submit(test);
		goOn(test, "排序题");
		// An untouched sorting order counts as unanswered and gets the same warning.
		submit(test);
		assertEquals("请把当前的题目做完，才可以进入下一题~~", ShadowToast.getTextOfLatestToast());
		sort(test, 2, 0);
		// Even a right order gets a toast naming the correct order.
		submit(test);
		assertEquals("正确顺序: CAB", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noTestUsedUpTriesARefusalAndNoNetwork() {
		HomeActivity home = home();
		shadowOf(catalogue(home, 0)).clickOnItem(0); // 高等数学 第1章, which has no test
		TestActivity none = next(TestActivity.class);
		// The quiz request finds none: a toast shows and the activity finishes.
		runNextService();
		awaitToast("该章节下没有测试题~");
		assertTrue(none.isFinishing());

		// Chapter index 1 of the second course has no tries left; the dialog's positive button
		// closes the test.
		TestActivity usedUp = openTest(catalogue(home, 1), 1);
		awaitDialog("您已经达到最大测试次数，不能再测试了。");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(usedUp.isFinishing());

		// This catalogue is opened while still logged in and kept for the offline tap below.
		AlertDialog catalogue = catalogue(home, 1);
		prefs.edit().remove("cookie").commit(); // the session is gone
		// Without the cookie, the reply to the course tap's request makes the app ask the user to
		// log in.
		tapCourse(home, 1);
		runNextService();
		awaitToast("请先登录");
		// Offline, the kept catalogue still opens TestActivity, which shows a 对不起 dialog and stays
		// open; a course tap then only toasts a network error and starts no service.
		offline();
		shadowOf(catalogue).clickOnItem(0);
		TestActivity offline = next(TestActivity.class);
		assertEquals("对不起", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(offline.isFinishing());
		tapCourse(home, 1);
		assertEquals("请检查网络连接!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
