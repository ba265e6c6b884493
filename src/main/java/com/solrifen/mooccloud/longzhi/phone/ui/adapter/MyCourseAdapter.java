/*
 * Binds the user's courses to course_itemnew rows with a cover, a teacher avatar, names and a
 * timing line. Unlike the status-badge adapter, this holder looks up no badge views. Two option
 * sets built once in the constructor supply course_suf and avatar fallbacks, with memory and disk
 * caching. getView takes the holder from a recycled row's tag, or inflates and tags a new row,
 * then reads the Course at that position for each field. ZhituApplication formats countdowns and
 * end dates, and the network state decides whether the cover layout is visible.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.mooccloud.longzhi.phone.Constants;
import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.entity.Course;
import com.solrifen.mooccloud.longzhi.phone.util.CommonUtil;

import java.util.List;

public class MyCourseAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ImageLoader imageloader=ImageLoader.getInstance();
	private List<Course> courselist;
	private ZhituApplication app;
	private DisplayImageOptions coverOptions;
	private DisplayImageOptions coverOptionsTeacher;
	private Context mcontext;
	/**
	 * app is used only through its getTime and getStrTime formatting.
	 */
	public MyCourseAdapter(Context context,List<Course> list,ZhituApplication app){
		this.mcontext =context;
		this.inflater= LayoutInflater.from(context);
		this.courselist = list;
		this.app = app;
		this.coverOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_suf) 
		.showImageForEmptyUri(R.drawable.course_suf) 
		.showImageOnFail(R.drawable.course_suf) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.considerExifParams(true) 
		.displayer(new SimpleBitmapDisplayer()) 
		.build(); 
		this.coverOptionsTeacher = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.avatar) 
		.showImageForEmptyUri(R.drawable.avatar) 
		.showImageOnFail(R.drawable.avatar) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.considerExifParams(true) 
		.displayer(new SimpleBitmapDisplayer()) 
		.build(); 
	}
	
	/**
	 * Child views are cached once per inflated row and kept as the row's tag for later reuse.
	 */
	class MyCourseHolder{
		public ImageView courseImg;
		public TextView  courseName;
		public ImageView teacherHead;
		public TextView  teacherName;
		public TextView  time;
		public TextView  tearchSchool;
		public LinearLayout  clicklayout;
		public 	 RelativeLayout coverLayout;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows instead of failing in getCount.
		return courselist==null?0:courselist.size();
	}

	@Override
	public Object getItem(int position) {
		return  courselist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; getItem returns the Course itself.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCourseHolder mh;
		if(convertView == null ){
			 mh = new MyCourseHolder();
			convertView = inflater.inflate(R.layout.course_itemnew, null);
			 mh.courseImg =(ImageView) convertView.findViewById(R.id.course_img);
			 mh.courseName = (TextView) convertView.findViewById(R.id.course_name);
			 mh.coverLayout = (RelativeLayout) convertView.findViewById(R.id.coverlayout);
			 mh.teacherName=(TextView) convertView.findViewById(R.id.textView2);
			 mh.teacherHead =(ImageView) convertView.findViewById(R.id.teacherhead);
			 mh.time =(TextView) convertView.findViewById(R.id.textView3);
			 mh.tearchSchool =(TextView) convertView.findViewById(R.id.teacherschool);
			 convertView.setTag(mh);
		}else{
			 mh =(MyCourseHolder) convertView.getTag();
		}
		// A null cover URL falls back to course_suf, as does a null teacher head to avatar.
		if(courselist.get(position).courseCoverUrl !=null){
			if(courselist.get(position).courseCoverUrl.contains("http")){
				imageloader.displayImage(courselist.get(position).courseCoverUrl, mh.courseImg, coverOptions);	
			}else{
				imageloader.displayImage(Constants.Http_HaoDaXue + courselist.get(position).courseCoverUrl, mh.courseImg, coverOptions);	
			}
		}else{
			// Besides the loader's empty-URI image, course_suf is also set as the view's
			// background.
			mh.courseImg.setBackgroundResource(R.drawable.course_suf);
			imageloader.displayImage(null, mh.courseImg, coverOptions);
		}
		if(courselist.get(position).teacherHeadUrl != null){
			if(courselist.get(position).teacherHeadUrl.contains("http")){
				imageloader.displayImage(courselist.get(position).teacherHeadUrl, mh.teacherHead, coverOptionsTeacher);	
			}else{
				imageloader.displayImage(Constants.Http_HaoDaXue+courselist.get(position).teacherHeadUrl, mh.teacherHead, coverOptionsTeacher);
			}
		}else{
			imageloader.displayImage(null, mh.teacherHead, coverOptionsTeacher);
		}
		mh.courseName.setText(courselist.get(position).courseSessionName);
		// Teacher name and school name are joined with two spaces.
		mh.teacherName.setText(courselist.get(position).teacherName +"  "+courselist.get(position).courseSchoolName);
		// Only codes 10, 20 and 40 have a time text, e.g. 3 of 16 weeks gives "已开课3/16周".
		mh.time.setText("");
		if(courselist.get(position).status == 10){
			mh.time.setText("已开课"+courselist.get(position).courseElapsedWeek+"/"+courselist.get(position).courseTotalWeek+"周");
		}
		if(courselist.get(position).status == 20){
			mh.time.setText("距离开课还有"+app.getTime(courselist.get(position).leftTime));
		}
		if(courselist.get(position).status == 40){
			// The end date is formatted by app.getStrTime and the end suffix is appended.
			mh.time.setText(app.getStrTime(courselist.get(position).endDate)+"结束");
		}
		
		// offline, courses without downloaded content are covered
		if(CommonUtil.isNetworkAvilable(mcontext)){
			mh.coverLayout.setVisibility(View.GONE);
		}else if(courselist.get(position).downloadNum>0){
			mh.coverLayout.setVisibility(View.GONE);
		}else{
			mh.coverLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
