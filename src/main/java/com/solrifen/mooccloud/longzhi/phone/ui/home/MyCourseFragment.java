/*
 * The user's own course list, built on the shared list base, plus a second request. Tapping a
 * course asks the service for that course's resources under a separate broadcast action.
 * showChapters turns the reply into a StudySequence holding each chapter followed by the lectures
 * of its sections, and lists the chapter titles in a dialog. Picking a chapter sets the sequence's
 * point to it, stores the sequence in the application and opens the test screen.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solrifen.mooccloud.longzhi.phone.MyPreference;
import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.entity.Course;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Chapter;
import com.solrifen.mooccloud.longzhi.phone.entity.course.CourseInfo;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Lecture;
import com.solrifen.mooccloud.longzhi.phone.entity.course.Section;
import com.solrifen.mooccloud.longzhi.phone.entity.course.StudySequence;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;
import com.solrifen.mooccloud.longzhi.phone.service.ZhiTuService;
import com.solrifen.mooccloud.longzhi.phone.ui.adapter.MyCourseAdapter;
import com.solrifen.mooccloud.longzhi.phone.ui.test.TestActivity;
import com.solrifen.mooccloud.longzhi.phone.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程；点击课程时请求其资源列表，列出各章，选中的章进入章节测试。
 */
public class MyCourseFragment extends CourseListFragment {
	/**
	 * Id of the course tapped last. Replies for any other course are ignored, so only the latest
	 * tap's result is shown.
	 */
	private String courseId;
	private final BroadcastReceiver resourcesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("courseId").equals(courseId)) {
				showChapters(intent.getStringExtra("backFromServer"));
			}
		}
	};

	public MyCourseFragment() {
		super("com.solrifen.mooccloud.longzhi.phone.My_Course_Action");
	}

	@Override
	protected void putRequest(Intent intent) {
		intent.putExtra("ServiceFlag", "My_Course_Service_Flag");
		intent.putExtra("curPage", 1);
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new MyCourseAdapter(getActivity(), courses, app);
	}

	@Override
	protected void parse(JSONArray array, List<Course> list) {
		ParseHelper.parseCourses(array, list);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This second receiver is registered alongside the base class's one and is unregistered in
		// onDestroyView.
		getActivity().registerReceiver(resourcesReceiver,
				new IntentFilter("com.solrifen.mooccloud.longzhi.phone.Course_Resources_Action"));
		((ListView) getView().findViewById(R.id.course_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a network no request is sent, and courseId keeps its earlier value.
				if (!CommonUtil.isNetworkAvilable(getActivity())) {
					Toast.makeText(getActivity(), "请检查网络连接!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Recorded before the request so that the reply can be matched to it.
				courseId = courses.get(position).id;
				Intent intent = new Intent(getActivity(), ZhiTuService.class);
				intent.putExtra("ServiceFlag", "Course_Resources_Service_Flag");
				intent.putExtra("courseId", courseId);
				getActivity().startService(intent);
				// showChapters closes the dialog on both success and an error code.
				app.showProgressDialog(getActivity());
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(resourcesReceiver);
	}

	/**
	 * 由资源列表生成课程的学习顺序（章、其下各小节的课程），并列出各章供选择。
	 */
	private void showChapters(String backFromServer) {
		app.dismissProgressDialog();
		if (!"200".equals(ParseHelper.getReturnCode(backFromServer))) {
			Toast.makeText(getActivity(), ParseHelper.getReturnMsg(backFromServer), Toast.LENGTH_SHORT).show();
			return;
		}
		// A fresh sequence is built for each reply. The application's current sequence is replaced
		// only when a chapter is picked.
		final StudySequence sd = new StudySequence();
		final List<Chapter> chapters = new ArrayList<Chapter>();
		List<String> names = new ArrayList<String>();
		// -1 when no user id is stored.
		long userId = MyPreference.getLoginUserId(PreferenceManager.getDefaultSharedPreferences(getActivity()));
		try {
			JSONObject data = new JSONObject(backFromServer).getJSONObject("data");
			CourseInfo cInfo = new CourseInfo();
			// optString gives an empty string when lastLectureId is absent.
			cInfo.lastLectureId = data.optString("lastLectureId");
			JSONArray chapterArray = data.getJSONArray("chapters");
			for (int i = 0; i < chapterArray.length(); i++) {
				JSONObject chJson = chapterArray.getJSONObject(i);
				Chapter chapter = new Chapter();
				chapter.chapterId = chJson.optString("chapterId");
				chapter.chapterNo = chJson.optInt("chapterNo");
				// A missing bestScore becomes -1, the marker for a chapter not yet tested.
				chapter.bestScore = chJson.optInt("bestScore", -1);
				// Each chapter is added before its lectures, so the tags run chapter:A, lecture:1,
				// lecture:2, chapter:B and so on.
				sd.add(chapter);
				chapters.add(chapter);
				// Title example: chapterNo 3 and chapterName X give "第3章 X".
				names.add("第" + chapter.chapterNo + "章 " + chJson.optString("chapterName"));
				JSONArray sections = chJson.getJSONArray("sections");
				for (int j = 0; j < sections.length(); j++) {
					Section section = new Section();
					section.userId = userId;
					section.courseId = courseId;
					section.chapterId = chapter.chapterId;
					section.sectionId = sections.getJSONObject(j).optString("sectionId");
					// section.lectures is read right after this call, so parseLectures must leave
					// it non-null.
					ParseHelper.parseLectures(sections.getJSONObject(j).getJSONArray("lectures"), section, cInfo);
					for (Lecture lec : section.lectures) {
						sd.add(lec);
					}
				}
			}
		} catch (JSONException e) {
			// Any JSON error drops the whole reply without a dialog or a toast. The progress
			// dialog is already closed by this point.
			e.printStackTrace();
			return;
		}
		new AlertDialog.Builder(getActivity()).setTitle("课程目录")
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// point becomes the chosen chapter's index in the tag list, so
						// getCurLecture then returns the first lecture after that chapter.
						sd.point = sd.indexOf(chapters.get(which));
						// Study screens read the sequence through app.sd, so this assignment makes
						// it the current one.
						app.sd = sd;
						startActivity(new Intent(getActivity(), TestActivity.class));
					}
				}).show();
	}
}
