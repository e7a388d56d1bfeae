/*
 * Logs in, opens MyWalletActivity and waits for its trade list. It checks the balance text and the
 * five records, then checks that recharge opens TiXianActivity with that balance and that coupon
 * opens CouponListActivity.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest extends WithServer {

	@Test
	public void showsTheBalanceRoundedDownAndTradeRecordsAndOpensWithdrawAndCoupons() throws Exception {
		loginCourier();
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		TextView money = wallet.findViewById(R.id.money);
		ListView list = wallet.findViewById(R.id.xListView);
		// Waits until the list is wrapped and its records adapter exists.
		await(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
		assertEquals("1288", money.getText().toString());
		// The wrapped adapter excludes header and footer, so five counts records only.
		assertEquals(5, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		wallet.findViewById(R.id.recharge).performClick();
		TiXianActivity withdraw = awaitNext(wallet, TiXianActivity.class);
		// The balance goes to the withdraw screen as a string equal to the shown text.
		assertEquals("1288", withdraw.getIntent().getStringExtra("money"));
		wallet.findViewById(R.id.coupon).performClick();
		awaitNext(wallet, CouponListActivity.class);
	}
}
