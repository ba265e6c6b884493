/*
 * Application object that all screens share. It holds lists and state that screens read and
 * replace: categories, school lists, cached head images, pending image downloads and the current
 * course's study sequence. It also keeps a single progress dialog and has small formatting
 * helpers. onCreate sets up the image loader that screens use for covers. Screens show the
 * progress dialog before a service request and dismiss it when the reply arrives, and
 * startImgDownService fetches the images queued in imgList on a background thread.
 */
package com.solrifen.mooccloud.longzhi.phone;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solrifen.mooccloud.longzhi.phone.entity.Category;
import com.solrifen.mooccloud.longzhi.phone.entity.Image;
import com.solrifen.mooccloud.longzhi.phone.entity.course.StudySequence;
import com.solrifen.mooccloud.longzhi.phone.entity.school.School;
import com.solrifen.mooccloud.longzhi.phone.util.CommonUtil;
import com.solrifen.mooccloud.longzhi.phone.util.FileUtil;
import com.solrifen.mooccloud.longzhi.phone.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhituApplication extends Application {
	private final String TAG = "ZhituApplication";
	public int screenWidth;
	public int screenHeight;
	// 课程分类
	public List<Category> categoryList = new ArrayList<Category>();
	// 统一登录与学号登录的学校
	public List<School> schools = new ArrayList<School>();
	public List<School> noSchools = new ArrayList<School>();
	// 头像缓存，退出登录时清空
	public Map<String, String> headSession = new HashMap<String, String>();
	// 待下载的图片
	public List<Image> imgList = Collections.synchronizedList(new ArrayList<Image>());
	// 当前课程的学习顺序
	public StudySequence sd = new StudySequence();
	private List<Activity> activities = new ArrayList<Activity>();
	private ProgressDialog progressDialog;

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader must be initialised before any screen calls displayImage, as
		// CourseInfoActivity does for course covers.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void showProgressDialog(Context context) {
		showProgressDialog(context, "正在加载...");
	}

	public void showProgressDialog(Context context, String msg) {
		// Any earlier dialog is closed first, so only one dialog is tracked and none is left
		// showing without a reference.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next call starts fresh.
		progressDialog = null;
	}

	public boolean isNetworkAvalible(Context context) {
		return CommonUtil.isNetworkAvilable(context);
	}

	/**
	 * 距离开课的时间，leftTime 为毫秒数。
	 */
	public String getTime(String leftTime) {
		long left;
		try {
			// A null or non-numeric input makes parseLong throw NumberFormatException, and the
			// result is then an empty string.
			left = Long.parseLong(leftTime);
		} catch (NumberFormatException e) {
			return "";
		}
		// Integer division truncates: "5400000" gives 90 minutes, which is below 1440 but at least
		// 60, so the result is "1小时".
		long minutes = left / 60000;
		if (minutes >= 24 * 60) {
			return minutes / (24 * 60) + "天";
		} else if (minutes >= 60) {
			return minutes / 60 + "小时";
		}
		return minutes + "分钟";
	}

	/**
	 * 结束日期，endDate 为毫秒时间戳。
	 */
	public String getStrTime(String endDate) {
		try {
			// The format uses the device's default time zone. A null or non-numeric input fails in
			// parseLong and is returned unchanged.
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(endDate)));
		} catch (NumberFormatException e) {
			return endDate;
		}
	}

	/**
	 * 在后台下载 imgList 中的图片，存到 FileUtil.isImgExist 查找的位置。
	 */
	public void startImgDownService() {
		// Each call starts its own thread, which drains imgList until it is empty. Images queued
		// after that thread ends wait for the next call.
		new Thread() {
			@Override
			public void run() {
				while (!imgList.isEmpty()) {
					Image img = imgList.remove(0);
					// A URL containing "http" is used as given. Anything else is treated as a path
					// relative to the server base.
					String url = img.url.contains("http") ? img.url : Constants.Http_HaoDaXue + img.url;
					// The local file is named from the url as queued, not from the full URL built
					// above.
					File file = FileUtil.getImgFile(img.url);
					// mkdirs creates the folders on first use. If that fails, the output stream
					// throws and the catch below handles it.
					file.getParentFile().mkdirs();
					try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						// read returns -1 at end of stream, which ends the loop.
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} catch (Exception e) {
						// The partly written file is removed, so a broken image is not left at
						// that path.
						file.delete();
						LogUtil.w(TAG, "图片下载失败：" + url);
					}
				}
			}
		}.start();
	}
}
