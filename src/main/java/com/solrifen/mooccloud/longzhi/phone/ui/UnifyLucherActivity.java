/*
 * Signs a user in through a chosen school. It loads the school list into the application's shared
 * list and lets the user pick a school, whose login URL comes back through onActivityResult. It
 * then runs two chained POST requests: logSchool sends the encrypted credentials to the school's
 * URL and hands the returned data, from and key values to logAuth, which exchanges them with the
 * main server. logAuth saves the login as type 1 and then either returns result 27 or opens
 * HomeActivity. A saved type-1 login refills the form on attach, and every request sends the
 * stored cookie, records the response cookie and adds a lowercased sign built by
 * SecurityUtils.setHashMD5List.
 */
package com.solrifen.mooccloud.longzhi.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooccloud.longzhi.phone.Constants;
import com.solrifen.mooccloud.longzhi.phone.MyPreference;
import com.solrifen.mooccloud.longzhi.phone.NewLaucherActivity;
import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;
import com.solrifen.mooccloud.longzhi.phone.util.CookUtil;
import com.solrifen.mooccloud.longzhi.phone.util.SecurityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifyLucherActivity extends Activity implements View.OnClickListener{
	private EditText nameEditText;
	private EditText passwordEditText;
	private Button logBtn;
	private Button backBtn;
	private Button btn;
	private RelativeLayout schoolLayout;
	private TextView schoolView;
	/**
	 * Login URL of the chosen school; while it is empty no school is chosen, and the login button
	 * refuses to send anything.
	 */
	private String logUrl = "";
	private ZhituApplication app;
	private SharedPreferences prefs;
	/**
	 * Display name of the chosen school, passed to logAuth so it is saved with the login info.
	 */
	private String schoolName = "";
	private String schoolId;
	/**
	 * Only the value 1 is acted on: it marks a saved school login that onAttachedToWindow
	 * restores.
	 */
	private int loginType = 0;
	private String loginNo = "";
	/**
	 * Sent back to NewLaucherActivity as "coursedetails" when leaving; the value "1" makes a
	 * successful login return to the caller instead of opening HomeActivity.
	 */
	private String courseTag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unifylucher);
		app = (ZhituApplication) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// getExtras() is used directly, so the launching intent is expected to carry a courseTag
		// extra.
		courseTag = getIntent().getExtras().getString("courseTag");
		initView();
		// The school list fetch starts at once so it is usually ready by the time the user opens
		// the picker.
		initSchoolData();
	}


	private void initView(){
		backBtn = (Button)findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		schoolView = (TextView)findViewById(R.id.textView2);
		schoolView.setOnClickListener(this);
		nameEditText = (EditText)findViewById(R.id.editText2);
		passwordEditText = (EditText)findViewById(R.id.editText3);
		logBtn = (Button)findViewById(R.id.stu_login_btn);
		logBtn.setOnClickListener(this);
		schoolLayout = (RelativeLayout)findViewById(R.id.schoollayout);
		btn = (Button)findViewById(R.id.button1);
		btn.setOnClickListener(this);
	}	

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Runs after onCreate, so the views from initView exist. A saved type-1 login refills
		// school, account and password and hides the school layout, and logUrl is set, so the
		// login button works without picking a school again.
		loginType = MyPreference.getLoginType(prefs);
		if(loginType == 1) {
			schoolId = MyPreference.getSchoolId(prefs);
			loginNo = MyPreference.getLoginEmail(prefs);
			schoolName = MyPreference.getSchoolName(prefs);
			schoolView.setText(schoolName);
			logUrl = MyPreference.getSchoolUrl(prefs);
			nameEditText.setText(loginNo);
			passwordEditText.setText(MyPreference.getEmailPwd(prefs));
			schoolLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The school text and button1 behave the same way: with app.schools still empty they retry
		// the fetch and stay here, otherwise they open SchoolActivity with request code 99.
		case R.id.textView2:
			if(app.schools == null || app.schools.size() == 0) {
				Toast.makeText(this, "正在获取学校...", Toast.LENGTH_SHORT).show();
				initSchoolData();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, SchoolActivity.class);
			startActivityForResult(intent, 99);
			break;

		case R.id.stu_login_btn:
			// The school is checked first, then that both account and password are non-empty.
			if (!logUrl.equals("")) {
				if(!"".equals(nameEditText.getText().toString()) && !"".equals(passwordEditText.getText().toString())) {
					logSchool(logUrl);
				}else {
					Toast.makeText(this, "请输入帐号或密码", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
			}
			break;
		// Leaves the same way as the hardware back key in onKeyDown, reopening NewLaucherActivity.
		case R.id.back:
			Intent intent2=new Intent();
			intent2.setClass(this, NewLaucherActivity.class);
			intent2.putExtra("coursedetails", courseTag);
			startActivity(intent2);
			finish();
			break;
		case R.id.button1:

			if(app.schools == null || app.schools.size() == 0) {
				Toast.makeText(this, "正在获取学校...", Toast.LENGTH_SHORT).show();
				initSchoolData();
				return;
			}
			Intent intent1 = new Intent();
			intent1.setClass(this, SchoolActivity.class);
			startActivityForResult(intent1, 99);
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 99 with non-null data is applied; the request code is not checked. The
		// url extra becomes logUrl, the target that logSchool posts to.
		if(data != null && resultCode == 99) {
			schoolLayout.setVisibility(View.GONE);
			String result = data.getStringExtra("name");
			String id = data.getStringExtra("id");
			logUrl = data.getStringExtra("url");
			schoolView.setText(result);
			schoolName = result;
			schoolId = id;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Asks the main server for page 1 of up to 200 organizations of type 40.
	 */
	private void initSchoolData(){
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "sys.org");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("index", "1");
		params.addBodyParameter("authuser" , "");
		params.addBodyParameter("size", "200");
		params.addBodyParameter("type", "40");
		// The sign list repeats the body values in the same order, including the empty authuser,
		// followed by the key string, so adding or reordering a parameter means changing both.
		List<String> list = new ArrayList<String>();
		list.add("sys.org");
		list.add("chinamoocs");
		list.add("1");
		list.add("");
		list.add("200");
		list.add("40");
		list.add("YOUR_SIGN_KEY");
		String ss = "";
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e1) {
		}
		params.addBodyParameter("sign", ss.toLowerCase());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix,
				params,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}


			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CookUtil.setCook(responseInfo, app);
				String returnMsg = "服务器或网络出现错误，请稍候再试~";
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					String returnCode = root.optString("code");
					returnMsg = root.optString("message", returnMsg);
					// Only code "000000" fills app.schools from result.orgs; any other code shows
					// the server's message, or the default text when the response has none.
					if ("000000".equals(returnCode)) {
						JSONArray JsonSchools = root.getJSONObject("result").optJSONArray("orgs");
						//学校列表初始化
						ParseHelper.parseSchools(JsonSchools, app.schools);

					}else {
						Toast.makeText(UnifyLucherActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UnifyLucherActivity.this, "学校解析出错...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UnifyLucherActivity.this, "获取学校失败...", Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * First login step, posted to the school's own URL rather than the main server.
	 */
	private void logSchool(final String url){
		final String userName = nameEditText.getText().toString();
		final String password = passwordEditText.getText().toString();
		// Only the encrypted form is sent and signed; the plain text stays in password so logAuth
		// can save it.
		String encPassword = SecurityUtils.encryptText(password);
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "auth.login");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("user", userName);
		params.addBodyParameter("password", encPassword);
		List<String> list = new ArrayList<String>();
		list.add("auth.login");
		list.add("chinamoocs");
		list.add(userName);
		list.add(encPassword);
		list.add("YOUR_SIGN_KEY");
		String ss = "";
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e1) {
		}
		params.addBodyParameter("sign", ss.toLowerCase());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url,
				params,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The dialog shown here is dismissed on every outcome below, success, error code,
				// parse error or failure.
				app.showProgressDialog(UnifyLucherActivity.this, "正在认证，请稍候...");

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CookUtil.setCook(responseInfo, app);
				String returnMsg = "服务器或网络出现错误，请稍候再试~";
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					String returnCode = root.optString("code");
					returnMsg = root.optString("message", returnMsg);
					// On success the data, from and key strings are forwarded untouched to
					// logAuth, together with the plain credentials, the current schoolName and the
					// URL used here.
					if ("000000".equals(returnCode)) {
						JSONObject result = root.getJSONObject("result");
						String data = result.optString("data");
						String from = result.optString("from");
						String key = result.optString("key");
						logAuth(userName, password, schoolName, url, data, from, key);
					}else {
						Toast.makeText(UnifyLucherActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
						app.dismissProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UnifyLucherActivity.this, "认证解析出错...", Toast.LENGTH_SHORT).show();
					app.dismissProgressDialog();
				}
				app.dismissProgressDialog();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UnifyLucherActivity.this, "获取认证信息失败...", Toast.LENGTH_SHORT).show();
				app.dismissProgressDialog();
			}
		});
	}
	/**
	 * Second login step: exchanges the values from logSchool with the main server for the user
	 * profile, then saves the login and leaves this screen.
	 */
	private void logAuth(final String name,final String password,final String schoolName,
			final String schoolUrl,String data,String from,String key){
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "sys.auth");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("from", from);
		params.addBodyParameter("data", data);
		params.addBodyParameter("key", key);
		List<String> list = new ArrayList<String>();
		list.add("sys.auth");
		list.add("chinamoocs");
		list.add(from);
		list.add(data);
		list.add(key);
		list.add("YOUR_SIGN_KEY");
		String ss = "";
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e1) {
		}
		params.addBodyParameter("sign", ss.toLowerCase());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix,
				params,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Replaces the text of the progress dialog opened in logSchool.
				app.showProgressDialog(UnifyLucherActivity.this, "正在登录，请稍候...");

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CookUtil.setCook(responseInfo, app);
				String returnMsg = "服务器或网络出现错误，请稍候再试~";
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					String returnCode = root.optString("code");
					returnMsg = root.optString("message", returnMsg);
					// Missing numeric fields read as 0 through optLong; spoc is narrowed to int
					// before saving.
					if ("000000".equals(returnCode)) {
						JSONObject result = root.optJSONObject("result");
						JSONObject data = result.optJSONObject("user");

						long userId = data.optLong("userId");
						String userName = data.optString("aliasName");
						String userHeadImg = data.optString("avatarUrl");
						long inSchool = data.optLong("inSchool");
						int spoc = (int) data.optLong("spoc");
						// Saves with login type 1, the value onAttachedToWindow checks to refill
						// the form next time; the password stored is the entered plain text, which
						// is what that method puts back into the field.
						MyPreference.setLoginInfos(prefs, 1, name, password, 
								userId, userName, userHeadImg, inSchool, "0", 
								schoolName, schoolUrl, spoc, "");


						// With courseTag "1" the caller receives result code 27 and this screen
						// closes; otherwise HomeActivity is started in its place.
						if(courseTag.equals("1")){
							Intent intent = new Intent();
							setResult(27, intent);
							finish();
							overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
						}else{
							Intent intent = new Intent(UnifyLucherActivity.this,HomeActivity.class);
							finish();
							startActivity(intent);
							overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
						}
					}else {
						Toast.makeText(UnifyLucherActivity.this, "登录失败...", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UnifyLucherActivity.this, "登录解析出错...", Toast.LENGTH_SHORT).show();
					app.dismissProgressDialog();
				}
				app.dismissProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UnifyLucherActivity.this, "获取登录信息失败...", Toast.LENGTH_SHORT).show();
				app.dismissProgressDialog();
			}
		});
	}
	/**
	 * The back key mirrors the back button, then still passes the event on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent2=new Intent();
			intent2.setClass(this, NewLaucherActivity.class);
			intent2.putExtra("coursedetails", courseTag);
			startActivity(intent2);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
