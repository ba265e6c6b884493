/*
 * Multiple-choice question page: one checkbox row per option in quiz.options, labelled A, B, C and
 * so on. setQuiz makes sure quiz.multipleSelecteds has a slot per option, the rows restore and
 * toggle those slots, and isUserChecked records that the answer has been touched. The next button
 * works in two stages through clickTime: the first accepted press grades by comparing every slot
 * with its option's correct flag and freezes the checkboxes, and later presses call onSubmit and
 * hide both buttons.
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
import com.solrifen.mooccloud.longzhi.phone.entity.test.Option;
import com.solrifen.mooccloud.longzhi.phone.entity.test.TestQuiz;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选题
 *
 */
public class MultipleFragment  extends BaseTestFragment {
	private TestActivity mActivity;
	private View mParent;
	private LayoutInflater inflater;
	LinearLayout optionsLayout;
	private List<View> icons = new ArrayList<View>(); //选项的图标（多选框）
	/**
	 * Never reset once true, so the next button accepts the answer after any toggle or restored
	 * selection, even if every box has since been cleared.
	 */
	boolean isUserChecked;
	
	@Override
	public void setQuiz(TestQuiz quiz, int order, int size) {
		super.setQuiz(quiz, order, size);
		// A missing or too-short array is replaced with a fresh all-false one, dropping earlier
		// picks; for example 4 options and a null array give boolean[4]. A longer array is kept as
		// it is.
		if(quiz.multipleSelecteds == null || quiz.multipleSelecteds.length<quiz.options.size()){
			quiz.multipleSelecteds = new boolean[quiz.options.size()];
		}
	}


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
			View multipleItemView = inflater.inflate(R.layout.multiple_item, null);
			
			TextView noTxt = (TextView) multipleItemView.findViewById(R.id.multiple_item_no);
			char c = (char) ('A'+i);
			noTxt.setText(String.valueOf(c));
			
			TextView content = (TextView) multipleItemView.findViewById(R.id.multiple_item_content);
			content.setText(Html.fromHtml(quiz.options.get(i).content));
			
			View icon = multipleItemView.findViewById(R.id.multiple_item_icon);
			// The icon's selected state mirrors the stored slot and is what the click listener
			// toggles on.
			if(quiz.multipleSelecteds[i]){
				icon.setBackgroundResource(R.drawable.srudy_bt_checkbox_selected);
				icon.setSelected(true);
				isUserChecked = true;
			}
			icons.add(icon);
			
			multipleItemView.setTag(i);
			multipleItemView.setOnClickListener(itemClickListener);
			optionsLayout.addView(multipleItemView);
		}
		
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
				if(!isUserChecked){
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
			//TODO 到评测！
			onTestOperateListener.onSubmit();
			nextBtn.setVisibility(View.GONE);
			lastBtn.setVisibility(View.GONE);
		}
	}

	private void checkAnswer() {
		//用户答案判断 --> 记录在quiz中
		StringBuffer rigthStr = new StringBuffer("正确答案: ");
		quiz.userCorrect = true;
		// icons holds one entry per option, so this walks every option and a single mismatch makes
		// the answer wrong. With A and C flagged correct, picking A and C gives true and the hint
		// 正确答案: AC; picking only A gives false.
		for (int i=0; i<icons.size(); i++) {
			Option option = quiz.options.get(i);
			if(quiz.multipleSelecteds[i] != option.isCorret){
				quiz.userCorrect = false;
			}
			if(option.isCorret){
				rigthStr.append((char)('A'+i));
			}
		}
		
		//显示正确答案 
		if(showAnswer){
			// rightStr is refreshed only when the hint is actually shown.
			this.rightStr = rigthStr.toString();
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
			// After the grading press (clickTime 1) taps are ignored, so the graded answer stays
			// fixed until the next stage.
			if (clickTime != 1) {
					View icon = icons.get(tag);
					if (icon.isSelected()) {
						icon.setBackgroundResource(R.drawable.srudy_bt_checkbox_normal);
						icon.setSelected(false);
						quiz.multipleSelecteds[tag] = false;
						
					} else {
						icon.setBackgroundResource(R.drawable.srudy_bt_checkbox_selected);
						icon.setSelected(true);
						quiz.multipleSelecteds[tag] = true;
					}
					
					isUserChecked = true;
			} 
		}
	}


}
