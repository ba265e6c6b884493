/*
 * Posts to the URL passed in the "postUrl" extra, sending the stored cookie, and shows the
 * server's sign-in result. onStart shows a progress dialog. onSuccess fills four text views from
 * the JSON fields title, detail, message and result, and picks a success or failure image. The
 * response cookies are then saved through CookUtil.setCook. On an HTTP failure the dialog is
 * dismissed and a toast is shown instead.
 */
package com.solrifen.mooccloud.longzhi.phone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.ZhituApplication;
import com.solrifen.mooccloud.longzhi.phone.util.CookUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到成功失败
 * 
 */
public class Sign extends Activity{

	private ZhituApplication app;
	private TextView titleText;
	private TextView contextText;
	private TextView biggoText;
	private TextView resultText;
	private ImageView imageView;
	private Button backBtn;
	private String postUrl;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		app = (ZhituApplication) this.getApplication();
		postUrl = this.getIntent().getStringExtra("postUrl");
		// initView must run before initData, because the request callbacks write into the views it
		// looks up.
		initView();
		initData();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Sign.this.finish();
			}
		});
		titleText = (TextView) findViewById(R.id.textView1);
		contextText = (TextView) findViewById(R.id.textView2);
		biggoText = (TextView) findViewById(R.id.textView3);
		resultText = (TextView) findViewById(R.id.textView4);
		imageView = (ImageView) findViewById(R.id.imageView1);
	}

	private void initData() {
		RequestParams rp = new RequestParams();
		// Sends the session cookie kept by CookUtil, and the callback later stores the cookies
		// that come back.
		rp.setHeader("Cookie", CookUtil.getCook(app));
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, postUrl, rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				app.showProgressDialog(Sign.this, "正在签到...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Shown when the response has no "message" field. It is not shown when the body
				// isn't JSON; then the texts stay unchanged and only the failure image appears.
				String returnMsg = "服务器或网络出现错误，请稍后再试~";
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// optString returns "" when "code" is missing, and that case falls through to
					// the failure image.
					String returnCode = jsonObject.optString("code");// 000000 成功
					returnMsg = jsonObject.optString("message", returnMsg);// 错误说明
					String titlestr = jsonObject.optString("title", "");
					String contextstr = jsonObject.optString("detail", "");
					String resultstr = jsonObject.optString("result", "");
					titleText.setText(titlestr);
					contextText.setText(contextstr);
					biggoText.setText(returnMsg);
					resultText.setText(resultstr);
					// Only code "000000" together with the message "签到成功" shows biggo. Code
					// "000000" with any other message, or any other code, shows failure.
					if ("000000".equals(returnCode)) {
						if(returnMsg.equals("签到成功")){
							imageView.setBackgroundResource(R.drawable.biggo);
						}else{
							imageView.setBackgroundResource(R.drawable.failure);
						}
					} else {
						imageView.setBackgroundResource(R.drawable.failure);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					imageView.setBackgroundResource(R.drawable.failure);
				}
				// Runs after both a parsed body and a JSONException, so cookies are saved and the
				// dialog is closed in either case.
				CookUtil.setCook(responseInfo, app);
				app.dismissProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				app.dismissProgressDialog();
				Toast.makeText(Sign.this, R.string.on_failure_warn, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
