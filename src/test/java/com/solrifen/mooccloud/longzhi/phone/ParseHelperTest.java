/*
 * Feeds hand-written JSON arrays to ParseHelper's static parsers and checks how each fills its
 * entities, including the defaults used for missing fields.
 */
package com.solrifen.mooccloud.longzhi.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrifen.mooccloud.longzhi.phone.entity.Category;
import com.solrifen.mooccloud.longzhi.phone.entity.Course;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Comment;
import com.solrifen.mooccloud.longzhi.phone.entity.course.CourseInfo;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Section;
import com.solrifen.mooccloud.longzhi.phone.entity.test.TestQuiz;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parsing rules the jobs rest on, where they can fail. */
@RunWith(RobolectricTestRunner.class)
public class ParseHelperTest {

	@Test
	public void quizTypesAreKeptOrDroppedWithTheirOptions() throws Exception {
		List<TestQuiz> quizs = new ArrayList<>();
		// parseTestQuizs takes the application, so RuntimeEnvironment supplies one.
		ParseHelper.parseTestQuizs(new JSONArray("[{quizType:'1',options:[{content:'a',isCorret:false},{content:'b',isCorret:true}]},"
				+ "{quizType:'3'},{quizType:'4',jugdeAnswer:'1'},{quizType:'4',jugdeAnswer:'0'},"
				+ "{quizType:'5',options:[{content:'x',order:2},{content:'y',order:1}]},{quizType:'x'},{quizType:'2'}]"),
				quizs, (ZhituApplication) RuntimeEnvironment.getApplication());
		assertEquals(4, quizs.size()); // type 3 dropped; a bad type ends the list
		assertTrue(quizs.get(0).options.get(1).isCorret);
		// idx comes from an option's place in the list: b is second, so 1.
		assertEquals(1, quizs.get(0).options.get(1).idx);
		// jugdeAnswer '1' parses to true and '0' to false.
		assertTrue(quizs.get(1).jugdeAnswer);
		assertFalse(quizs.get(2).jugdeAnswer);
		// Options keep their input order, not their order field: x, with order 2, stays first, and
		// y prints as B.y.
		assertEquals(2, quizs.get(3).options.get(0).order);
		assertEquals("B.y", quizs.get(3).options.get(1).toString());
	}

	@Test
	public void lecturesTakeCaptionsAndTheResumePoint() throws Exception {
		String lectures = "[{itemId:'7',itemName:'one',captions:[{url:'a/b/en.srt',label:'English',code:'en'}]},{itemId:'8',itemName:'two'}]";
		Section section = new Section();
		CourseInfo fresh = new CourseInfo();
		ParseHelper.parseLectures(new JSONArray(lectures), section, fresh);
		assertEquals(2, section.size);
		// A caption's name is the last segment of its url, so a/b/en.srt gives en.srt; with no
		// lastLectureId set, the first lecture, 7 "one", becomes the resume point.
		assertEquals("en.srt", section.lectures.get(0).subList.get(0).get("name"));
		assertEquals("7", fresh.lastLectureId);
		assertEquals("one", fresh.lastPosition);

		CourseInfo resumed = new CourseInfo();
		resumed.lastLectureId = "8";
		ParseHelper.parseLectures(new JSONArray(lectures), new Section(), resumed);
		// With lastLectureId 8 already set, lastPosition takes that lecture's name instead.
		assertEquals("two", resumed.lastPosition);
	}

	@Test
	public void commentsCategoriesAndCourses() throws Exception {
		List<Comment> comments = new ArrayList<>();
		ParseHelper.parseComments(new JSONArray("[{userName:'u',content:'c'},{commStar:2}]"), comments);
		// A comment without commStar gets 4.
		assertEquals(4, comments.get(0).commStar);
		assertEquals(2, comments.get(1).commStar);

		List<Category> categories = new ArrayList<>();
		ParseHelper.parseCategory(new JSONArray("[{code:'1',name:'n',subjects:[{code:'11'}]},{code:'2'}]"), categories);
		assertEquals("11", categories.get(0).subList.get(0).id);
		// A category without subjects gets an empty subList, not null.
		assertTrue(categories.get(1).subList.isEmpty());

		List<Course> courses = new ArrayList<>();
		ParseHelper.parseCourses(new JSONArray("[{coverUrl:['c1','c2'],teachers:[{name:'t',schoolName:'s'}]},{coverUrl:[]}]"), courses);
		// The cover is the first coverUrl entry; an empty array gives "", and no teachers gives
		// 暂无.
		assertEquals("c1", courses.get(0).courseCoverUrl);
		assertEquals("s", courses.get(0).courseSchoolName);
		assertEquals("", courses.get(1).courseCoverUrl);
		assertEquals("暂无", courses.get(1).teacherName);
	}

	@Test
	public void returnCodeAndMessage() {
		// Text that isn't JSON gives "-1", and a numeric returnCode comes back as "200"; with no
		// msg, 500 gives the generic server-error text, otherwise msg is returned as it is.
		assertEquals("-1", ParseHelper.getReturnCode("not json"));
		assertEquals("200", ParseHelper.getReturnCode("{returnCode:200}"));
		assertEquals("服务器出现未知错误，请稍后再试...", ParseHelper.getReturnMsg("{returnCode:500}"));
		assertEquals("oops", ParseHelper.getReturnMsg("{msg:'oops'}"));
	}
}
