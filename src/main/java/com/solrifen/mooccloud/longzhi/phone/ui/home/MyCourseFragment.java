package com.solrifen.mooccloud.longzhi.phone.ui.home;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.solrifen.mooccloud.longzhi.phone.entity.Course;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;
import com.solrifen.mooccloud.longzhi.phone.ui.adapter.MyCourseAdapter;

import java.util.List;

import org.json.JSONArray;

/**
 * 我的课程
 */
public class MyCourseFragment extends CourseListFragment {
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
}
