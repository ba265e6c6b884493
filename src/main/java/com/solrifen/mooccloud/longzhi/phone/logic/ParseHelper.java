/*
 * Static helpers turn server JSON arrays into the app's entity objects, filling lists or objects
 * passed in by the caller rather than returning new ones. Most fields are read with org.json opt
 * getters, so a missing key yields an empty string or zero instead of an error. Nested arrays
 * (cover and video URLs, teachers, captions, quiz options, sub-categories) each get their own
 * handling. Quiz parsing passes through parseTestQuizs into parseTestOptions, which may queue
 * images on the application object and start its download service.
 */
package com.solrifen.mooccloud.longzhi.phone.logic;

import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.entity.Category;
import com.solrifen.mooccloud.longzhi.phone.entity.Course;
import com.solrifen.mooccloud.longzhi.phone.entity.Image;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Comment;
import com.solrifen.mooccloud.longzhi.phone.entity.course.CourseInfo;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Lecture;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Section;
import com.solrifen.mooccloud.longzhi.phone.entity.school.School;
import com.solrifen.mooccloud.longzhi.phone.entity.test.Option;
import com.solrifen.mooccloud.longzhi.phone.entity.test.TestQuiz;
import com.solrifen.mooccloud.longzhi.phone.util.FileUtil;
import com.solrifen.mooccloud.longzhi.phone.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseHelper {
	/**
	 * Clears the target list first, so afterwards it holds only the schools from this array.
	 */
	public static void parseSchools(JSONArray array, List<School> schools) {
		schools.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject sObj = array.optJSONObject(i);
			School school = new School();
			school.schoolId = sObj.optString("orgId");
			school.schoolName = sObj.optString("orgName");
			school.elName = sObj.optString("englishName");
			school.shorName = sObj.optString("shortName");
			school.aipUrl = sObj.optString("apiUrl");
			school.LogoUrl = sObj.optString("logoUrl");
			schools.add(school);
		}
	}

	/**
	 * Appends to the list without clearing it. The coverUrl and videoUrl arrays contribute only
	 * their first element, and the first entry of teachers supplies the teacher name, avatar and
	 * school.
	 */
	public static void parseCourses(JSONArray array, List<Course> list) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject itemJson = array.optJSONObject(i);
			Course course = new Course();
			course.id = itemJson.optString("courseId");
			course.courseName = itemJson.optString("courseName");
			course.courseSessionId = itemJson.optString("sessionId");
			course.courseSessionName = itemJson.optString("sessionName");

			JSONArray coverUrls;
			try {
				 // optJSONArray returns null when the key is missing or is not an array, which
				 // leads to an empty URL. A non-string element makes getString throw, and the
				 // catch gives an empty URL as well. For example, ["a.jpg","b.jpg"] gives "a.jpg".
				 coverUrls = itemJson.optJSONArray("coverUrl");
				 if (coverUrls != null && coverUrls.length() != 0) {
						for (int k = 0; k < coverUrls.length(); k++) {
							course.courseCoverUrl = coverUrls.getString(0);
						}
				} else
					course.courseCoverUrl ="";
			} catch (Exception e) {
				course.courseCoverUrl ="";
			}
			
			
			JSONArray videoUrls;
			try {
				 videoUrls = itemJson.optJSONArray("videoUrl");
				 if (videoUrls != null && videoUrls.length() != 0) {
						for (int k = 0; k < videoUrls.length(); k++) {
							course.courseVideoUrl = videoUrls.getString(0);
						}
				} else
					course.courseVideoUrl ="";
			} catch (Exception e) {
				course.courseVideoUrl ="";
			}
			
			
			course.status = itemJson.optInt("status");
			course.courseStartDate = itemJson.optString("startDate");
			course.leftTime = itemJson.optString("leftTime");
			course.endDate = itemJson.optString("endDate");
			course.courseElapsedWeek = itemJson.optInt("elapsedWeek");
			course.courseTotalWeek = itemJson.optInt("totalWeek");

			JSONArray teacherJson = itemJson.optJSONArray("teachers");
			// With no teachers array, or an empty one, a placeholder name and empty avatar and
			// school strings are stored, so these fields are not null.
			if(teacherJson!=null&&teacherJson.length()!=0){
				for (int j= 0; j < teacherJson.length(); j++) {
					course.teacherName=teacherJson.optJSONObject(0).optString("name");
					course.teacherHeadUrl=teacherJson.optJSONObject(0).optString("avatarUrl");
					course.courseSchoolName=teacherJson.optJSONObject(0).optString("schoolName");
				}
			}else{
				course.teacherName="暂无";
				course.teacherHeadUrl="";
				course.courseSchoolName="";
			}
			list.add(course);
		}
	}

	/**
	 * Uses the same mapping as parseCourses for a response shape where coverUrl is a plain string
	 * and teacher is a single object rather than an array.
	 */
	public static void parseMoreCourses(JSONArray array, List<Course> list) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject itemJson = array.optJSONObject(i);
			Course course = new Course();
			course.id = itemJson.optString("courseId");
			course.courseName = itemJson.optString("courseName");
			course.courseSessionId = itemJson.optString("sessionId");
			course.courseSessionName = itemJson.optString("sessionName");
			course.courseCoverUrl = itemJson.optString("coverUrl");
			course.status = itemJson.optInt("status");
			course.courseStartDate = itemJson.optString("startDate");
			course.leftTime = itemJson.optString("leftTime");
			course.endDate = itemJson.optString("endDate");
			course.courseElapsedWeek = itemJson.optInt("elapsedWeek");
			course.courseTotalWeek = itemJson.optInt("totalWeek");

			JSONObject teacherJson = itemJson.optJSONObject("teacher");

			course.teacherName = teacherJson.optString("name");
			course.teacherHeadUrl = teacherJson.optString("avatarUrl");
			course.courseSchoolName = teacherJson.optString("schoolName");

			list.add(course);
		}
	}

	public static void parseComments(JSONArray array, List<Comment> list) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject comment = array.optJSONObject(i);
			Comment comm = new Comment();
			comm.userId = comment.optLong("userId");
			comm.userName = comment.optString("userName");
			comm.headUrl = comment.optString("headUrl");
			comm.timeStr = comment.optString("timeStr");
			// A comment without commStar gets a rating of 4.
			comm.commStar = comment.optInt("commStar", 4);
			comm.content = comment.optString("content");
			list.add(comm);
		}
	}

	/**
	 * Rebuilds the section's lecture list and sets section.size from the JSON length before
	 * parsing. The size therefore counts every entry even if parsing stops early. Each lecture
	 * inherits the section's user, course, chapter and section ids, and cInfo's resume point is
	 * updated along the way.
	 */
	public static void parseLectures(JSONArray sectionList, Section section,
			CourseInfo cInfo) {
		section.lectures = new ArrayList<Lecture>();
		section.size = sectionList.length();
		try {
			for (int i = 0; i < sectionList.length(); i++) {
				JSONObject lecJson = sectionList.optJSONObject(i);
				Lecture lec = new Lecture(section.userId, section.courseId,
						section.chapterId, section.sectionId);
				//处理字幕
				lec.subList = new ArrayList<Map<String, String>>();
				JSONArray subs = lecJson.optJSONArray("captions");
				if (subs != null)
					for (int j = 0; j < subs.length(); j++) {
						// getString, unlike the opt reads, throws when url, label or code is
						// missing; the catch then ends the whole section, keeping only lectures
						// already added. The caption name is the last path segment:
						// "subs/12/en.srt" gives "en.srt".
						String[] b = subs.optJSONObject(j).getString("url")
								.split("/");
						Map<String, String> map = new HashMap<String, String>();
						map.put("label",
								subs.optJSONObject(j).getString("label"));
						map.put("name", b[b.length - 1]);
						map.put("url", subs.optJSONObject(j).getString("url"));
						map.put("code", subs.optJSONObject(j).getString("code"));
						map.put("path", "");
						lec.subList.add(map);
					}

				lec.lectureId = lecJson.optString("itemId");
				lec.lectureName = lecJson.optString("itemName");
				lec.itemType = lecJson.optInt("itemType");
				lec.url = lecJson.optString("url");
				lec.meta = lecJson.optInt("meta");
				lec.maxPos = lecJson.optInt("maxPos");
				lec.lastPos = lecJson.optInt("lastPos");
				lec.status = lecJson.optInt("status");
				lec.isOver = lecJson.optInt("dragFlag");

				// When a resume lecture is already known (not null, empty or "0"), only the
				// lecture with that id sets lastPosition. Otherwise the current lecture is
				// adopted. With "0" and lectures 17 then 18, the first pass sets the id to 17 and
				// later passes only compare against 17, so the first lecture becomes the resume
				// point.
				if(cInfo.lastLectureId!=null&&!cInfo.lastLectureId.equals("")&&!cInfo.lastLectureId.equals("0")){
					if(cInfo.lastLectureId.equals(lec.lectureId)){
						cInfo.lastPosition = lec.lectureName;
					}
				}else{
					cInfo.lastLectureId = lec.lectureId;
					cInfo.lastPosition = lec.lectureName;
				}
				section.lectures.add(lec);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only quiz types 1, 2, 4 and 5 are added to the list. A quizType that is not an integer,
	 * including "" when the key is missing, makes parseInt throw; the outer catch then ends the
	 * loop and keeps the quizzes added so far.
	 */
	public static void parseTestQuizs(JSONArray quizList,
			List<TestQuiz> list, ZhituApplication app) {
		try {
			for (int i = 0; i < quizList.length(); i++) {
				JSONObject itemJson = quizList.optJSONObject(i);
				TestQuiz item = new TestQuiz();
				item.quizType = Integer.parseInt(itemJson.optString("quizType"));
				switch (item.quizType) {
				case 1:
				case 2:
					item.quizContent = itemJson.optString("quizContent");
					JSONArray options = itemJson.optJSONArray("options");
					parseTestOptions(options, item,app);
					break;
				case 4:
					item.quizContent = itemJson.optString("quizContent");
					String check = itemJson.optString("jugdeAnswer");
					// Only the exact string "1" counts as true; "0", "true" or a missing key all
					// give false.
					if ("1".equals(check)) {
						item.jugdeAnswer = true;
					} else
						item.jugdeAnswer = false;
					break;
				case 5:
					item.quizContent = itemJson.optString("quizContent");
					JSONArray optionss = itemJson.optJSONArray("options");
					parseTestOptions(optionss, item,app);
					break;
				}
				
				if(item.quizType == 1||item.quizType == 2||item.quizType == 4||item.quizType == 5){
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Each option's array position becomes its idx, which Option.toString turns into a letter. The
	 * fields read depend on quiz.quizType, so the type must be set before this call. A null
	 * options array makes length() throw, and the quiz is left with no options.
	 */
	private static void parseTestOptions(JSONArray quizList, TestQuiz quiz,ZhituApplication app) {
		try {
			for (int i = 0; i < quizList.length(); i++) {
				JSONObject json = quizList.getJSONObject(i);
				Option option = new Option(i);
				switch (quiz.quizType) {
				case 1:
				case 2:
					option.content = json.optString("content");
					option.isCorret = json.optBoolean("isCorret");
					break;
				case 3:
					option.contentA = json.optString("left", "");
					option.contentB = json.optString("right", "");
					option.imgUrlA = json.optString("leftImg", "");
					option.imgUrlB = json.optString("rightImg", "");
					// 本地不存在的图片加入下载队列
					if (!StringUtil.isEmpty(option.imgUrlA) && !FileUtil.isImgExist(option.imgUrlA))
						app.imgList.add(new Image( option.imgUrlA,4));
					if (!StringUtil.isEmpty(option.imgUrlB) && !FileUtil.isImgExist(option.imgUrlB))
						app.imgList.add(new Image( option.imgUrlB,4));
					break;
				case 5:
					option.content = json.optString("content");
					option.order = json.optInt("order");
					break;
				default:
					break;
				}
	
				quiz.options.add(option);
			}
			// The download service is started once, after all options, and only when no option
			// threw; this happens for every quiz type.
			app.startImgDownService();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	// 获取返回信息code
	public static String getReturnCode(String backFromServer) {
		// Stays "-1" when the response is not valid JSON; a valid object without returnCode yields
		// "" from optString.
		String result = "-1";
		try {
			JSONObject jsonObj = new JSONObject(backFromServer);
			result = jsonObj.optString("returnCode");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取返回信息msg
	public static String getReturnMsg(String backFromServer) {
		// The fallback message is kept when parsing fails and, through optString's default, when
		// msg is absent.
		String result = "服务器出现未知错误，请稍后再试...";
		try {
			JSONObject jsonObj = new JSONObject(backFromServer);
			result = jsonObj.optString("msg", result);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void parseCategory(JSONArray array, List<Category> categoryList) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject pJson = array.optJSONObject(i);
			Category cat = new Category();
			cat.id = pJson.optString("code");
			cat.name = pJson.optString("name");
			cat.url = pJson.optString("icon");
			cat.subList = new ArrayList<Category>();
			try {
				// If an entry fails partway through subjects, the sub-categories read before it
				// are kept.
				JSONArray categoryss = pJson.optJSONArray("subjects");
				for(int j = 0;j<categoryss.length();j++){
					JSONObject pJsons = categoryss.optJSONObject(j);
					Category cats = new Category();
					cats.id = pJsons.optString("code");
					cats.name = pJsons.optString("name");
					cats.url = pJsons.optString("icon");
					cat.subList.add(cats);
				}
			} catch (Exception e) {
				// 没有子分类时保留空列表
			}
			
			categoryList.add(cat);
		}
	}
}
