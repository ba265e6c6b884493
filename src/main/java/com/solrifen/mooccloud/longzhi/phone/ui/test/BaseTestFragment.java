/*
 * Shared base for one quiz question page: the host hands in the question, its zero-based position
 * and the total count through setQuiz, plus the answer-display flag and the listener, before the
 * view is built. Subclasses build the option rows themselves and call doSubmit from their own next
 * button, while showSubmitDialog offers a confirmation that also ends in doSubmit.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.Toast;

import com.solrifen.mooccloud.longzhi.phone.entity.test.TestQuiz;
import com.solrifen.mooccloud.longzhi.phone.util.LogUtil;

/**
 * 测试题
 *
 */
abstract public class BaseTestFragment extends Fragment {
	private final String TAG = "BaseTestFragment";
	protected int order; // 第几题
	protected int size; // 总题目数
	protected TestQuiz quiz;
	protected TestActivity.OnTestOperateListener onTestOperateListener;
	protected boolean showAnswer; //显示正确答案
	protected Button lastBtn,nextBtn;
	/**
	 * Starts at 0; the subclasses raise it on each accepted next-button press, so 1 means grade
	 * this question and any higher value means hand off to the listener.
	 */
	protected int clickTime; //点击PagerBtn的次数：第一次点提交、下一题；第二次点查看成绩、下一章
	protected String rightStr; //正确答案
	
	abstract protected void doSubmit();
	
	public void setQuiz(TestQuiz quiz, int order, int size) {
		this.quiz = quiz;
		this.order = order;
		this.size = size;
	}
	
	public void setShowAnswer(boolean showAnswer) {
		this.showAnswer = showAnswer;
	}

	public void setOnTestOperateListener(TestActivity.OnTestOperateListener onTestOperateListener) {
		this.onTestOperateListener = onTestOperateListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.d("tang", TAG + " :::::  " + "onCreate() ");
	}

	
	protected void showCanotNextToast(Context context) {
		Toast.makeText(context, "请把当前的题目做完，才可以进入下一题~~", Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * 显示提交前的提示
	 */
	protected void showSubmitDialog(final Context context) {
		// Confirming calls doSubmit directly without raising clickTime, so the branch taken there
		// depends on whatever count the subclass has reached; cancelling just closes the dialog.
		new AlertDialog.Builder(context)
		.setTitle("确定要提交吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doSubmit();
			}
		})
		.setNegativeButton("取消", null)
		.create().show();
	}

}
