/*
 * Lists Province names in rows inflated from category_item, with its category_name text view as
 * the only bound field. getView reuses a recycled row's holder from its tag, or inflates a row and
 * finds that view, then sets the name and attaches the holder again.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.entity.school.Province;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter{

	private Context mcontext;
	private LayoutInflater inflater;
	private List<Province> pList;
	/**
	 * Holds the one text view a row needs, so a reused row skips the view lookup.
	 */
	class ProvinceViewHolder{
		TextView Name;
	}
	public ProvinceAdapter(Context context,List<Province> list){
		this.mcontext = context;
		this.pList =list;
		this.inflater = LayoutInflater.from(mcontext);
	}
	@Override
	public int getCount() {
		return pList.size();
	}

	@Override
	public Object getItem(int position) {
		return pList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; getItem returns the Province itself.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProvinceViewHolder svh;
		if(convertView == null ){
			svh= new ProvinceViewHolder();
			convertView =inflater.inflate(R.layout.category_item, null);
			 svh.Name= (TextView)convertView.findViewById(R.id.category_name);
		}else {
			 svh =(ProvinceViewHolder) convertView.getTag();
		}
		svh.Name.setText(pList.get(position).provinceName);
		// This is where a newly inflated row gets its holder, so the else branch can read it back
		// when the row is reused.
		convertView.setTag(svh);
		return convertView;
	}

}
