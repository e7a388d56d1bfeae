package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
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
		Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content);
		Fragment page = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
		return page == null ? null : page.getView();
	}

	private ListView listOf(int position) {
		View page = page(position);
		return page == null ? null : (ListView) page.findViewById(R.id.xListView);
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
		await(() -> listOf(3) != null && listOf(3).getAdapter() != null && listOf(3).getAdapter().getCount() == 3);
		assertEquals(true, indicator.getChildAt(3).isSelected());
		listOf(3).performItemClick(null, 1, 1);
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
