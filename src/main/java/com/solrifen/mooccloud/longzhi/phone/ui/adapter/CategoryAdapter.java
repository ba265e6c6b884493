/*
 * Binds a list of Category items to rows inflated from category_item, each showing the category
 * name and an image fetched through the shared ImageLoader singleton. getView reuses a recycled
 * row by reading its holder from the view tag, or inflates a new row and looks up its two child
 * views. One options object is built in the constructor and used for every row: the course_suf
 * placeholder for loading, empty and failed images, plus memory and disk caching.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.mooccloud.longzhi.phone.Constants;
import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.entity.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter{
	 private ImageLoader imageloader=ImageLoader.getInstance();
	private List<Category> list;
	private LayoutInflater inflater;
	private DisplayImageOptions coverOptions;
	/**
	 * Keeps the row's two child views so a recycled row needs no findViewById calls; it is stored
	 * as the row's tag.
	 */
	class CategoryViewHolder{
		TextView categoryName;
		ImageView iamgeView;
	};
	public CategoryAdapter(Context context,List<Category> list){
		// The list is kept as given, and getCount and getView read it directly on each call.
		this.list =list;
		this.inflater = LayoutInflater.from(context);
		this.coverOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_suf) 
		.showImageForEmptyUri(R.drawable.course_suf) 
		.showImageOnFail(R.drawable.course_suf) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.considerExifParams(true) 
		.displayer(new SimpleBitmapDisplayer()) 
		.build(); 
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder cvh;
		if(convertView == null ){
			cvh= new CategoryViewHolder();
			convertView =inflater.inflate(R.layout.category_item, null);
			cvh.categoryName= (TextView)convertView.findViewById(R.id.category_name);
			cvh.iamgeView = (ImageView) convertView.findViewById(R.id.imageView1);
		}else {
			cvh =(CategoryViewHolder) convertView.getTag();
		}
		// relative image paths are resolved against the server base address
		if(list.get(position).url.contains("http")){
			imageloader.displayImage(list.get(position).url, cvh.iamgeView, coverOptions);	
		}else{
			imageloader.displayImage(Constants.Http_HaoDaXue + list.get(position).url, cvh.iamgeView, coverOptions);
		}
		cvh.categoryName.setText(list.get(position).name);
		// Runs for new and recycled rows alike; for a newly inflated row this is the only place
		// the holder gets attached, so the next reuse can find it.
		convertView.setTag(cvh);
		return convertView;
	}

}
