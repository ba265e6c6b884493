/*
 * Base class for the home screen's course lists. When the activity is created, it registers a
 * receiver for the subclass's broadcast action, starts ZhiTuService with the request the subclass
 * puts into the intent, and shows the progress dialog. The service replies by broadcast with the
 * raw server text under backFromServer. flushData closes the dialog and checks the return code. On
 * 200 it replaces the courses list with the parsed data.courses array and refreshes the adapter
 * the subclass created.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.entity.Course;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;
import com.solrifen.mooccloud.longzhi.phone.service.ZhiTuService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页的课程列表：通过 ZhiTuService 请求一页课程，收到广播后解析并显示。
 */
abstract class CourseListFragment extends Fragment {
	protected ZhituApplication app;
	protected final List<Course> courses = new ArrayList<Course>();
	private BaseAdapter adapter;
	private final String action;
	/**
	 * Only broadcasts matching this fragment's action arrive here, because the receiver is
	 * registered with that filter.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			flushData(intent.getStringExtra("backFromServer"));
		}
	};

	CourseListFragment(String action) {
		this.action = action;
	}

	/** 装配请求课程的 Service intent（ServiceFlag 及其参数） */
	protected abstract void putRequest(Intent intent);

	protected abstract BaseAdapter createAdapter();

	protected abstract void parse(JSONArray array, List<Course> list);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = (ZhituApplication) getActivity().getApplication();
		ListView list = (ListView) inflater.inflate(R.layout.course_list, container, false);
		adapter = createAdapter();
		list.setAdapter(adapter);
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered before the service starts, so a fast reply is not missed.
		getActivity().registerReceiver(receiver, new IntentFilter(action));
		Intent intent = new Intent(getActivity(), ZhiTuService.class);
		putRequest(intent);
		getActivity().startService(intent);
		// The dialog is closed in flushData, or in onDestroyView if no reply comes.
		app.showProgressDialog(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(receiver);
		app.dismissProgressDialog();
	}

	private void flushData(String backFromServer) {
		app.dismissProgressDialog();
		// For any code other than "200", the old list stays and the server's message is shown.
		if (!"200".equals(ParseHelper.getReturnCode(backFromServer))) {
			Toast.makeText(getActivity(), ParseHelper.getReturnMsg(backFromServer), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONArray array = new JSONObject(backFromServer).getJSONObject("data").getJSONArray("courses");
			// The list is cleared only after data.courses is found, so a reply without that path
			// leaves the previous list on screen.
			courses.clear();
			parse(array, courses);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
