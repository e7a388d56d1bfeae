/*
 * Drives MyOrderListActivity, whose fragment in R.id.content holds a ViewPager of six status tabs,
 * each a list loaded from the server. The tests cover a tab surviving recreation, a server answer
 * that arrives after the screen is destroyed, next-page requests that fail or are refused before
 * one succeeds, tab switching with a row tap, and the empty-list tip. myOrders returns null until
 * a tab's fragment has a view, so each helper here checks for null.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My grabbed orders: six status tabs, each a list (MyOrderListActivity hosts GetOrderFragment). */
@RunWith(RobolectricTestRunner.class)
public class GetOrderFragmentTest extends WithServer {
	private MyOrderListActivity activity;

	/**
	 * The tab's root view is taken as the list's parent.
	 */
	private View page(int position) {
		ListView list = myOrders(activity, position);
		return list == null ? null : (View) list.getParent();
	}

	/** data rows of the tab's list, -1 before it has any */
	private int rows(int tab) {
		// For example, four adapter rows with one header and one footer give 2.
		ListView list = myOrders(activity, tab);
		return list == null || list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void aTabKeepsItsStatusWhenRecreatedAndIgnoresAnAnswerAfterItCloses() throws Exception {
		loginCourier();
		ActivityController<MyOrderListActivity> screen = Robolectric.buildActivity(MyOrderListActivity.class).setup();
		// recreate destroys and rebuilds the activity, so two rows afterwards show the tab
		// reloaded its list.
		screen.recreate();
		activity = screen.get();
		await(() -> rows(0) == 2);

		call("accountController/login", "account=13800000001&password=123456"); // answers 501 from now on
		synchronized (server) { // the stand-in answers under its lock: it answers after the courier left
			ActivityController<MyOrderListActivity> left = Robolectric.buildActivity(MyOrderListActivity.class).setup();
			// Waiting for the tab's list means its request is sent before the activity is
			// destroyed.
			await(() -> myOrders(left.get(), 0) != null);
			left.pause().stop().destroy();
		}
		// Runs the looper for half a second so the late answer reaches the destroyed screen; the
		// test passes if nothing throws.
		long end = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void aRefreshedTabWithMoreOrdersLoadsTheNextPageAfterFailedTries() throws Exception {
		loginCourier();
		activity = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		await(() -> rows(0) == 2);
		// Grabbing four open orders gives the courier six in tab 0. The refreshed first page shows
		// five, which leaves the sixth for the next page.
		for (int id = 2001; id <= 2004; id++) {
			call("orderController/grabOrder", auth() + "&orderId=" + id + "&money=1&pickupFee=0&homeDeliveryFee=0");
		}
		activity.sendBroadcast(new Intent("Broadcast_OrderRefresh_callBack").putExtra("message", "refresh"));
		await(() -> rows(0) == 5);
		ListView list = myOrders(activity, 0);
		// The footer is the adapter's last row.
		TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		Config.SERVER = server.baseUrl() + "/down";
		footer.performClick();
		await(() -> "点击加载更多".equals(footer.getText().toString()));
		Config.SERVER = server.baseUrl();
		// A fresh login replaces the token the app holds, so the next-page request is refused with
		// 501.
		call("accountController/login", "account=13800000001&password=123456");
		footer.performClick();
		awaitToast("账号已在别处登陆，请重新登陆！501");
		// After the refusal the footer is back to its load-more text, so the page can be tried
		// again.
		assertEquals("点击加载更多", footer.getText().toString());
		// Refills LoginEntry with the new token, so the third tap is accepted.
		loginCourier();
		footer.performClick();
		await(() -> rows(0) == 6);
	}

	@Test
	public void aTabShowsItsStatusAndATapOpensTheOrder() throws Exception {
		loginCourier();
		activity = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		ViewGroup indicator = (ViewGroup) activity.findViewById(R.id.indicator);
		assertEquals(6, indicator.getChildCount());
		assertEquals("已完成", ((TextView) indicator.getChildAt(3)).getText().toString());
		indicator.getChildAt(3).performClick();
		// The pager moves at once on the tab tap, before any looper run.
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		// The fragment, its list and its adapter can each still be null while the tab loads.
		await(() -> myOrders(activity, 3) != null && myOrders(activity, 3).getAdapter() != null && myOrders(activity, 3).getAdapter().getCount() == 3);
		assertEquals(true, indicator.getChildAt(3).isSelected());
		// Position 1 is the first row after the header.
		myOrders(activity, 3).performItemClick(null, 1, 1);
		android.content.Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailMaiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1008", next.getStringExtra("orderId"));
		assertEquals("ORDER_ACCOMPLISHED", next.getStringExtra("status"));
	}

	@Test
	public void aCourierWithoutOrdersSeesTheNoDataTip() throws Exception {
		// Account 2 has no orders on the server.
		login("13800000002", "654321");
		activity = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		await(() -> page(0) != null && page(0).findViewById(R.id.noDataTip).getVisibility() == View.VISIBLE);
		// Once the empty answer is shown, the progress bar is hidden.
		assertEquals(View.GONE, page(0).findViewById(R.id.progressbar).getVisibility());
	}
}
