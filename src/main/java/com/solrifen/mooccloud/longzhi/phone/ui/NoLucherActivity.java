/*
 * Student-number login screen: the user picks a school, enters a number and a password, and logXh
 * posts a sys.login.no request. The school list is fetched by initSchoolData into the shared
 * app.noSchools list, which both school-picker views check before opening NoSchoolActivity. The
 * picker sends the chosen school back through onActivityResult. Each request carries the CookUtil
 * cookie and a lowercase MD5 sign computed over its body values in the order they are added,
 * followed by a fixed key. A successful login is stored as login type 2 with the school, then
 * either returns result 27 to the caller or opens HomeActivity, depending on courseTag.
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

/**
 * 学号登录
 * 
 */
public class NoLucherActivity extends Activity implements View.OnClickListener {
	private ZhituApplication app;

	private RelativeLayout schoolLayout;
	private TextView schoolView;
	private Button backBtn;
	private Button btn;
	private EditText nameEditText, passwordEditText;
	private Button logBtn;
	private SharedPreferences prefs;

	/**
	 * schoolName and schoolId are filled either from saved preferences in onAttachedToWindow or
	 * from the picker result; schoolId stays null until one of these runs.
	 */
	private String schoolName = "";
	private String schoolId;
	private int loginType = 0; // 2 为学号登录
	private String loginNo = ""; // 学号或是邮件

	/**
	 * Holds "1" when the caller expects a result instead of a HomeActivity launch; it is also
	 * passed back to NewLaucherActivity as the coursedetails extra.
	 */
	private String courseTag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unifylucher);

		app = (ZhituApplication) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The launching intent must carry extras with courseTag, because courseTag is compared
		// with equals after login.
		courseTag = getIntent().getExtras().getString("courseTag");
		// 初始化视图
		initView();
		// Fetching schools at start lets the picker open on the first tap once the list has
		// arrived.
		initSchoolData();
	}

	private void initView() {
		backBtn = (Button) this.findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		schoolView = (TextView) this.findViewById(R.id.textView2);
		schoolView.setOnClickListener(this);
		nameEditText = (EditText) this.findViewById(R.id.editText2);
		passwordEditText = (EditText) this.findViewById(R.id.editText3);
		logBtn = (Button) this.findViewById(R.id.stu_login_btn);
		logBtn.setText("学号登录");
		logBtn.setOnClickListener(this);
		schoolLayout = (RelativeLayout) this.findViewById(R.id.schoollayout);
		btn = (Button) this.findViewById(R.id.button1);
		btn.setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs after onCreate has bound the views, so the fields can be prefilled. Only a previous
		// student-number login (type 2) restores the school, number and saved password, and the
		// school row is hidden.
		loginType = MyPreference.getLoginType(prefs);
		if (loginType == 2) {
			schoolId = MyPreference.getSchoolId(prefs);
			loginNo = MyPreference.getLoginEmail(prefs);
			schoolName = MyPreference.getSchoolName(prefs);

			schoolView.setText(schoolName);
			nameEditText.setText(loginNo);
			passwordEditText.setText(MyPreference.getEmailPwd(prefs));

			schoolLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textView2:
			// An empty list triggers a refetch and a toast; the user has to tap again after it
			// loads to open the picker.
			if (app.noSchools == null || app.noSchools.size() == 0) {
				Toast.makeText(this, "正在获取学校...", Toast.LENGTH_SHORT).show();
				initSchoolData();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, NoSchoolActivity.class);
				startActivityForResult(intent, 98);
			}
			break;
		case R.id.stu_login_btn:
			// Only empty text is rejected; whitespace-only input still goes to logXh.
			if (!"".equals(nameEditText.getText().toString()) && !"".equals(passwordEditText.getText().toString())) {
				logXh();
			} else {
				Toast.makeText(this, "请输入帐号或密码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.back:
			Intent intent = new Intent();
			intent.setClass(this, NewLaucherActivity.class);
			intent.putExtra("coursedetails", courseTag);
			startActivity(intent);
			finish();
			break;
		case R.id.button1:
			if (app.noSchools == null || app.noSchools.size() == 0) {
				Toast.makeText(this, "正在获取学校...", Toast.LENGTH_SHORT).show();
				initSchoolData();
			} else {
				Intent intentNo = new Intent();
				intentNo.setClass(this, NoSchoolActivity.class);
				startActivityForResult(intentNo, 98);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker signals a choice with resultCode 98 and name and id extras; requestCode is
		// not checked.
		if (data != null && resultCode == 98) {
			schoolLayout.setVisibility(View.GONE);
			String result = data.getStringExtra("name");
			String id = data.getStringExtra("id");

			schoolView.setText(result);
			schoolName = result;
			schoolId = id;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initSchoolData() {
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "sys.org");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("index", "1");
		params.addBodyParameter("authuser", "");
		params.addBodyParameter("size", "200");
		params.addBodyParameter("type", "10");
		// 加密串
		List<String> list = new ArrayList<String>();
		list.add("sys.org");
		list.add("chinamoocs");
		list.add("1");
		list.add("");
		list.add("200");
		list.add("10");
		list.add("YOUR_SIGN_KEY");

		// If hashing throws, ss keeps its initial value and the request is still sent with that
		// sign.
		String ss = "";
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e1) {
		}

		params.addBodyParameter("sign", ss.toLowerCase());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Response cookies are saved back so that the next request, such as the
						// login, sends them.
						CookUtil.setCook(responseInfo, app);

						// 服务器请求发生错误！
						String returnMsg = "服务器或网络出现错误，请稍候再试~";
						try {
							JSONObject root = new JSONObject(
									responseInfo.result);
							String returnCode = root.optString("code");
							// The server's message replaces the default text; the default stays
							// when the field is absent.
							returnMsg = root.optString("message", returnMsg);

							if ("000000".equals(returnCode)) {
								// 取数据
								JSONObject result = root
										.getJSONObject("result");
								JSONArray JsonSchools = result
										.optJSONArray("orgs");

								// The orgs array (the request asks for index 1 with size 200) is
								// parsed into app.noSchools, the list the picker checks.
								ParseHelper.parseSchools(JsonSchools,
										app.noSchools);
							} else {
								Toast.makeText(NoLucherActivity.this,
										returnMsg, Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NoLucherActivity.this, "学校解析出错...",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(NoLucherActivity.this, "获取学校失败...",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 单点本地账号登录
	 */
	private void logXh() {
		final String name = nameEditText.getText().toString();
		final String password = passwordEditText.getText().toString();
		// The encrypted password is what is sent and signed, while the plain password is what gets
		// saved in preferences below.
		String encPassword = SecurityUtils.encryptText(password);

		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "sys.login.no");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("orgid", schoolId);
		params.addBodyParameter("user", name);
		params.addBodyParameter("password", encPassword);
		// 加密串
		List<String> list = new ArrayList<String>();
		list.add("sys.login.no");
		list.add("chinamoocs");
		list.add(schoolId);
		list.add(name);
		list.add(encPassword);
		list.add("YOUR_SIGN_KEY");

		String ss = "";
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e1) {
		}

		params.addBodyParameter("sign", ss.toLowerCase());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The dialog shown here is dismissed on the success path, including after
						// a parse error, and in onFailure.
						app.showProgressDialog(NoLucherActivity.this,
								"正在认证，请稍候...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookUtil.setCook(responseInfo, app);

						// 服务器请求发生错误！
						String returnMsg = "服务器或网络出现错误，请稍候再试~";
						try {
							JSONObject root = new JSONObject(
									responseInfo.result);
							String returnCode = root.optString("code");
							returnMsg = root.optString("message", returnMsg);

							if ("000000".equals(returnCode)) {
								// 取数据
								JSONObject result = root
										.optJSONObject("result");
								JSONObject data = result.optJSONObject("user");

								// optLong yields 0 for missing fields; spoc is narrowed to int for
								// storage.
								long userId = data.optLong("userId");
								String userName = data.optString("aliasName");
								String userHeadImg = data
										.optString("avatarUrl");
								long inSchool = data.optLong("inSchool");
								int spoc = (int) data.optLong("spoc");

								// 保存到sp
								MyPreference.setLoginInfos(prefs, 2, name,
										password, userId, userName,
										userHeadImg, inSchool, "0", schoolName,
										"", spoc, schoolId);

								// With courseTag "1" the caller receives result 27 and this screen
								// closes; any other value opens HomeActivity instead.
								if (courseTag.equals("1")) {
									Intent intent = new Intent();
									setResult(27, intent);
									finish();
									overridePendingTransition(
											R.anim.my_course_activity_in,
											R.anim.laucher_activity_left);
								} else {
									Intent intent = new Intent(
											NoLucherActivity.this,
											HomeActivity.class);
									finish();
									startActivity(intent);
									overridePendingTransition(
											R.anim.my_course_activity_in,
											R.anim.laucher_activity_left);
								}
							} else {
								Toast.makeText(NoLucherActivity.this,
										returnMsg, Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NoLucherActivity.this, "登录解析出错...",
									Toast.LENGTH_SHORT).show();
							app.dismissProgressDialog();
						}
						app.dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(NoLucherActivity.this, "获取认证信息失败...",
								Toast.LENGTH_SHORT).show();
						app.dismissProgressDialog();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button: it reopens NewLaucherActivity with courseTag before the default
		// key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, NewLaucherActivity.class);
			intent.putExtra("coursedetails", courseTag);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
