package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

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
	public void firstPageHoldsFiveAndTheFooterLoadsTheSixth() throws Exception {
		loginCourier();
		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		ListView list = coupons.findViewById(R.id.xListView);
		await(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		ListAdapter coupon = rows.getWrappedAdapter();
		assertEquals(5, coupon.getCount());

		rows.getView(rows.getCount() - 1, null, list).performClick(); // the footer
		await(() -> coupon.getCount() == 6);
		assertEquals("老带新奖励", ((CouponEntry) coupon.getItem(5)).getName());
	}
}
