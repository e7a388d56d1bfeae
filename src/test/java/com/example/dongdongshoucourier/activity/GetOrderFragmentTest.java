package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My grabbed orders: six status tabs, each a list (MyOrderListActivity hosts GetOrderFragment). */
@RunWith(RobolectricTestRunner.class)
public class GetOrderFragmentTest extends WithServer {
	private MyOrderListActivity activity;

	private View page(int position) {
		ListView list = myOrders(activity, position);
		return list == null ? null : (View) list.getParent();
	}

	@Test
	public void aTabShowsItsStatusAndATapOpensTheOrder() throws Exception {
		loginCourier();
		activity = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		ViewGroup indicator = (ViewGroup) activity.findViewById(R.id.indicator);
		assertEquals(6, indicator.getChildCount());
		assertEquals("已完成", ((TextView) indicator.getChildAt(3)).getText().toString());
		indicator.getChildAt(3).performClick();
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		await(() -> myOrders(activity, 3) != null && myOrders(activity, 3).getAdapter() != null && myOrders(activity, 3).getAdapter().getCount() == 3);
		assertEquals(true, indicator.getChildAt(3).isSelected());
		myOrders(activity, 3).performItemClick(null, 1, 1);
		android.content.Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailMaiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1008", next.getStringExtra("orderId"));
		assertEquals("ORDER_ACCOMPLISHED", next.getStringExtra("status"));
	}

	@Test
	public void aCourierWithoutOrdersSeesTheNoDataTip() throws Exception {
		login("13800000002", "654321");
		activity = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		await(() -> page(0) != null && page(0).findViewById(R.id.noDataTip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page(0).findViewById(R.id.progressbar).getVisibility());
	}
}
