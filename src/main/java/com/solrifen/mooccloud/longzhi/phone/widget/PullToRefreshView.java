/*
 * Detects vertical pulls past the touch slop on the first AdapterView child: a pull down while the
 * list sits at its top, or a pull up at its bottom. onInterceptTouchEvent records the press and,
 * once a pull is seen, takes the gesture from the list; onTouchEvent then calls the matching
 * listener when the finger lifts. Each side's refreshing flag blocks further calls until its
 * complete method is called.
 */
package com.solrifen.mooccloud.longzhi.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * 包着一个列表的布局：在顶部下拉时通知头部监听（刷新），在底部上拉时通知尾部监听（加载更多）。
 * 刷新结束后调用 onHeaderRefreshComplete / onFooterRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
	private final int touchSlop;
	private float downY;
	private int pullState = PULL_NONE;
	private boolean headerRefreshing, footerRefreshing;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Distance a finger must move before a move counts as a pull, scaled to the screen.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pullState = PULL_NONE;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			// dy is positive when the finger moves down; with a slop of 8, a press at 100 moved to
			// 110 gives 10, a pull down if the list is at its top.
			if (dy > touchSlop && isListAtTop()) {
				pullState = PULL_DOWN;
			} else if (-dy > touchSlop && isListAtBottom()) {
				pullState = PULL_UP;
			}
		}
		// Returning true takes the rest of the gesture from the list, so the lift reaches
		// onTouchEvent.
		return pullState != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// A cancel is treated like a lift, so a pull cut off by a parent still triggers the
		// listener.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (pullState == PULL_DOWN && headerListener != null && !headerRefreshing) {
				headerRefreshing = true;
				headerListener.onHeaderRefresh(this);
			} else if (pullState == PULL_UP && footerListener != null && !footerRefreshing) {
				footerRefreshing = true;
				footerListener.onFooterRefresh(this);
			}
			// Cleared so the next gesture starts with no pull.
			pullState = PULL_NONE;
		} else {
			// 没有子视图接下按下事件时，移动也直接到这里
			onInterceptTouchEvent(ev);
		}
		// Consumes every event so the moves and the lift keep arriving here.
		return true;
	}

	/**
	 * Only direct children are searched; the first AdapterView is used, and null comes back when
	 * there is none.
	 */
	private AdapterView<?> list() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				return (AdapterView<?>) getChildAt(i);
			}
		}
		return null;
	}

	private boolean isListAtTop() {
		AdapterView<?> list = list();
		// No list or an empty one counts as both top and bottom, so a pull in either direction
		// qualifies.
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		// Item 0 must be showing and its top edge must not sit above the top padding; a partly
		// scrolled item 0 is not at top.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isListAtBottom() {
		AdapterView<?> list = list();
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last item must be showing and its bottom must fit above the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
