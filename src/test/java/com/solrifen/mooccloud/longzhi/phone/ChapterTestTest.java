package com.solrifen.mooccloud.longzhi.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.solrifen.mooccloud.longzhi.phone.db.DbManager;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Chapter;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Lecture;
import com.solrifen.mooccloud.longzhi.phone.entity.course.StudySequence;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;
import com.solrifen.mooccloud.longzhi.phone.ui.study.VideoOnLineActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.test.TestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChapterTestTest extends AppTest {

	private Chapter chapter(String id, int no) {
		Chapter chapter = new Chapter();
		chapter.chapterId = id;
		chapter.chapterNo = no;
		app.sd.add(chapter);
		return chapter;
	}

	private Lecture lecture(String id, String name, int type) {
		Lecture lecture = new Lecture(1, "c3", "1001", "101");
		lecture.lectureId = id;
		lecture.lectureName = name;
		lecture.itemType = type;
		app.sd.add(lecture);
		return lecture;
	}

	/** The course's study sequence as its catalogue lays it out; the point is on the given lecture. */
	private void studying(String chapterId) {
		app.sd = new StudySequence();
		chapter("1001", 1);
		lecture("5001", "什么是程序", 10);
		lecture("5002", "第一个程序", 20);
		chapter("1002", 2);
		lecture("5003", "变量的声明", 10);
		app.sd.point = chapterId.equals("1001") ? 1 : 4;
		if (chapterId.equals("1003")) {
			app.sd = new StudySequence();
			chapter("1003", 3);
		}
	}

	/** Opens the test for the current chapter and answers its request for the quizzes. */
	private TestActivity openTest(String chapterId) {
		logIn();
		studying(chapterId);
		TestActivity test = open(TestActivity.class, new Intent(app, TestActivity.class));
		Intent request = runNextService();
		assertEquals("Get_Test_Service_Flag", request.getStringExtra("ServiceFlag"));
		assertEquals(Long.parseLong(chapterId), request.getLongExtra("chapterId", -1));
		return test;
	}

	private static String text(TestActivity test, int id) {
		return ((TextView) test.findViewById(id)).getText().toString();
	}

	private static void option(TestActivity test, int index) {
		((ViewGroup) test.findViewById(R.id.options_layout)).getChildAt(index).performClick();
	}

	private static void submit(TestActivity test) {
		test.findViewById(R.id.submit_btn).performClick();
	}

	private static void goOn(TestActivity test, String nextType) {
		submit(test);
		await(() -> text(test, R.id.quiz_type_txt).equals(nextType));
	}

	private Intent service(String flag) {
		return new Intent(app, com.solrifen.mooccloud.longzhi.phone.service.ZhiTuService.class).putExtra("ServiceFlag", flag);
	}

	@Test
	public void theServiceSendsEachRequestAndBroadcastsTheReply() {
		logIn();
		runService(service("Course_Grade_Service_Flag").putExtra("courseId", "c3").putExtra("content", "很好").putExtra("star", 5));
		awaitBroadcast("com.solrifen.mooccloud.longzhi.phone.Course_Grade_Action");
		runService(service("Get_Course_Comm_Service_Flag").putExtra("courseId", "c3").putExtra("curPage", 1));
		Intent comments = awaitBroadcast("com.solrifen.mooccloud.longzhi.phone.Course_Comment_Action");
		assertEquals("c3", comments.getStringExtra("courseId"));
		assertEquals(1, comments.getIntExtra("curPage", 0));
		String reply = comments.getStringExtra("backFromServer");
		assertEquals("200", ParseHelper.getReturnCode(reply));
		assertTrue(reply.contains("很好"));
		runService(service("Submit_Score_Service_Flag").putExtra("chapterId", 1001L).putExtra("score", 70));
		assertTrue(awaitBroadcast("submitScore").getStringExtra("backFromServer").contains("\"bestScore\":70"));
	}

	@Test
	public void eachQuizShowsByItsTypeAndIsGradedThenLeft() {
		TestActivity test = openTest("1001");
		await(() -> "单选题".equals(text(test, R.id.quiz_type_txt)));
		assertEquals("第1章", text(test, R.id.chapter_no_txt));
		assertEquals("0", text(test, R.id.lecture_name_txt));
		assertEquals("/4", text(test, R.id.total_num_txt));
		assertEquals("Java 中用于输出一行的语句是？", text(test, R.id.quiz_content).trim());

		submit(test);
		assertEquals("请把当前的题目做完，才可以进入下一题~~", ShadowToast.getTextOfLatestToast());
		option(test, 1);
		submit(test);
		assertEquals("正确答案: A", ShadowToast.getTextOfLatestToast());
		assertEquals("下一题", ((Button) test.findViewById(R.id.submit_btn)).getText().toString());
		goOn(test, "多选题");
		assertEquals("2", text(test, R.id.current_num_txt));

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
		submit(test);
		assertEquals("请把当前的题目做完，才可以进入下一题~~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theResultIsScoredSavedSubmittedAndClosed() {
		TestActivity test = openTest("1001");
		await(() -> "单选题".equals(text(test, R.id.quiz_type_txt)));
		option(test, 0);
		submit(test);
		goOn(test, "多选题");
		test.findViewById(R.id.last_question_btn).performClick();
		await(() -> "单选题".equals(text(test, R.id.quiz_type_txt)));
		submit(test); // the earlier right answer, taken back and counted again
		goOn(test, "多选题");
		option(test, 0);
		option(test, 2);
		submit(test);
		goOn(test, "判断题");
		option(test, 1); // wrong
		submit(test);
		goOn(test, "排序题");
		((DragSortListView) ((ViewGroup) test.findViewById(R.id.options_layout)).getChildAt(0)).moveItem(2, 0);
		submit(test);
		assertEquals("正确顺序: CAB", ShadowToast.getTextOfLatestToast());
		submit(test);
		await(() -> test.findViewById(R.id.score_txt) != null);

		assertEquals("75", text(test, R.id.score_txt));
		assertEquals("已测试次数：1 / 最多可测试次数：3", text(test, R.id.test_time_info));
		assertEquals(75, test.chapter.bestScore);
		assertTrue(app.sd.changeChapters.contains("1001"));
		try (Cursor c = new DbManager(app).getReadableDatabase().rawQuery(
				"SELECT score FROM chapter WHERE userId = ? AND chapterId = ?", new String[] { "1", "1001" })) {
			assertTrue(c.moveToFirst());
			assertEquals(75, c.getInt(0));
		}
		Intent submitted = shadowOf(app).getNextStartedService();
		assertEquals("Submit_Score_Service_Flag", submitted.getStringExtra("ServiceFlag"));
		assertEquals(1001L, submitted.getLongExtra("chapterId", -1));
		assertEquals(75, submitted.getIntExtra("score", 0));
		assertFalse(test.isFinishing());
		await(test::isFinishing);
	}

	@Test
	public void noTestUsedUpTriesAndNoNetwork() {
		TestActivity none = openTest("1003");
		awaitToast("该章节下没有测试题~");
		assertTrue(none.isFinishing());

		studying("1002");
		TestActivity usedUp = open(TestActivity.class, new Intent(app, TestActivity.class));
		runNextService();
		awaitDialog("您已经达到最大测试次数，不能再测试了。");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(usedUp.isFinishing());

		offline();
		TestActivity offline = open(TestActivity.class, new Intent(app, TestActivity.class));
		assertEquals("对不起", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(offline.isFinishing());
	}

	@Test
	public void canNextMarksTheRestOfTheChapterAndOpensTheLecture() {
		TestActivity test = openTest("1001");
		await(() -> "单选题".equals(text(test, R.id.quiz_type_txt)));
		Intent canNext = service("Can_Next_Service_Flag").putExtra("chapterId", 1001L);
		runService(canNext); // no passing score yet
		awaitDialog("未满足进入下一章的学习条件,将返回课程目录页面");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, app.sd.point);
		assertFalse(test.isFinishing());

		app.sd.point = 1;
		runService(service("Submit_Score_Service_Flag").putExtra("chapterId", 1001L).putExtra("score", 80));
		awaitBroadcast("submitScore");
		runService(canNext);
		await(test::isFinishing);
		assertEquals(1, app.sd.getLecture("lecture:5001").status);
		assertEquals(1, app.sd.getLecture("lecture:5002").status);
		assertEquals(0, app.sd.getLecture("lecture:5003").status);
		assertTrue(app.sd.changeLectures.contains("5002"));
		try (Cursor c = new DbManager(app).getReadableDatabase().rawQuery(
				"SELECT status FROM lecture WHERE userId = ? AND lectureId = ?", new String[] { "1", "5002" })) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(0));
		}
		VideoOnLineActivity lecture = next(VideoOnLineActivity.class);
		assertEquals("什么是程序", ((TextView) lecture.findViewById(R.id.lecture_name_txt)).getText().toString());
	}
}
