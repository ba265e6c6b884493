/*
 * Shows course search results, five courses per page, for either a subject or a keyword passed in
 * the starting intent, and opens a course's detail screen when a row is tapped while the network
 * is up. initView reads the intent, wires the list and the pull-to-refresh view, then calls
 * clickSearch, which calls doSearch to post a signed request. The response flows through
 * searchCourseAction into flushData, which fills searchCourseList, the list behind the adapter.
 * curPage and maxCount are shared by the footer pull, the request callbacks and flushData: the
 * pull moves curPage forward, and a failed, refused or empty page moves it back.
 */
package com.solrifen.mooccloud.longzhi.phone.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooccloud.longzhi.phone.Constants;
import com.solrifen.mooccloud.longzhi.phone.MyPreference;
import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.db.DbManager;
import com.solrifen.mooccloud.longzhi.phone.entity.Course;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;
import com.solrifen.mooccloud.longzhi.phone.ui.adapter.MoreCourseAdapter;
import com.solrifen.mooccloud.longzhi.phone.util.CommonUtil;
import com.solrifen.mooccloud.longzhi.phone.util.CookUtil;
import com.solrifen.mooccloud.longzhi.phone.util.LogUtil;
import com.solrifen.mooccloud.longzhi.phone.util.SecurityUtils;
import com.solrifen.mooccloud.longzhi.phone.util.StringUtil;
import com.solrifen.mooccloud.longzhi.phone.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity{

	private String TAG = "SearchActivity";
	private ListView searchList;
	private MoreCourseAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Starts empty and is read by the adapter, so flushData calls notifyDataSetChanged after
	 * parsing courses into it; item clicks index it by row position.
	 */
	private List<Course> searchCourseList;
	private String keyWord = "";
					/*待搜索的关键字*/
	private RelativeLayout layout;
	private ImageView searchnofind;
	/**
	 * Pages are 1-based; the footer pull raises this before requesting, and each path that loads
	 * nothing lowers it again so the next pull asks for the same page.
	 */
	private int curPage = 1;
					/*当前第几页*/
	private String subject = "";
	public DbManager dbManager;
	private ZhituApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_search);
		app = (ZhituApplication)getApplication();
		// Must be set before initView, because initView ends in a request that reads the login
		// spoc from prefs.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		searchCourseList = new ArrayList<Course>();
		dbManager = new DbManager(getApplicationContext());
		initView();
		app.addActivity(this);
	}
	
	private void initView(){
		
		layout= (RelativeLayout)findViewById(R.id.nocourselayout);
		searchnofind = (ImageView)findViewById(R.id.search_nofind);
		searchList = (ListView)findViewById(R.id.search_result);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.mycourse_pull_refresh_view);
		// The adapter is built over searchCourseList, which flushData fills before calling
		// notifyDataSetChanged.
		adapter = new MoreCourseAdapter(this, searchCourseList, app);
		searchList.setAdapter(adapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 课程详情
				if (CommonUtil.isNetworkAvilable(getApplicationContext())){
					// arg2 is the tapped position, used directly as the index into
					// searchCourseList; the detail screen gets the course's id, session, name,
					// cover and video URLs with type "1".
					Intent intent = new Intent(SearchActivity.this,CourseInfoActivity.class);
					intent.putExtra("courseId", searchCourseList.get(arg2).id);
					intent.putExtra("sessionId", searchCourseList.get(arg2).courseSessionId);
					intent.putExtra("courseName", searchCourseList.get(arg2).courseName);
					intent.putExtra("coverUrl", searchCourseList.get(arg2).courseCoverUrl);
					intent.putExtra("videoUrl", searchCourseList.get(arg2).courseVideoUrl);
					intent.putExtra("type", "1");
					startActivity(intent);
					overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
					
				}else{
					Toast.makeText(SearchActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		// The starting intent must carry extras with a type string, or this line throws; "0" means
		// a subject search and any other value a keyword search.
		if(getIntent().getExtras().getString("type").equals("0")){
			subject = getIntent().getExtras().getString("subject");
		}else{
			keyWord = getIntent().getExtras().getString("keyWord");
		}
		
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				
				// A header pull sends no request; after 500 ms it only toasts and ends the refresh
				// animation.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SearchActivity.this, "没有最新的课程", Toast.LENGTH_SHORT).show();
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				}, 500);
			}
		});
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				mPullToRefreshView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Raised before the checks so doSearch receives the next page number; each
						// branch that does not request lowers it back.
						curPage ++;
						if(CommonUtil.isNetworkAvilable(getApplicationContext())){
							// maxCount is the server's total count and stays 0 until the
							// first response. Until then no further page is requested. For
							// example, a count of 12 with 10 courses listed requests the next
							// page; with 12 listed it stops.
							if(searchCourseList != null && searchCourseList.size() < maxCount){
								doSearch(curPage, 5, subject, keyWord);
							}else{
								Toast.makeText(SearchActivity.this, "无更多课程~", Toast.LENGTH_SHORT).show();
								curPage--;
							}
						}else{
							curPage--;
						}
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}, 200);
			}
		});
		// The first request always uses page 1, since nothing has changed curPage yet.
		clickSearch(subject, keyWord);
	}
	
	
	/*
	 * 按分类或关键字执行搜索
	 */
	private void clickSearch(String subject,String keyWord){
		try{ //收起软键盘
			// getCurrentFocus() returns null when no view has focus, so this can throw; the catch
			// lets the search still run.
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
		// A subject search runs even with an empty keyword; only a keyword search needs a
		// non-empty keyword.
		if(CommonUtil.isNetworkAvilable(getApplicationContext())){
			if(StringUtil.isEmpty(subject)){
				if(StringUtil.isEmpty(keyWord)){
					Toast.makeText(this, "请输入关键字！", Toast.LENGTH_SHORT).show();
				}else{
					doSearch(curPage, 5, subject, keyWord);
				}
			}else{
				doSearch(curPage, 5, subject, keyWord);
			}
		}else{
			Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
		}
		
	}
	private SharedPreferences prefs;
	private int maxCount;
	/**
	 * The curPage parameter shadows the field, so the callbacks below use
	 * SearchActivity.this.curPage when they must change the page counter; pageCount is sent as the
	 * page size.
	 */
	private void doSearch(int curPage, int pageCount, String subject,String keyWord) {
		
		RequestParams params = new RequestParams();
		// Sends the stored session cookie; onSuccess passes the response to CookUtil.setCook
		// before parsing.
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "course.list");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("index", curPage +"");
		params.addBodyParameter("size", pageCount +"");
		params.addBodyParameter("subject", subject);
		params.addBodyParameter("keyword", keyWord);
		params.addBodyParameter("spoc", MyPreference.getLoginSpoc(prefs)+"");
		
		// 签名：所有参数值加上密钥后取MD5
		List<String> list = new ArrayList<String>();
		// Values are added in the same order as the body parameters above and end with the secret;
		// any parameter added or reordered above must be mirrored here, because the sign is
		// computed from exactly these values in this order.
		list.add("course.list");
		list.add("chinamoocs");
		list.add(curPage +"");
		list.add(pageCount +"");
		list.add(subject);
		list.add(keyWord);
		list.add(MyPreference.getLoginSpoc(prefs)+"");
		list.add("SIGN_SECRET_PLACEHOLDER");
		String ss = "";
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e) {
			// If hashing throws, the request still goes out with an empty sign.
			ss = "";
		}
		params.addBodyParameter("sign", ss.toLowerCase());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Constants.Http_ZhiTu_Prefix,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Shown here and dismissed by searchCourseAction on success or by
						// onFailure.
						app.showProgressDialog(SearchActivity.this);
						LogUtil.i(TAG, "更多课程 "+"请求  url: "+ Constants.Http_ZhiTu_Prefix + "pad.moreCourse.do");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d(TAG, "更多课程   "+"返回： "+responseInfo.result);
						CookUtil.setCook(responseInfo, app);
						searchCourseAction(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						app.dismissProgressDialog();
						Toast.makeText(SearchActivity.this, R.string.on_failure_warn, Toast.LENGTH_SHORT).show();
						// a failed later page is asked for again by the next pull
						if(SearchActivity.this.curPage > 1){
							SearchActivity.this.curPage--;
						}
					}
				});
	}
	
	/**
	 * A response that is not JSON leaves the code empty, so it falls to the last branch and shows
	 * the default message; a missing message field also keeps that default. "000000" hands the
	 * parsed root to flushData, and "000003" broadcasts the session time-out action. The progress
	 * dialog is dismissed on every path.
	 */
	public void searchCourseAction(String result) {
		String returnCode = "";
		String returnMsg = "服务器或网络出现错误，请稍后再试~";
		JSONObject root = null;
		try {
			root = new JSONObject(result);
			returnCode = root.optString("code");
			returnMsg = root.optString("message", returnMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ("000000".equals(returnCode)) {
			//请求成功，处理服务器传回的值
			flushData(root);
		}else if("000003".equals(returnCode)) {
			Intent i = new Intent("com.solrifen.mooccloud.longzhi.phone.Session_Time_Out_Action");
			sendBroadcast(i);
		} else {
			Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
		}
		app.dismissProgressDialog();
	}
	
	/**
	 * Example with a count of 12 and five per page: pages 1 and 2 bring 5 courses each and page 3
	 * brings 2, so the list holds 12 and the next footer pull sees 12 is not less than 12 and
	 * stops. An empty first page hides the list and shows the no-course layout, while an empty
	 * later page lowers curPage so a later pull retries it.
	 */
	private void flushData(JSONObject root) {
		if(root != null){
			JSONArray courses = root.optJSONObject("result").optJSONArray("courses");
			// Refreshed on every successful response, so the footer pull compares against the
			// latest total.
			maxCount = root.optJSONObject("result").optInt("count");
			int size = courses.length();
			if(curPage == 1 && size == 0){
				noCourseShow();
			}else {
				if(size > 0){
					ParseHelper.parseCourses(courses, searchCourseList);
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(this, "无课程数据", Toast.LENGTH_SHORT).show();
				}
				if(curPage > 1){
					if(size>0){
						adapter.notifyDataSetChanged();
					}else{
						curPage -- ;
						Toast.makeText(this,"无更多课程~~~",Toast.LENGTH_SHORT).show();
					}
				}else {
					if(size>0){
						// Only on page 1 does this toggle the no-course layout; later pages leave
						// it as page 1 set it.
						findViewById(R.id.nocourselayout).setVisibility(View.GONE);
					}else {
						findViewById(R.id.nocourselayout).setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Only empties searchCourseList when the new response carries at least one course, and parses
	 * none of them; a response with no courses leaves the current list as it is.
	 */
	private void flushData(String backfromserver){
		try {
			JSONObject root = new JSONObject(backfromserver);
				JSONArray courses = root.optJSONObject("result").optJSONArray("courses");
				int listSize = courses.length();
				if(listSize != 0){
					if(searchCourseList.size() > 0){
						searchCourseList.clear();
					}
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list the adapter reads.
		if(searchCourseList != null){
			searchCourseList.clear();
		}
	}
	
	
/**
 * Inner receiver for the search broadcast action, reaching the activity's fields directly: it
 * reads the server text from backFromServer and the keyword from the extras. It then clears the
 * list through flushData(String), sets a new adapter over the same list and dismisses the progress
 * dialog.
 */
class SearchCourseReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if("com.solrifen.mooccloud.longzhi.phone.Search_Action".equals(action)){
			String backfromserver = intent.getStringExtra("backFromServer");
			String backkeyword = bundle.getString("keyWord");
			if(backkeyword.length()>7){
				 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(90, RelativeLayout.LayoutParams.WRAP_CONTENT);
				 lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}else{
				 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				 lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			flushData(backfromserver);
			// Replaces the adapter made in initView with a new one over the same searchCourseList.
			adapter = new MoreCourseAdapter(SearchActivity.this, searchCourseList, app);
			searchList.setAdapter(adapter);
			app.dismissProgressDialog();
		}
		
	}
	
}
	
	
	/**
	 * Called by flushData when page 1 comes back empty.
	 */
	private void noCourseShow() {
		if(mPullToRefreshView == null){
			// Looks the pull view up again if the field is still null.
			mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mycourse_pull_refresh_view);
		}
		mPullToRefreshView.setVisibility(View.GONE);
		// layout is the same nocourselayout view that flushData shows or hides by id.
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载更多
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page start to the statistics service; onPause reports its end, so the two
		// calls stay paired.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
