/*
 * Shows School names in rows inflated from category_item, filling only its category_name text
 * view. getView takes the holder from a recycled row's tag, or inflates a row and finds the view,
 * then writes schoolName and re-attaches the holder on every call.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.entity.school.School;

import java.util.List;

public class SchoolAdapter extends BaseAdapter{

	private Context mcontext;
	private LayoutInflater inflater;
	private List<School> sList;
	/**
	 * Caches the row's single text view across reuse.
	 */
	class SchoolViewHolder{
		TextView Name;
	}
	public SchoolAdapter(Context context,List<School> list){
		this.mcontext = context;
		this.sList =list;
		this.inflater = LayoutInflater.from(mcontext);
	}
	@Override
	public int getCount() {
		return sList.size();
	}

	@Override
	public Object getItem(int position) {
		return sList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; getItem returns the School object.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchoolViewHolder svh;
		if(convertView == null ){
			svh= new SchoolViewHolder();
			convertView =inflater.inflate(R.layout.category_item, null);
			 svh.Name= (TextView)convertView.findViewById(R.id.category_name);
		}else {
			 svh =(SchoolViewHolder) convertView.getTag();
		}
		svh.Name.setText(sList.get(position).schoolName);
		// Attaches the holder to newly inflated rows; without it, the else branch would get a null
		// tag on reuse.
		convertView.setTag(svh);
		return convertView;
	}

}
