/*
 * Shows one sorting question as a draggable list and grades the order the user leaves it in.
 * onActivityCreated builds a DragSortListView over quiz.options, so each drop reorders that list
 * through the adapter. The next button does nothing but show a toast until at least one drop has
 * happened. Its first press grades the list and may toast the correct order. Its second press
 * hands control back to the activity through onTestOperateListener.onSubmit. The question's
 * position and the question count (order, size) decide whether the previous button is hidden and
 * how the next button is labelled.
 */
package com.solrifen.mooccloud.longzhi.phone.ui.test;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.solrifen.mooccloud.longzhi.phone.R;
import com.solrifen.mooccloud.longzhi.phone.entity.test.Option;
import com.solrifen.mooccloud.longzhi.phone.util.LogUtil;

import java.util.List;

public class SortFragment extends BaseTestFragment {

    private final String TAG = "SortFragment";
    private LayoutInflater inflater;
    LinearLayout optionsLayout;
    private SortArrayAdapter adapter;
    private DragSortListView mDslv;
    private TestActivity mActivity;
    private View mParent;
    /**
     * Set by the first drop, even a drop that leaves the item where it was; until then the next
     * button only shows a toast.
     */
    boolean isUserChecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // With no container there is nothing to attach to, so no view is returned.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_sort, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParent = getView();
        mActivity = (TestActivity) getActivity();

        optionsLayout = (LinearLayout) mParent.findViewById(R.id.options_layout);
        lastBtn = (Button) mParent.findViewById(R.id.last_question_btn);
        nextBtn = (Button) mParent.findViewById(R.id.submit_btn);

        // The list is inflated without a parent and then added to optionsLayout, so it is laid out
        // inside that container.
        mDslv = (DragSortListView) inflater.inflate(R.layout.dslv_fragment_main, null, false);
        // The adapter wraps quiz.options itself, so the remove and insert calls in the drop
        // listener reorder the same list that checkAnswer later grades.
        adapter = new SortArrayAdapter(mActivity, R.layout.list_item_handle_left, R.id.sort_item_text, quiz.options);
        mDslv.setAdapter(adapter);
        mDslv.setDropListener(onDropListener);
        optionsLayout.addView(mDslv);

        // The same controller serves as both the float view manager and the touch listener, so
        // drags that start on the handle are tracked and drawn by one object.
        DragSortController controller = buildController(mDslv);
        mDslv.setFloatViewManager(controller);
        mDslv.setOnTouchListener(controller);
        mDslv.setDragEnabled(true);

        if (order == 0) {
            // 第一题时隐藏上一题按钮
            lastBtn.setVisibility(View.INVISIBLE);
        }
        if (order == size - 1) {
            // 最后一题显示提交
            nextBtn.setText("提交");
        }
        lastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTestOperateListener != null) {
                    onTestOperateListener.onLast();
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isUserChecked) {
                    showCanotNextToast(mActivity);
                } else {
                    if (onTestOperateListener != null) {
                        // clickTime counts presses: on the first press doSubmit grades, and on any
                        // later press it submits.
                        clickTime++;
                        doSubmit();
                    }
                }
            }
        });
    }

    @Override
    protected void doSubmit() {
        // On the first press the button is relabelled and the answer graded; on the last question
        // the previous button is removed and the label becomes the score page. On any later press
        // the activity is told to move on, and the button is hidden so it cannot submit again.
        if (clickTime == 1) {
            if (order == size - 1) {
                // 最后一题的时候隐藏上一题按钮
                lastBtn.setVisibility(View.GONE);
                nextBtn.setText("查看成绩");
            } else {
                nextBtn.setText("下一题");
            }
            checkAnswer();
        } else {
            onTestOperateListener.onSubmit();
            nextBtn.setVisibility(View.GONE);
        }
    }

    // 检查用户答案排序
    private void checkAnswer() {
        // Position i must hold the option whose order is i+1. For example, orders [1,3,2] fail at
        // i=1 because 2 != 3, and the loop stops at the first mismatch.
        quiz.userCorrect = true;
        for (int i = 0; i < quiz.options.size(); i++) {
            LogUtil.d(TAG, quiz.options.get(i).toPrintSort());
            // 选项不是正确的。
            if ((i + 1) != quiz.options.get(i).order) {
                quiz.userCorrect = false;
                break;
            }
        }
        if (showAnswer) {
            char c = 'A';
            StringBuffer sb = new StringBuffer("正确顺序: ");
            // Builds the answer letters by rank: for each rank i+1 it finds the option with that
            // order and appends 'A' plus its idx. For example, options with idx 0, order 2 and idx
            // 1, order 1 give "BA".
            for (int i = 0; i < quiz.options.size(); i++) {
                for(Option o : quiz.options){
                    if((i+1)==o.order){
                        sb.append((char)(c+o.idx));
                        break;
                    }
                }
            }
            // rightStr is kept on the fragment as well as shown in the toast.
            rightStr = sb.toString();
            Toast.makeText(mActivity, rightStr, Toast.LENGTH_SHORT).show();
        }

    }

    private DragSortListView.DropListener onDropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    isUserChecked = true;
                    // A move is a remove followed by an insert at the target index: dragging from
                    // 0 to 2 in [A,B,C] gives [B,C], then [B,C,A].
                    if (from != to) {
                        Option item = adapter.getItem(from);
                        adapter.remove(item);
                        adapter.insert(item, to);
                    }
                }
            };

    /**
     * Drags start only from the row's handle view, once movement begins; removal is off and
     * sorting is on, so rows can be reordered but not deleted.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.sort_item_drag_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        return controller;
    }

    class SortArrayAdapter extends ArrayAdapter<Option> {

        public void setSubmint(boolean isSubmint) {
        }

        public SortArrayAdapter(Context context, int resource, int textViewResourceId, List<Option> objects) {
            super(context, resource, textViewResourceId, objects);
            setSubmint(false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses ArrayAdapter's default binding, which writes each Option's toString into
            // sort_item_text.
            return super.getView(position, convertView, parent);
        }

    }

}
