/*
 * Builds one equal-width, centred text tab for each page of a ViewPager's adapter, titled with
 * getPageTitle. Tapping a tab moves the pager to that page, and the pager's page-selected callback
 * recolours the tabs so only the matching one is selected. setViewPager needs a pager that already
 * has an adapter, because it reads the page count once and builds the tabs from it.
 */
package com.example.dongdongshoucourier.view.tab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签，点标签翻到那一页，当前页的标签变色
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	/**
	 * The pager the tabs drive: setViewPager sets it, and every tab's click listener reads it.
	 */
	private ViewPager mViewPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		// Clearing first lets setViewPager run again without doubling the tabs. It also keeps tabs
		// as the only children, which onPageSelected relies on when it casts each child to
		// TextView.
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// 10dp in pixels, e.g. density 2.0 gives 20 px above and below the text.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 splits the row evenly, so four pages give each tab a quarter.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// No page-change event fires for the page already showing, so the first colouring is done
		// by hand.
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			// A position outside the tab range matches no index, so every tab is left unselected
			// in the unselected colour.
			tab.setTextColor(i == position ? 0xff2baf2b : 0xff666666);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
