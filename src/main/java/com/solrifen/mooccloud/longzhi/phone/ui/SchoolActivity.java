/*
 * List screen that shows schools from the application's lists and returns the tapped one to the
 * caller. onCreate takes the list from getSchools and SchoolAdapter renders it. A tap passes the
 * school to returnSchool, which sets the result, and then the screen finishes. Subclasses override
 * both hooks to use another list or result.
 */
package com.solrifen.mooccloud.longzhi.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.entity.school.School;
import com.solrifen.mooccloud.longzhi.phone.ui.adapter.SchoolAdapter;

import java.util.List;

/**
 * 统一登录的学校列表，点选的学校以结果 99 返回（name、id、url）。
 */
public class SchoolActivity extends Activity {
	protected ZhituApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_list);
		// app must be set before getSchools runs, because both versions of that hook read it.
		app = (ZhituApplication) getApplication();
		final List<School> schools = getSchools();
		ListView list = (ListView) findViewById(R.id.school_list);
		list.setAdapter(new SchoolAdapter(this, schools));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// returnSchool runs before finish because the result has to be set before the
				// screen closes for the caller to receive it.
				returnSchool(schools.get(position));
				finish();
			}
		});
	}

	protected List<School> getSchools() {
		return app.schools;
	}

	protected void returnSchool(School school) {
		Intent data = new Intent();
		data.putExtra("name", school.schoolName);
		data.putExtra("id", school.schoolId);
		// The url extra comes from the school's aipUrl field.
		data.putExtra("url", school.aipUrl);
		setResult(99, data);
	}
}
