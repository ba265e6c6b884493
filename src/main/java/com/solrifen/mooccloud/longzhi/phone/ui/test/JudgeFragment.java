/*
 * True/false question page that reuses the shared options layout with two fixed rows, A for 正确 and
 * B for 错误. The choice lives in quiz.radioSelected (-1 until chosen), so a previously picked
 * answer is drawn again when the view is rebuilt. The next button moves through two stages via
 * clickTime: the first accepted press grades the answer into quiz.userCorrect and relabels the
 * button, and later presses call the listener's onSubmit. The back button simply forwards to
 * onLast.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.test;

import android.os.Bundle;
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
 * 判断题
 *
 */
public class JudgeFragment extends BaseTestFragment {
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
		
		// The row index doubles as the answer code stored in radioSelected: 0 is 正确 and 1 is 错误,
		// and the tag set below carries it to the click listener.
		for(int i=0;i<2;i++){
			View radioItemView = inflater.inflate(R.layout.radio_item, null);
			
			TextView noTxt = (TextView) radioItemView.findViewById(R.id.radio_item_no);
			char c = (char) ('A'+i);
			noTxt.setText(String.valueOf(c));
			
			TextView content = (TextView) radioItemView.findViewById(R.id.radio_item_content);
			if(i == 0){
				content.setText("正确");
			} else {
				content.setText("错误");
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
				// Grading is refused while nothing is chosen; clickTime is raised only after this
				// check passes and only when a listener is set.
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
		// First press: relabel the button (查看成绩 on the last question with the back button removed,
		// 下一题 otherwise) and grade; any later press forwards to onSubmit and hides the next
		// button.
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
		}
	}

	/**
	 * Any selection other than 0 counts as 错误, so userCorrect is true when the choice agrees with
	 * jugdeAnswer; for example jugdeAnswer false with row 1 picked gives true and the hint 正确答案:
	 * B. The hint toast appears only if showAnswer is set.
	 */
	private void checkAnswer() {
		//用户答案判断 --> 记录在quiz中
		if(quiz.radioSelected == 0){  // “正确”
			if(quiz.jugdeAnswer){
				quiz.userCorrect = true;
			} else {
				quiz.userCorrect = false;
			}
		} else { // “错误”
			if(quiz.jugdeAnswer){
				quiz.userCorrect = false;
			} else {
				quiz.userCorrect = true;
			}
		}
		
		//显示正确答案 
		if(quiz.jugdeAnswer){
			rightStr = "正确答案: A";
		} else {
			rightStr = "正确答案: B";
		}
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
			// Only two icons exist, so the tapped row is marked selected and the other cleared;
			// this listener does not look at clickTime, so the recorded choice can still change
			// after grading.
			int tag = (Integer) v.getTag();
			if(tag == 0){  //点击“正确”
				icons.get(0).setBackgroundResource(R.drawable.srudy_bt_radiobox_selected);
				icons.get(1).setBackgroundResource(R.drawable.srudy_bt_radiobox_normal);
			} else {  //点击“错误”
				icons.get(0).setBackgroundResource(R.drawable.srudy_bt_radiobox_normal);
				icons.get(1).setBackgroundResource(R.drawable.srudy_bt_radiobox_selected);
			}
			
			//记录
			quiz.radioSelected = tag;  //0:正确 1：错误	
		}
	}

}
