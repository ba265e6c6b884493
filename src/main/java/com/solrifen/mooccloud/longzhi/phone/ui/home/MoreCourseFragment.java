/*
 * Course list of all courses. It asks the service for one page of PAGE_COUNT courses starting at
 * curPage, sends the stored user id, and parses the reply with parseMoreCourses into
 * MoreCourseAdapter.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.home;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.BaseAdapter;

import com.solrifen.mooccloud.longzhi.phone.MyPreference;
import com.solrifen.mooccloud.longzhi.phone.entity.Course;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;
import com.solrifen.mooccloud.longzhi.phone.ui.adapter.MoreCourseAdapter;

import java.util.List;

import org.json.JSONArray;

/**
 * 全部课程，从第 curPage 页起。
 */
public class MoreCourseFragment extends CourseListFragment {
	private static final int PAGE_COUNT = 20;
	private int curPage;

	/**
	 * The no-argument constructor starts at page 1.
	 */
	public MoreCourseFragment() {
		this(1);
	}

	public MoreCourseFragment(int curPage) {
		super("com.solrifen.mooccloud.longzhi.phone.More_Course_Action");
		this.curPage = curPage;
	}

	@Override
	protected void putRequest(Intent intent) {
		intent.putExtra("ServiceFlag", "More_Course_Service_Flag");
		// When no user id is stored, -1 is sent.
		intent.putExtra("userId", MyPreference.getLoginUserId(PreferenceManager.getDefaultSharedPreferences(getActivity())));
		intent.putExtra("curPage", curPage);
		intent.putExtra("pageCount", PAGE_COUNT);
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new MoreCourseAdapter(getActivity(), courses, app);
	}

	@Override
	protected void parse(JSONArray array, List<Course> list) {
		ParseHelper.parseMoreCourses(array, list);
	}
}
