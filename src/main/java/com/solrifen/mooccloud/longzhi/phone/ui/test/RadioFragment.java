/*
 * Single-choice question page: one radio row per option, labelled A, B, C in order, with the
 * chosen index kept in quiz.radioSelected (-1 means none). While building the rows it also
 * prepares the 正确答案 hint from the option flagged correct. The next button works in two stages
 * through clickTime: the first accepted press grades the stored index and freezes the choice, and
 * later presses call onSubmit.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.test;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrifen.mooccloud.longzhi.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选题
 *
 */
public class RadioFragment extends BaseTestFragment {
	private TestActivity mActivity;
	private View mParent;
	private LayoutInflater inflater;
	LinearLayout optionsLayout;
	private List<View> icons = new ArrayList<View>(); //选项的图标（单选框）

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		
		return (container == null)? null : inflater.inflate(R.layout.fragment_test_radio_multiple, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = (TestActivity) getActivity();
		optionsLayout = (LinearLayout) mParent.findViewById(R.id.options_layout);
		lastBtn = (Button) mParent.findViewById(R.id.last_question_btn);
		nextBtn = (Button) mParent.findViewById(R.id.submit_btn);
		
		itemClickListener = new ItemClickListener();
		
		for(int i=0;i<quiz.options.size();i++){
			View radioItemView = inflater.inflate(R.layout.radio_item, null);
			
			TextView noTxt = (TextView) radioItemView.findViewById(R.id.radio_item_no);
			char c = (char) ('A'+i);
			noTxt.setText(String.valueOf(c));
			
			TextView content = (TextView) radioItemView.findViewById(R.id.radio_item_content);
			content.setText(Html.fromHtml(quiz.options.get(i).content));
			
			// If several options carry the correct flag the last one wins; with the third option
			// correct the hint becomes 正确答案: C. If none does, rightStr keeps whatever value it had
			// before.
			if(quiz.options.get(i).isCorret){
				rightStr = "正确答案: " + c;
			}
			
			View icon = radioItemView.findViewById(R.id.radio_item_icon);
			if(quiz.radioSelected == i){
				icon.setBackgroundResource(R.drawable.srudy_bt_radiobox_selected);
			}
			icons.add(icon);
			
			radioItemView.setTag(i);
			radioItemView.setOnClickListener(itemClickListener);
			optionsLayout.addView(radioItemView);
		}
		
		// order is zero-based: the first question hides the back button and the last one labels
		// the next button 提交.
		if(order == 0){
			lastBtn.setVisibility(View.INVISIBLE);
		}
		if(order == size-1){
			nextBtn.setText("提交");
		}
		
		lastBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onTestOperateListener != null){
					onTestOperateListener.onLast();
				} 
			}
		});
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This -1 check is what keeps checkAnswer from looking up options with index -1.
				if(quiz.radioSelected == -1){
					showCanotNextToast(mActivity);
				}else if(onTestOperateListener != null){
					clickTime++;
					doSubmit();
				} 
			}
		});
		
	}
	
	@Override
	protected void doSubmit() {
		// The first accepted press relabels the button and grades; later presses hand off to
		// onSubmit and hide only the next button.
		if(clickTime==1){
			if(order == size-1){
				lastBtn.setVisibility(View.GONE);
				nextBtn.setText("查看成绩");
			} else {
				nextBtn.setText("下一题");
			}
			
			//判断答案
			checkAnswer();
			
		} else {
			onTestOperateListener.onSubmit();
			nextBtn.setVisibility(View.GONE);
		}
	}

	private void checkAnswer() {
		//用户答案判断 --> 记录在quiz中
		if(quiz.options.get(quiz.radioSelected).isCorret){
			quiz.userCorrect = true;
		} else {
			quiz.userCorrect = false;
		}
		
		//显示正确答案 
		if(showAnswer){
			Toast.makeText(mActivity, rightStr, Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * 选项的点击事件
	 *
	 */
	ItemClickListener itemClickListener;
	class ItemClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			// Tapping a row selects it and clears every other icon, so exactly one stays selected;
			// once graded (clickTime 1) taps change nothing.
			if(clickTime!=1){
				//点击某个选项，该选项置为已选，其他选项置为不选
				for(int i=0;i<icons.size();i++){
					View icon = icons.get(i);
					if(i == tag){
						icon.setBackgroundResource(R.drawable.srudy_bt_radiobox_selected);
						icon.setSelected(true);
					} else {
						icon.setBackgroundResource(R.drawable.srudy_bt_radiobox_normal);
						icon.setSelected(false);
					}
				}
				
				//记录
				quiz.radioSelected = tag;
			}

		}
	}

}
