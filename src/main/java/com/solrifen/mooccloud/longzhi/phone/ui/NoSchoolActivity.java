/*
 * Reuses the school list screen for student-number login. It reads app.noSchools and returns
 * result 98 with name and id, but no url.
 */
package com.solrifen.mooccloud.longzhi.phone.ui;

import android.content.Intent;

import com.solrifen.mooccloud.longzhi.phone.entity.school.School;

import java.util.List;

/**
 * 学号登录的学校列表，点选的学校以结果 98 返回（name、id）。
 */
public class NoSchoolActivity extends SchoolActivity {
	@Override
	protected List<School> getSchools() {
		return app.noSchools;
	}

	@Override
	protected void returnSchool(School school) {
		Intent data = new Intent();
		data.putExtra("name", school.schoolName);
		data.putExtra("id", school.schoolId);
		setResult(98, data);
	}
}
