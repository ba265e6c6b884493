/*
 * Launch screen that either logs the user in again from saved preferences or reveals a login form.
 * When the window attaches, the saved goon flag decides. "-1" reveals the form through mHandler
 * after a short delay. Any other value replays the stored credentials through one of three signed
 * POST flows chosen by the saved login type: email via doLogin, school via logSchool then logAuth,
 * and student number via logXh. Each request carries the shared cookie, cmd/client body fields and
 * an MD5 sign over the same values plus a constant. A success saves the user to preferences and
 * leaves for HomeActivity (or returns to the caller), while a rejected reply falls back to the
 * form. A course subject list is fetched once on create into the application object, and a nested
 * dialog lets the user pick a province and then a school.
 */
package com.solrifen.mooccloud.longzhi.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooccloud.longzhi.phone.entity.school.Province;
import com.solrifen.mooccloud.longzhi.phone.entity.school.School;
import com.solrifen.mooccloud.longzhi.phone.logic.ParseHelper;
import com.solrifen.mooccloud.longzhi.phone.ui.HomeActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.NoLucherActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.SearchStartActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.UnifyLucherActivity;
import com.solrifen.mooccloud.longzhi.phone.ui.adapter.ProvinceAdapter;
import com.solrifen.mooccloud.longzhi.phone.ui.adapter.SchoolAdapter;
import com.solrifen.mooccloud.longzhi.phone.util.CommonUtil;
import com.solrifen.mooccloud.longzhi.phone.util.CookUtil;
import com.solrifen.mooccloud.longzhi.phone.util.LogUtil;
import com.solrifen.mooccloud.longzhi.phone.util.SecurityUtils;
import com.solrifen.mooccloud.longzhi.phone.util.StringUtil;
import com.solrifen.mooccloud.longzhi.phone.widget.TrunAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
@SuppressLint("HandlerLeak")
public class NewLaucherActivity extends Activity implements View.OnClickListener {
	private final String TAG = "LaucherActivity";
	//采取哪种方式登陆的标志
	private int loginType=0;
	private RelativeLayout loginLayout;
	private LinearLayout stuLoginLayout;

	private Button stuLoginBtn;

	/**
	 * Message codes for mHandler: Anim_Delay_What reveals loginLayout and Anim_My_Course opens
	 * HomeActivity. Anim_Delay_Time is the 100 ms delay every caller in this class uses when
	 * posting Anim_Delay_What.
	 */
	private static final int Anim_Delay_Time = 100;
	private static final int Anim_Delay_What = 1;
	private static final int Anim_My_Course = 2;

	private EditText emailEdit;
	private EditText emailPwdEdit;
	/**
	 * Saved user id, read from preferences both in onCreate and again in onAttachedToWindow.
	 */
	private long userId;
	private SharedPreferences prefs;

	private boolean enableRefresh;
	private ZhituApplication app;
	public RelativeLayout layout_ty;
	public TextView textViewxh;
	private School school;
	private TextView schoolEdit;
	private SchoolDialog schoolDialog;
	private CheckBox checkBox_displaypw;

	public Button delepw;
	public TextView textGyg;
	public TextView textTy;
	private TextView regTxt;
	private LinearLayout regLayout;
	/**
	 * Holds "1" when onResume finds the "coursedetails" extra set to it. doLogin and logXh then
	 * return result 27 and finish instead of opening HomeActivity. The value is also forwarded to
	 * the two alternative login screens.
	 */
	private String courseTag = "0";
	public Bitmap bitmap;
	public TextView webtext;
	/**
	 * Saved continue flag. "-1" means show the login form, and any other value triggers automatic
	 * login in onAttachedToWindow. Failure handlers set it to "-1" so that a second failure in the
	 * same session does not log out again.
	 */
	public String goon;

	/**
	 * Preferences are loaded here because onAttachedToWindow, which runs later, reads them. The
	 * display size is stored on the application object. getCategoryList only starts a request, so
	 * app.categoryList is filled asynchronously after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laucher);
		Log.e("999999999999999", "99999999999999999");

		app = (ZhituApplication) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		userId = MyPreference.getLoginUserId(prefs);
		goon = MyPreference.getLoginGoon(prefs);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		app.screenWidth = dm.widthPixels;
		app.screenHeight = dm.heightPixels;

		LogUtil.d(TAG, "LaucherActivity oncreate ------ 屏幕宽：" + app.screenWidth
				+ ", 屏幕高：" + app.screenHeight);
		initView();
		initBaidu();
		getCategoryList();
	}
	/**
	 * 翻转动画的插值时间监听
	 *
	 */
	class TrunInterpolatedTimeListener implements TrunAnimation.InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime) {

		}
	}

	/**
	 * Looks up and wires the views. It must run before onAttachedToWindow, which writes into
	 * emailEdit, and before any typing, since the password watcher toggles checkBox_displaypw and
	 * delepw.
	 */
	private void initView() {
		webtext = (TextView) findViewById(R.id.webtext);
		webtext.setOnClickListener(this);

		textGyg = (TextView) findViewById(R.id.textViewgyg);
		textGyg.setOnClickListener(this);
		textTy = (TextView) findViewById(R.id.textViewty);
		textViewxh = (TextView) findViewById(R.id.textViewxh);
		textViewxh.setOnClickListener(this);

		layout_ty = (RelativeLayout) findViewById(R.id.relatvie_ty);
		layout_ty.setOnClickListener(this);

		checkBox_displaypw = (CheckBox) findViewById(R.id.displaypw);
		checkBox_displaypw
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the typed characters.
						// Unchecking restores the masked TYPE_TEXT_VARIATION_PASSWORD, and
						// TYPE_CLASS_TEXT is kept in both cases.
						if (isChecked) {
							emailPwdEdit
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							emailPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

		loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
		stuLoginLayout = (LinearLayout) findViewById(R.id.stu_login_layout);

		stuLoginBtn = (Button) findViewById(R.id.stu_login_btn);
		stuLoginBtn.setOnClickListener(this);

		emailEdit = (EditText) findViewById(R.id.emial_edit);
		emailPwdEdit = (EditText) findViewById(R.id.email_password_edit);
		emailPwdEdit.addTextChangedListener(new EditChangedListener());

		delepw = (Button) findViewById(R.id.delepw);
		delepw.setOnClickListener(this);
	}

	// 启动页面开始加载时执行
	@Override
	public void onAttachedToWindow() {
		// goon, userId and loginType are re-read because preferences may have changed since
		// onCreate. This callback decides between showing the form and logging in automatically.
		super.onAttachedToWindow();
		goon = MyPreference.getLoginGoon(prefs);
		userId = MyPreference.getLoginUserId(prefs);
		loginType=MyPreference.getLoginType(prefs);

		// With goon "-1" the form appears 100 ms later. Login type 0 (email) prefills the saved
		// address, and every other type leaves the field empty.
		if (goon.equals("-1")) {
			mHandler.sendEmptyMessageDelayed(Anim_Delay_What, Anim_Delay_Time);
			if(loginType==0) {
				emailEdit.setText(MyPreference.getLoginEmail(prefs));
			}else {
				emailEdit.setText("");
			}
			} else {
			// 读取保存的登录信息
			String loginNo = MyPreference.getLoginEmail(prefs);
			String password = MyPreference.getEmailPwd(prefs);
			String schoolName=MyPreference.getSchoolName(prefs);
			String schoolUrl=MyPreference.getSchoolUrl(prefs);
			String schoolid=MyPreference.getSchoolId(prefs);
			// With a network, the saved type picks the flow: 0 is email, 1 is school (whose first
			// request goes to the saved school URL), and anything else is student number with the
			// saved school id. Without a network, HomeActivity opens directly on the saved
			// session. finish precedes startActivity so this screen leaves the back stack.
			if (CommonUtil.isNetworkAvilable(NewLaucherActivity.this)) {
				if (loginType==0){
					doLogin(loginNo, password);
				}else if (loginType==1) {
					logSchool(schoolUrl,loginNo, password,schoolName);
				}else{
					logXh(loginNo,password,schoolName,schoolid);
				}
				LogUtil.d(TAG, "程序启动帮用户登录 loginNo:" + loginNo);
			} else {
				Intent intent = new Intent(NewLaucherActivity.this,
						HomeActivity.class);
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.my_course_activity_in,
						R.anim.laucher_activity_left);
			}
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		// 是否从课程详情页面点击我的课程按钮而跳转到登录页
		if (getIntent().getStringExtra("coursedetails")!=null){
			courseTag=getIntent().getStringExtra("coursedetails");
		}
		StatService.onResume(NewLaucherActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(NewLaucherActivity.this);
	}
	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		// Navigation cases start the next screen and then finish this one, forwarding courseTag to
		// the two alternative login screens. The free-course search is refused with a
		// non-cancelable dialog when offline. The register case opens a view intent and keeps this
		// screen.
		switch (v.getId()) {
			case R.id.stu_login_btn:
				emailLogin();
				break;
			case R.id.relatvie_ty:
				// 统一登录
				Intent intent = new Intent();
				intent.setClass(NewLaucherActivity.this,
						UnifyLucherActivity.class);
				intent.putExtra("courseTag", courseTag);
				startActivity(intent);
				finish();
				break;
			case R.id.textViewxh:
				// 学号密码登录
				Intent intentNo = new Intent();
				intentNo.setClass(NewLaucherActivity.this,
						NoLucherActivity.class);
				intentNo.putExtra("courseTag",courseTag);
				startActivity(intentNo);
				finish();

				break;
			case R.id.textViewgyg:
				// 查找免费课程
				if (CommonUtil.isNetworkAvilable(NewLaucherActivity.this)) {
					Intent intent2 = new Intent();
					intent2.setClass(NewLaucherActivity.this,
							SearchStartActivity.class);
					startActivity(intent2);
					finish();

				} else {

					new AlertDialog.Builder(NewLaucherActivity.this)
							.setTitle("对不起")
							.setMessage("网络不可用，请检查网络连接!")
							.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {

								}
							}).setCancelable(false).show();

				}

				break;
			case R.id.webtext:
				// 在线注册
				Intent intent2 = new Intent();
				intent2.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://www.cnmooc.org/home/register.mooc");
				intent2.setData(content_url);
				startActivity(intent2);

				break;

			case R.id.delepw:
				emailPwdEdit.setText("");
				break;

			default:
				break;
		}
	}

	/**
	 * 解析结果并提示返回信息
	 *
	 **/
	public void registerAction(String result) {
		// Reads the "returnCode" and "msg" keys, unlike the "code" and "message" keys the login
		// replies use. It toasts the message and closes the progress dialog. If parsing fails or
		// "msg" is absent, the default error text is what gets shown.
		String returnCode = "";
		String returnMsg = "服务器或网络出现错误，请稍后再试~";
		try {
			JSONObject root = new JSONObject(result);
			returnCode = root.optString("returnCode");
			returnMsg = root.optString("msg", returnMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if ("000000".equals(returnCode)) {
			Toast.makeText(NewLaucherActivity.this, returnMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(NewLaucherActivity.this, returnMsg,
					Toast.LENGTH_SHORT).show();
		}
		app.dismissProgressDialog();
	}
	/**
	 * 邮箱登录
	 */
	private void emailLogin() {
		// Checks the email first, then the password, and toasts whichever is missing first. Online
		// it hands both to doLogin. Offline it compares them with the saved pair and opens
		// HomeActivity only on an exact, case-sensitive match: with "user1"/"pw" saved, typing
		// "pw" opens Home while "PW" shows the network dialog.
		String email = emailEdit.getText().toString();
		if (StringUtil.isEmpty(email)) {
			Toast.makeText(NewLaucherActivity.this, "请输入邮箱地址！",
					Toast.LENGTH_SHORT).show();
		} else {
			String emailPwd = emailPwdEdit.getText().toString();
			if (StringUtil.isEmpty(emailPwd)) {
				Toast.makeText(NewLaucherActivity.this, "请输入密码！",
						Toast.LENGTH_SHORT).show();
			} else {
				// 手机有网路则登陆服务
				if (CommonUtil.isNetworkAvilable(NewLaucherActivity.this)) {
					doLogin(email, emailPwd);
				} else {
					// 如果没有网络则比对手机中的历史登录信息
					String loginNo = MyPreference.getLoginEmail(prefs);
					String password = MyPreference.getEmailPwd(prefs);
					if (email.equals(loginNo) && emailPwd.equals(password)) {
						Intent intent = new Intent(NewLaucherActivity.this,
								HomeActivity.class);
						finish();
						startActivity(intent);
						overridePendingTransition(R.anim.my_course_activity_in,
								R.anim.laucher_activity_left);
					} else {
						new AlertDialog.Builder(NewLaucherActivity.this)
								.setTitle("对不起")
								.setMessage("网络不可用，请检查网络连接!")
								.setPositiveButton("知道了",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).setCancelable(false).show();
					}

				}
			}
		}
	}




	/**
	 * 登录
	 */
	private void doLogin(final String loginNo,final String password) {
		// Sends the sys.login command. The sign is the lowercased MD5 over cmd, client, user, the
		// encrypted password and a trailing constant, in that order. The list must stay in step
		// with the body parameters, because adding or reordering a field without updating it
		// changes the sign.
		RequestParams params = new RequestParams();
		// The server receives the encrypted form, and the sign covers this encrypted value, not
		// the typed text.
		String encPassword=SecurityUtils.encryptText(password);
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "sys.login");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("user", loginNo);
		params.addBodyParameter("password",encPassword);
		//对 cmd client user password 进行签名
		List<String> list=new ArrayList<String>();
		list.add("sys.login");
		list.add("chinamoocs");
		list.add(loginNo);
		list.add(encPassword);
		list.add("SIGN_SECRET_PLACEHOLDER");
		// Starts as an empty string so that toLowerCase below always has a value to call on.
		String  ss="";
		try {
			ss=SecurityUtils.setHashMD5List(list);
		}catch (Exception e){

		}
		params.addBodyParameter("sign", ss.toLowerCase());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtil.i(TAG, "登录 请求  url: " + Constants.Http_ZhiTu_Prefix
								+ "pad.login.do");
						app.showProgressDialog(NewLaucherActivity.this, "正在登录...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d(TAG, "登录 返回： " + responseInfo.result);
						String returnCode = "";
						String returnMsg = "服务器或网络出现错误，请稍后再试~";
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							returnCode = root.optString("code");
							returnMsg = root.optString("message", returnMsg);
							if ("000000".equals(returnCode)) {
								//解析result
								JSONObject result=root.optJSONObject("result");
								JSONObject data = result.optJSONObject("user");

								// optLong yields 0 for a missing field. spoc is read as a long and
								// narrowed to int.
								long userId=data.optLong("userId");
								String userName=data.optString("aliasName");
								String userHeadImg=data.optString("avatarUrl");
								long inSchool=data.optLong("inSchool");
								int spoc= (int) data.optLong("spoc");

								MyPreference.setLoginInfos(prefs,0,loginNo, password, userId, userName, userHeadImg, inSchool,"0","","",spoc,"");

							} else {
								LogUtil.d(TAG, "登录失败 user:  ");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The cookie is stored whatever the return code, even after a parse error,
						// so the next request carries it.
						CookUtil.setCook(responseInfo,app);

						app.dismissProgressDialog();
						// For a rejected automatic login (goon not "-1"), the saved login is
						// cleared and the form revealed. For a manual login the form is already
						// showing, so only the toast appears. Setting goon to "-1" makes a repeat
						// failure skip the logout.
						if (!"000000".equals(returnCode)) {
							Toast.makeText(NewLaucherActivity.this, returnMsg,
									Toast.LENGTH_SHORT).show();
							if (!goon.equals("-1")) {
								MyPreference.setLogout(prefs);
								goon = "-1";

								mHandler.sendEmptyMessageDelayed(Anim_Delay_What,
										Anim_Delay_Time);

							}
						} else {
								// courseTag "1" hands result code 27 back to the caller and closes
								// this screen. Otherwise HomeActivity replaces it.
								if (courseTag.equals("1")) {
								Intent intent = new Intent();
								setResult(27, intent);
								finish();
								overridePendingTransition(R.anim.my_course_activity_in,
										R.anim.laucher_activity_left);
							} else {
								Intent intent = new Intent(
										NewLaucherActivity.this,
										HomeActivity.class);
								finish();
								startActivity(intent);
								overridePendingTransition(R.anim.my_course_activity_in,
										R.anim.laucher_activity_left);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						app.dismissProgressDialog();
						Toast.makeText(NewLaucherActivity.this, R.string.on_failure_warn,
								Toast.LENGTH_SHORT).show();
						mHandler.sendEmptyMessageDelayed(Anim_Delay_What, Anim_Delay_Time);
					}
				});
	}


	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. Delayed messages still queued after finish are delivered to this
	 * instance.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Anim_Delay_What:
					loginLayout.setVisibility(View.VISIBLE);
					break;
				case Anim_My_Course:
					Intent intent = new Intent(NewLaucherActivity.this,
							HomeActivity.class);
					finish();
					startActivity(intent);
					overridePendingTransition(R.anim.my_course_activity_in,
							R.anim.laucher_activity_left);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 模拟旋转登录页面
	 */
	private void turnCard() {
		// Builds a flip about the centre of stuLoginLayout; for a 600×400 layout the pivot is
		// (300, 200). The direction flag depends on whether that layout is visible, and the
		// animation plays on the enclosing loginLayout. setFillAfter keeps the final pose after it
		// ends.
		enableRefresh = true;
		float cX = stuLoginLayout.getWidth() / 2.0f;
		float cY = stuLoginLayout.getHeight() / 2.0f;
		TrunAnimation trunAnim = null;
		if (stuLoginLayout.getVisibility() == View.VISIBLE) {
			trunAnim = new TrunAnimation(cX, cY, true);
		} else {
			trunAnim = new TrunAnimation(cX, cY, false);
		}
		if (trunAnim != null) {
			trunAnim.setInterpolatedTimeListener(new TrunInterpolatedTimeListener());
			trunAnim.setFillAfter(true);
			loginLayout.startAnimation(trunAnim);
		}
	}

	// 输入密码监听
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private final int charMaxNum = 10;

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			temp = s;
		}

		/**
		 * Runs on every change rather than in afterTextChanged. Any non-empty text shows the
		 * show-password checkbox and the clear button, and dropping to zero length hides both.
		 * That includes the clear button's own setText("").
		 */
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (s.length() > 0) {
				checkBox_displaypw.setVisibility(View.VISIBLE);
				delepw.setVisibility(View.VISIBLE);
			} else {
				checkBox_displaypw.setVisibility(View.GONE);
				delepw.setVisibility(View.GONE);
			}
		}

		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Recycles bitmap only when it is set and not already recycled, then requests a collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

	/**
	 * 学校选择弹框类
	 *
	 */
	public class SchoolDialog extends Dialog {
		private RelativeLayout selectschoolLayout;
		private Context mcontext;
		private List<Province> province;
		private ListView provinceList;
		private ListView schoolList;
		/**
		 * Index of the province last tapped. The school-list listener reads it because that
		 * listener's own arg2 is the school index.
		 */
		private int position;
		private ImageView selectschoolback;
		private TextView selectschoolname;
		private Animation pushRightOut;
		private Animation pushRightIn;
		private Animation pushLeftOut;
		private Animation pushLeftIn;

		/**
		 * setprovince must be called before the dialog is first shown, because onCreate builds the
		 * province adapter from that list. A chosen school is written back to the activity's
		 * school field and to schoolEdit.
		 */
		public SchoolDialog(Context context, int theme) {
			super(context, theme);
			mcontext = context;
		}

		public void setprovince(List<Province> list) {
			province = list;

		}

		/**
		 * The four slide animations are loaded after initSchoolView. They are used only by
		 * categoryAnim, which runs on a later tap, so they exist by then.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			setContentView(R.layout.schooldialog);

			initSchoolView();

			pushRightOut = AnimationUtils.loadAnimation(mcontext,
					R.anim.push_right_out);
			pushRightIn = AnimationUtils.loadAnimation(mcontext,
					R.anim.push_right_in);
			pushLeftOut = AnimationUtils.loadAnimation(mcontext,
					R.anim.push_left_out);
			pushLeftIn = AnimationUtils.loadAnimation(mcontext,
					R.anim.push_left_in);
		}

		/**
		 * 初始化学校选择页面
		 */
		private void initSchoolView() {
			selectschoolLayout = (RelativeLayout) findViewById(R.id.select_school_layout);
			selectschoolLayout.setOnClickListener(new selectschool());
			// The header starts unclickable and becomes clickable only after a province is chosen.
			// Tapping it runs selectschool, which returns to the province list and disables it
			// again.
			selectschoolLayout.setClickable(false);
			selectschoolback = (ImageView) findViewById(R.id.select_school_back);

			selectschoolname = (TextView) findViewById(R.id.select_school_name);

			provinceList = (ListView) findViewById(R.id.province);

			schoolList = (ListView) findViewById(R.id.school);
			provinceList.setAdapter(new ProvinceAdapter(mcontext, province));
			provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					// Tapping the third province sets position to 2, shows the back arrow and the
					// province name in the header, and fills the school list from that province's
					// schools. It then slides the school list in.
					position = arg2;
					selectschoolback.setVisibility(View.VISIBLE);
					selectschoolLayout.setClickable(true);
					selectschoolname.setText(province.get(arg2).provinceName);
					schoolList.setAdapter(new SchoolAdapter(mcontext, province
							.get(arg2).schools));
					schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
							// The visible name and the stored School come from the same entry,
							// province[position].schools[arg2], and both are set before the dialog
							// closes.
							schoolEdit.setText(province.get(position).schools
									.get(arg2).schoolName);
							school = province.get(position).schools.get(arg2);
							dismiss();
						}
					});

					categoryAnim();

				}
			});

		}

		/**
		 * Toggles on the school list's visibility. If it is visible, the lists slide right back to
		 * provinces and the school list is hidden when pushRightOut ends. Otherwise the school
		 * list is shown and the province list is hidden when pushLeftOut ends. Hiding in
		 * onAnimationEnd keeps the outgoing list drawn during the slide.
		 */
		private void categoryAnim() {
			if (schoolList.getVisibility() == View.VISIBLE) {
				provinceList.setVisibility(View.VISIBLE);
				selectschoolback.setVisibility(View.GONE);
				pushRightOut.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						schoolList.setVisibility(View.GONE);
					}

				});
				schoolList.startAnimation(pushRightOut);
				provinceList.startAnimation(pushRightIn);
			} else {
				schoolList.setVisibility(View.VISIBLE);
				pushLeftOut.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						provinceList.setVisibility(View.GONE);
					}

				});
				provinceList.startAnimation(pushLeftOut);
				schoolList.startAnimation(pushLeftIn);
			}
		}

		/**
		 * Back action for the header: resets the title text and slides back to provinces. It
		 * relies on categoryAnim seeing the school list as visible.
		 */
		public class selectschool implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				selectschoolLayout.setClickable(false);
				selectschoolname.setText("请选择学校");
				categoryAnim();

			}
		}

	}
	/**
	 *
	 * 百度统计
	 */
	private void initBaidu(){
		// 设置百度统计的 appkey
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");

		// 关闭调试模式
		StatService.setDebugOn(false);
	}
	/**
	 * Public with a single View parameter, the signature a layout onClick attribute calls. Unlike
	 * the search case in onClick, it neither checks the network nor finishes this screen.
	 */
	public void opencoures(View v) {
		Intent intent = new Intent();
		intent.setClass(NewLaucherActivity.this, SearchStartActivity.class);
		startActivity(intent);

	}

	/******************* 物理按键 *************************/
	public int keyBackClickCount = 0;

	/**
	 * Double press to exit. The first press moves the count from 0 to 1, shows a toast and
	 * schedules a Timer that zeroes the count after 2222 ms on the Timer's own thread. A second
	 * press inside that window hits case 1, finishes and kills the process. Every back press is
	 * consumed, so default back handling never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (keyBackClickCount++) {
				case 0:
					Toast.makeText(this, "再按一次退出~~~", Toast.LENGTH_SHORT).show();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							keyBackClickCount = 0;
						}
					}, 2222);
					break;
				case 1:
					this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * 获取课程列表
	 *
	 */
	private void getCategoryList() {

		// Fetches top-level (level "1") course subjects using the same signing scheme over cmd,
		// client, level and the constant, in that order. A transport failure or a missing "result"
		// object is swallowed and shows nothing.
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "course.subject");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("level", "1");
		//对 cmd client level 进行签名
		List<String> list=new ArrayList<String>();
		list.add("course.subject");
		list.add("chinamoocs");
		list.add("1");
		list.add("SIGN_SECRET_PLACEHOLDER");
		String  ss="";
		try {
			ss=SecurityUtils.setHashMD5List(list);
		}catch (Exception e){

		}

		params.addBodyParameter("sign", ss.toLowerCase());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookUtil.setCook(responseInfo,app);
						LogUtil.d(TAG, "我的课程  返回： " + responseInfo.result);
						CookUtil.setCook(responseInfo,app);

						String returnCode = "";
						String returnMsg = "服务器或网络出现错误，请稍后再试~";
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							returnCode = root.optString("code");
							returnMsg = root.optString("message", returnMsg);

							if ("000000".equals(returnCode)) {

								//解析result
								JSONObject result=root.getJSONObject("result");
								JSONArray categorys = result.optJSONArray("subjects");
								// A fresh list is assigned before parsing, so entries from an
								// earlier fetch are dropped rather than appended to.
								app.categoryList = new ArrayList<>();
								ParseHelper.parseCategory(categorys,
										app.categoryList);
								CookUtil.setCook(responseInfo,app);

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}


	/**
	 * 学校登录
	 */
	private void logSchool(final String url, final String userName,final String password, final String schoolName) {
		// First step of school login. It posts auth.login to the school URL passed in rather than
		// to the main prefix. A success code yields data, from and key, which go to logAuth for
		// the second request. A rejected code always clears the saved login and reveals the form,
		// whatever goon holds.
		String encPassword=SecurityUtils.encryptText(password);
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "auth.login");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("user",userName);
		params.addBodyParameter("password", encPassword);
		//对 cmd client user password 进行签名
		List<String> list=new ArrayList<String>();
		list.add("auth.login");
		list.add("chinamoocs");
		list.add(userName);
		list.add(encPassword);
		list.add("SIGN_SECRET_PLACEHOLDER");
		String  ss="";
		try {
			ss=SecurityUtils.setHashMD5List(list);
		}catch (Exception e){

		}
		params.addBodyParameter("sign", ss.toLowerCase());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						app.showProgressDialog(NewLaucherActivity.this, "正在认证，请稍后...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookUtil.setCook(responseInfo,app);
						String returnCode = "";
						String returnMsg = "服务器或网络出现错误，请稍后再试~";
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							returnCode = root.optString("code");
							returnMsg = root.optString("message", returnMsg);
							if ("000000".equals(returnCode)) {
								//解析result
								JSONObject result=root.getJSONObject("result");
								String data=result.optString("data");
								String from=result.optString("from");
								String key=result.optString("key");
								//由认证信息登录
								logAuth(userName,password,schoolName, url,data,from,key);

							}
							else {
								Toast.makeText(NewLaucherActivity.this, returnMsg,
										Toast.LENGTH_SHORT).show();
								app.dismissProgressDialog();
								MyPreference.setLogout(prefs);
								goon = "-1";
								mHandler.sendEmptyMessageDelayed(Anim_Delay_What, Anim_Delay_Time);
							}
						}catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NewLaucherActivity.this, "认证解析出错...",
									Toast.LENGTH_SHORT).show();
							app.dismissProgressDialog();
						}

						app.dismissProgressDialog();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(NewLaucherActivity.this, "获取认证信息失败...",
								Toast.LENGTH_SHORT).show();
						app.dismissProgressDialog();
						mHandler.sendEmptyMessageDelayed(Anim_Delay_What, Anim_Delay_Time);
					}
				});

	}

	/**
	 * 由认证信息登录
	 */
	private void logAuth(final  String name,final String password,final String schoolName, final String schoolUrl, String data, String from, String key) {
		// Exchanges the school's data, from and key for a user session through sys.auth at the
		// main prefix, signing cmd, client, from, data, key and the constant in that order. On
		// success the user is saved as login type 1 with the school name and URL. HomeActivity
		// then opens without checking courseTag.
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "sys.auth");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("from",from);
		params.addBodyParameter("data", data);
		params.addBodyParameter("key", key);
		//对 cmd client from data key 进行签名

		List<String> list=new ArrayList<String>();
		list.add("sys.auth");
		list.add("chinamoocs");
		list.add(from);
		list.add(data);
		list.add(key);
		list.add("SIGN_SECRET_PLACEHOLDER");

		String  ss="";
		try {
			ss=SecurityUtils.setHashMD5List(list);
		}catch (Exception e){

		}
		params.addBodyParameter("sign", ss.toLowerCase());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						app.showProgressDialog(NewLaucherActivity.this, "正在登录，请稍后...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookUtil.setCook(responseInfo,app);
						String returnCode = "";
						String returnMsg = "服务器或网络出现错误，请稍后再试~";
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							returnCode = root.optString("code");
							returnMsg = root.optString("message", returnMsg);
							if ("000000".equals(returnCode)) {
								//解析result
								JSONObject result=root.optJSONObject("result");
								JSONObject data = result.optJSONObject("user");

								long userId=data.optLong("userId");
								String userName=data.optString("aliasName");
								String userHeadImg=data.optString("avatarUrl");
								long inSchool=data.optLong("inSchool");
								int spoc= (int) data.optLong("spoc");

								MyPreference.setLoginInfos(prefs,1,name,password,userId,userName,userHeadImg,inSchool,"0",schoolName,schoolUrl,spoc,"");


							}
							else {
								Toast.makeText(NewLaucherActivity.this, "登录失败...",
										Toast.LENGTH_SHORT).show();
							}
						}catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NewLaucherActivity.this, "登录解析出错...",
									Toast.LENGTH_SHORT).show();
							app.dismissProgressDialog();
						}

						app.dismissProgressDialog();


						// Same failure rule as doLogin: only an automatic login clears the saved
						// user. A parse error before the code is read leaves returnCode empty and
						// also lands here, with the default message.
						if (!"000000".equals(returnCode)) {
							Toast.makeText(NewLaucherActivity.this, returnMsg,
									Toast.LENGTH_SHORT).show();
							if (!goon.equals("-1")) {
								MyPreference.setLogout(prefs);
								goon = "-1";

								mHandler.sendEmptyMessageDelayed(Anim_Delay_What,
										Anim_Delay_Time);

							}
						} else {
							Intent intent = new Intent(NewLaucherActivity.this,
									HomeActivity.class);
							finish();
							startActivity(intent);
							overridePendingTransition(R.anim.my_course_activity_in,
									R.anim.laucher_activity_left);
						}


					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(NewLaucherActivity.this, "获取登录信息失败...",
								Toast.LENGTH_SHORT).show();
						app.dismissProgressDialog();
						mHandler.sendEmptyMessageDelayed(Anim_Delay_What, Anim_Delay_Time);
					}
				});




	}

	/**
	 * 学号登录
	 */
	private void logXh(final String name,final String password, final String schoolname, final String schoolid) {
		// Student-number login. It sends sys.login.no with the school id as orgid, signed over
		// cmd, client, orgid, user, the encrypted password and the constant. Success saves login
		// type 2 with the school name and id, then follows courseTag like doLogin. Any rejected
		// code clears the saved login and reveals the form.
		String encPassword=SecurityUtils.encryptText(password);
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "sys.login.no");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("orgid", schoolid);
		params.addBodyParameter("user", name);
		params.addBodyParameter("password", encPassword);
		//对 cmd client orgid user password 进行签名
		List<String> list=new ArrayList<String>();
		list.add("sys.login.no");
		list.add("chinamoocs");
		list.add(schoolid);
		list.add(name);
		list.add(encPassword);
		list.add("SIGN_SECRET_PLACEHOLDER");
		String  ss="";
		try {
			ss=SecurityUtils.setHashMD5List(list);
		}catch (Exception e){

		}
		params.addBodyParameter("sign", ss.toLowerCase());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						app.showProgressDialog(NewLaucherActivity.this, "正在认证，请稍候...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookUtil.setCook(responseInfo,app);
						String returnCode = "";
						String returnMsg = "服务器或网络出现错误，请稍候再试~";
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							returnCode = root.optString("code");
							returnMsg = root.optString("message", returnMsg);
							if ("000000".equals(returnCode)) {
								//解析result
								JSONObject result=root.optJSONObject("result");
								JSONObject data = result.optJSONObject("user");

								// Fields missing from the user object fall back to optLong's 0 and
								// optString's empty string before being saved.
								long userId=data.optLong("userId");
								String userName=data.optString("aliasName");
								String userHeadImg=data.optString("avatarUrl");
								long inSchool=data.optLong("inSchool");
								int spoc= (int) data.optLong("spoc");

								MyPreference.setLoginInfos(prefs,2,name,password,userId,userName,userHeadImg,inSchool,"0",schoolname,"",spoc,schoolid);

								if (courseTag.equals("1")) {
									Intent intent = new Intent();
									setResult(27, intent);
									finish();
									overridePendingTransition(R.anim.my_course_activity_in,
											R.anim.laucher_activity_left);
								} else {
									Intent intent = new Intent(NewLaucherActivity.this, HomeActivity.class);
									finish();
									startActivity(intent);
									overridePendingTransition(R.anim.my_course_activity_in,
											R.anim.laucher_activity_left);
								}
							}
							else {
								Toast.makeText(NewLaucherActivity.this, "登录失败...",
										Toast.LENGTH_SHORT).show();
								MyPreference.setLogout(prefs);
								goon = "-1";
								mHandler.sendEmptyMessageDelayed(Anim_Delay_What, Anim_Delay_Time);
							}
						}catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NewLaucherActivity.this, "登录解析出错...",
									Toast.LENGTH_SHORT).show();
							app.dismissProgressDialog();
						}

						app.dismissProgressDialog();


					}

					// A transport failure leaves preferences untouched and just reveals the form
					// after the usual delay.
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(NewLaucherActivity.this, "获取认证信息失败...",
								Toast.LENGTH_SHORT).show();
						app.dismissProgressDialog();
						mHandler.sendEmptyMessageDelayed(Anim_Delay_What, Anim_Delay_Time);
					}
				});

	}


}
