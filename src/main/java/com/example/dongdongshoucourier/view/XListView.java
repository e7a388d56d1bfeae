/*
 * Adds pull-to-refresh through a text header and tap-to-load-more through a text footer.
 * onTouchEvent adds up the downward drag while the list is at its top, and on release it calls
 * onRefresh once the drag passes the threshold. The footer's click calls onLoadMore. Callers reset
 * the tip texts with stopRefresh and stopLoadMore when loading ends.
 */
package com.example.dongdongshoucourier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的列表。列表头占第 0 行，数据从第 1 行开始
 */
public class XListView extends ListView {
	private IXListViewListener mListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private float mLastY;
	private float mPulled;
	/**
	 * Pull threshold in pixels, 50 dp. On a density of 2.0 it is 100 px.
	 */
	private final float mRefreshDistance;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshDistance = 50 * context.getResources().getDisplayMetrics().density;
		mHeaderView = createTip(context, "下拉刷新");
		// Passing false makes the header non-selectable. Because it is added here, adapter rows
		// start at list position 1.
		addHeaderView(mHeaderView, null, false);
		mFooterView = createTip(context, "点击加载更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap loads more only while loading is enabled and a listener is set.
				if (mEnablePullLoad && mListener != null) {
					mFooterView.setText("正在加载...");
					mListener.onLoadMore();
				}
			}
		});
		addFooterView(mFooterView, null, false);
	}

	private static TextView createTip(Context context, String text) {
		TextView tip = new TextView(context);
		tip.setText(text);
		tip.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		tip.setPadding(padding, padding, padding, padding);
		return tip;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used, so the drag is measured independently of list scrolling.
			mLastY = ev.getRawY();
			mPulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Drag is counted only while position 0, the header, is the first visible row.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0) {
				mPulled += ev.getRawY() - mLastY;
				mHeaderView.setText(mPulled > mRefreshDistance ? "松开刷新" : "下拉刷新");
			}
			// mLastY is updated on every move, so drag done while scrolled down never counts once
			// the top is reached.
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// For example, with a 100 px threshold, a 120 px pull calls onRefresh on release and
			// an 80 px pull does not.
			if (mEnablePullRefresh && mPulled > mRefreshDistance && mListener != null) {
				mHeaderView.setText("正在刷新...");
				mListener.onRefresh();
			}
			mPulled = 0;
			break;
		}
		// The event still reaches ListView, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// The footer is added back only when none is attached, which avoids adding it twice.
		if (enable && getFooterViewsCount() == 0) {
			addFooterView(mFooterView, null, false); // 去掉过的底部重新加上
		}
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mHeaderView.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mFooterView.setText("点击加载更多");
	}

	/** 数据不足一页时去掉底部 */
	public void removeFooterView() {
		// setPullLoadEnable(true) adds the footer back after this.
		removeFooterView(mFooterView);
	}

	/**
	 * onRefresh runs on release past the threshold, and onLoadMore runs on a footer tap.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
