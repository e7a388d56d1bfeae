/*
 * Shows orders split by status in six swipeable tabs. startTab attaches a FragmentPagerAdapter to
 * the ViewPager and links the TabPageIndicator to it. The adapter is built on the child fragment
 * manager because its pages live inside this fragment. Each page is an OrderStatusTestFragment
 * created for the status at the same index in orderStatus, and its title is the matching tabTitles
 * entry in upper case.
 */
package com.example.dongdongshoucourier.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.base.BaseFragment;
import com.example.dongdongshoucourier.entry.OrderStatus;
import com.example.dongdongshoucourier.view.tab.TabPageIndicator;

/**
 * @category 抢订单
 */
public class GetOrderFragment extends BaseFragment {
	private ViewPager viewpager;
	private TabPageIndicator indicator;
	/**
	 * tabTitles and orderStatus are parallel arrays: the title at index i labels the tab for the
	 * status at index i, so both must keep the same length and order.
	 */
	private String[] tabTitles={"待选择","待付款","已付款","已完成","已过期","已取消"};
	private String[] orderStatus={OrderStatus.WAIT_FOR_CHOICE,OrderStatus.WAIT_FOR_PAY,OrderStatus.ORDER_PAIED,
			OrderStatus.ORDER_ACCOMPLISHED,OrderStatus.ORDER_OVERDUE,OrderStatus.ORDER_BEEN_CANCELED};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_getorder, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		startTab();
	}

	private void startTab() {
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(
				getChildFragmentManager());
		viewpager.setAdapter(adapter);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(viewpager);
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The modulo keeps the index inside the arrays. With getCount fixed at six, positions
			// 0 to 5 map to themselves.
			return OrderStatusTestFragment.newInstance(orderStatus[position
					% tabTitles.length]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position % tabTitles.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}
	}
}
