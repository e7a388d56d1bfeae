/*
 * Checks CouponListActivity's paging. After login, the first page shows five coupons. A footer tap
 * while requests fail brings the footer back to its load-more text. A second tap against the
 * working server appends a sixth coupon.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;
import com.example.dongdongshoucourier.entry.CouponEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponListActivityTest extends WithServer {

	@Test
	public void firstPageHoldsFiveAndTheFooterLoadsTheSixthAfterAFailedTry() throws Exception {
		loginCourier();
		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		ListView list = coupons.findViewById(R.id.xListView);
		// Waits until the list is wrapped for its footer and the wrapped adapter exists.
		await(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		ListAdapter coupon = rows.getWrappedAdapter();
		// The wrapped adapter excludes the footer, so five counts coupons only.
		assertEquals(5, coupon.getCount());

		// For a footer position, HeaderViewListAdapter returns the footer view itself, so clicks
		// on it reach the app's listener.
		TextView footer = (TextView) rows.getView(rows.getCount() - 1, null, list);
		Config.SERVER = server.baseUrl() + "/down"; // the next page fails
		footer.performClick();
		// The load-more text returning means the failed page was given up and another tap is
		// accepted.
		await(() -> "点击加载更多".equals(footer.getText().toString()));
		Config.SERVER = server.baseUrl();
		footer.performClick();
		// The captured adapter grows in place, so the same reference shows the sixth coupon.
		await(() -> coupon.getCount() == 6);
		assertEquals("老带新奖励", ((CouponEntry) coupon.getItem(5)).getName());
	}
}
