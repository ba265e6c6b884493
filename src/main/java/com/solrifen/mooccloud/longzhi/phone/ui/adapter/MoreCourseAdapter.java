/*
 * Fills course rows from course_itemnew with a cover image, a teacher avatar, course and teacher
 * names, a timing line and a coloured status badge chosen by the course's status code. The
 * constructor builds two display option sets, one falling back to course_suf for covers and one to
 * avatar for teacher heads, and both cache in memory and on disk. getView takes the holder from a
 * recycled row's tag, or inflates a new row and tags it, then rebinds every field from the Course
 * at that position. The ZhituApplication passed in formats countdowns and end dates, and a network
 * check through CommonUtil decides whether the row's cover layout is shown.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class MoreCourseAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ImageLoader imageloader=ImageLoader.getInstance();
	private List<Course> courselist;
	private ZhituApplication app;
	/**
	 * Kept to read the badge drawables and colours and to check the network state each time a row
	 * is bound.
	 */
	private Context mcontext;
	private DisplayImageOptions coverOptions;
	private DisplayImageOptions coverOptionsTeacher;
	/**
	 * app supplies getTime and getStrTime, which format the timing text.
	 */
	public MoreCourseAdapter(Context context,List<Course> list,ZhituApplication app){
		this.inflater= LayoutInflater.from(context);
		this.courselist = list;
		this.mcontext = context;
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
	 * Child views are found once, when the row is inflated, and the holder then travels with the
	 * row as its tag.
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
		public 	 RelativeLayout statLayout;
		public  TextView statText;
		public  Button stateImge;
		 
	}
	@Override
	public int getCount() {
		return courselist.size();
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
		// The Course is read once here and used for every field below.
		Course course = courselist.get(position);
		MyCourseHolder mh;
		if(convertView == null ){
			 mh = new MyCourseHolder();
			convertView = inflater.inflate(R.layout.course_itemnew, null);
			 mh.courseImg =(ImageView) convertView.findViewById(R.id.course_img);
			 mh.courseName = (TextView) convertView.findViewById(R.id.course_name);
			 mh.coverLayout = (RelativeLayout) convertView.findViewById(R.id.coverlayout);
			 mh.stateImge = (Button) convertView.findViewById(R.id.imageviewstat);
			 mh.teacherName=(TextView) convertView.findViewById(R.id.textView2);
			 mh.teacherHead =(ImageView) convertView.findViewById(R.id.teacherhead);
			 mh.time =(TextView) convertView.findViewById(R.id.textView3);
			 mh.tearchSchool =(TextView) convertView.findViewById(R.id.teacherschool);
			 mh.statLayout = (RelativeLayout) convertView.findViewById(R.id.statlayout); 
			 mh.statText = (TextView) convertView.findViewById(R.id.statview);
			 // The tag is set only when the row is created, and recycled rows keep the holder they
			 // were inflated with.
			 convertView.setTag(mh);
		}else{
			 mh =(MyCourseHolder) convertView.getTag();
		}
		// A null cover URL or teacher head shows the placeholder. A relative path gets
		// Constants.Http_HaoDaXue prepended, e.g. "img/c.png" becomes Constants.Http_HaoDaXue + "img/c.png".
		if(course.courseCoverUrl !=null){
			if(course.courseCoverUrl.contains("http")){
				imageloader.displayImage(course.courseCoverUrl, mh.courseImg, coverOptions);
			}else{
				imageloader.displayImage(Constants.Http_HaoDaXue + course.courseCoverUrl, mh.courseImg, coverOptions);
			}
		}else{
			// A null URI makes the loader show the showImageForEmptyUri drawable, which also
			// replaces any cover left from the row's previous use.
			imageloader.displayImage(null, mh.courseImg, coverOptions);
		}
		if(course.teacherHeadUrl != null){
			if(course.teacherHeadUrl.contains("http")){
				imageloader.displayImage(course.teacherHeadUrl, mh.teacherHead, coverOptionsTeacher);
			}else{
				imageloader.displayImage(Constants.Http_HaoDaXue+course.teacherHeadUrl, mh.teacherHead, coverOptionsTeacher);
			}
		}else{
			imageloader.displayImage(null, mh.teacherHead, coverOptionsTeacher);
		}
		mh.courseName.setText(course.courseSessionName);
		if(course.teacherName!=null){
			// Teacher and school are joined by two spaces. With a null teacher name, only 暂无 is
			// shown and the school is left out.
			mh.teacherName.setText(course.teacherName +"  "+course.courseSchoolName);
		}else{
			mh.teacherName.setText("暂无" );
		}
		// Each status code has its own if rather than an else-if chain; since status holds a
		// single value, at most one branch runs. For example, status 10 with 5 of 12 weeks elapsed
		// gives "已开课5/12周".
		if(course.status == 10){
			mh.time.setText("已开课"+course.courseElapsedWeek+"/"+course.courseTotalWeek+"周");
			mh.statLayout.setVisibility(View.VISIBLE);
			// Badge backgrounds are loaded from R.xml resources through the stored context.
			mh.stateImge.setBackgroundDrawable(mcontext.getResources().getDrawable(R.xml.stat_conudct));
			mh.statText.setText( "正在进行");
			mh.statText.setTextColor(mcontext.getResources().getColor(R.color.allcolor));
		}
		if(course.status == 20){
			// leftTime goes to app.getTime, and its result follows the countdown prefix.
			mh.time.setText("距离开课还有"+app.getTime(course.leftTime));
			mh.statLayout.setVisibility(View.VISIBLE);
			mh.stateImge.setBackgroundDrawable(mcontext.getResources().getDrawable(R.xml.stat_upcoming));
			mh.statText.setText("即将开始");
			mh.statText.setTextColor(mcontext.getResources().getColor(R.color.stat_coming));
		}
		// Status 30 clears the timing text and uses the same stat_end background and colour as 40;
		// only the label text differs.
		if(course.status == 30){
			mh.time.setText("");
			mh.statLayout.setVisibility(View.VISIBLE);
			mh.stateImge.setBackgroundDrawable(mcontext.getResources().getDrawable(R.xml.stat_end));
			mh.statText.setText( "预发布");
			mh.statText.setTextColor(mcontext.getResources().getColor(R.color.stat_end));
		}
		// Status 40 shows endDate formatted by app.getStrTime, followed by the end suffix.
		if(course.status == 40){
			mh.time.setText(app.getStrTime(course.endDate)+"结束");
			mh.statLayout.setVisibility(View.VISIBLE);
			mh.stateImge.setBackgroundDrawable(mcontext.getResources().getDrawable(R.xml.stat_end));
			mh.statText.setText("已结束");
			mh.statText.setTextColor(mcontext.getResources().getColor(R.color.stat_end));
		}
		// offline, courses without downloaded content are covered
		if(CommonUtil.isNetworkAvilable(mcontext)){
			mh.coverLayout.setVisibility(View.GONE);
		}else if(course.downloadNum>0){
			mh.coverLayout.setVisibility(View.GONE);
		}else{
			mh.coverLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
