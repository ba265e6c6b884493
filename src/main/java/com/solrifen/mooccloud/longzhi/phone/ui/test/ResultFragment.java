/*
 * Final score screen: setData turns the counts into a whole-percent score before the view exists,
 * and onActivityCreated records a new best score, shows the score and attempt info, asks a service
 * to submit the score, then closes the activity two seconds later. It reads the chapter, database
 * manager and attempt fields from the host TestActivity, so it must be attached to one.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.test;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.util.LogUtil;

@SuppressLint("HandlerLeak") 
public class ResultFragment extends Fragment {
	private final String TAG = "ResultFragment";
	
	protected TestActivity mActivity;
	private View mParent;
	int score;
	long userId;
	String chapterId;
	
	public void setData(int correct, int total, long userId, String chapterId) {
		LogUtil.d(TAG, "correct:" + correct + ", total:" + total);
		// Rounds half up to a whole percent: 7 of 9 gives 77.78 + 0.5, which truncates to 78. With
		// total 0 the division gives Infinity or, for 0 of 0, NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0.
		score = (int) (100.0 * correct / total + 0.5);
		this.userId = userId;
		this.chapterId = chapterId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (container == null)? null : inflater.inflate(R.layout.fragment_test_result, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = (TestActivity) getActivity();
		
		// Only a strictly higher score is saved, mirrored into the in-memory chapter and reported
		// through addChangeChapter.
		if(score > mActivity.chapter.bestScore){
			mActivity.dbManager.updateChapterScore(userId, chapterId, score);
			mActivity.chapter.bestScore = score;
			mActivity.app.sd.addChangeChapter(chapterId);
		}
		
		TextView scoreTxt = (TextView) mParent.findViewById(R.id.score_txt);
		scoreTxt.setText(score+"");
		
		TextView timeInfo = (TextView) mParent.findViewById(R.id.test_time_info);
		if("0".equals(mActivity.testNumFlag)){
			//显示测试信息
			timeInfo.setText("已测试次数："+(mActivity.times+1)+" / 最多可测试次数："+mActivity.testNum);
		} else {
			timeInfo.setVisibility(View.INVISIBLE);
		}
		
		// 提交分数
		Intent intent = new Intent("com.solrifen.mooccloud.longzhi.phone.zhituservice");
		intent.putExtra("ServiceFlag", "Submit_Score_Service_Flag");
		intent.putExtra("userId", userId);
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("chapterId", Long.parseLong(chapterId));
		intent.putExtra("score", score);
		getActivity().startService(intent);
		
		// The no-argument Handler is tied to the looper of the thread that creates the fragment;
		// message 1 finishes the activity after 2000 ms.
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				mActivity.finish();
			}
		}
	};

}
