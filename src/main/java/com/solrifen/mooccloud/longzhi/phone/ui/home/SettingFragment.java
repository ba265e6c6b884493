/*
 * Settings page fragment that only inflates its layout. The view is not attached to the container,
 * because the fragment manager adds it.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrifen.mooccloud.longzhi.phone.R;

/**
 * 应用设置
 */
public class SettingFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting, container, false);
	}
}
