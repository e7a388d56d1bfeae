/*
 * Drives the withdrawal screen. open logs in and starts it with a money extra of 1289.0. Each test
 * fills the Alipay or bank form, submits it through submit, and reads the outcome from a toast,
 * the finishing state, and the server's balance or trade records. The server's balance before any
 * withdrawal is 1288.50, as the first test shows, so each expected balance is that minus the
 * amount withdrawn.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiXianActivityTest extends WithServer {
	private TiXianActivity tixian;

	@Before
	public void open() throws Exception {
		loginCourier();
		tixian = Robolectric.buildActivity(TiXianActivity.class, new Intent().putExtra("money", "1289.0")).setup().get();
		// Runs the work queued on the main thread during start, so the form is ready before a test
		// fills it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fill(View form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/** Fills the form, with the right pay password, and submits it. */
	private static void submit(View form, String account, String money) {
		fill(form, R.id.accout, account);
		fill(form, R.id.money, money);
		fill(form, R.id.payPassword, "888888");
		form.findViewById(R.id.sure).performClick();
	}

	private String balance() throws Exception {
		// The balance comes back as a string with two decimals, e.g. "1288.50".
		return call("balanceController/getBalance?" + auth(), null).getString("response_data_key");
	}

	@Test
	public void alipayFormRefusesAnEmptyAccountAndTooMuch() throws Exception {
		View form = tixian.findViewById(R.id.content);
		submit(form, "", "100");
		awaitToast("支付宝账号不能为空！");
		// 1300 is above both the 1289.0 passed in and the 1288.50 the server holds.
		submit(form, "courier@example.com", "1300");
		awaitToast("提现金额超出了可提现范围！");
		assertFalse(tixian.isFinishing());
		// Neither refused submission changed the server's balance.
		assertEquals("1288.50", balance());
	}

	@Test
	public void aMalformedAmountOrABalanceNotYetLoadedIsRefused() throws Exception {
		View form = tixian.findViewById(R.id.content);
		submit(form, "courier@example.com", ".");
		awaitToast("提现金额格式不正确！");

		Config.SERVER = server.baseUrl() + "/down"; // the wallet's balance does not load
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// The recharge button opens TiXianActivity from a wallet that could not load a balance.
		wallet.findViewById(R.id.recharge).performClick();
		View blank = awaitNext(wallet, TiXianActivity.class).findViewById(R.id.content);
		shadowOf(Looper.getMainLooper()).idle();
		submit(blank, "courier@example.com", "100");
		// With no balance loaded, even 100 is refused as over the limit.
		awaitToast("提现金额超出了可提现范围！");
	}

	@Test
	public void alipayWithdrawalLowersTheBalance() throws Exception {
		View form = tixian.findViewById(R.id.content);
		submit(form, "courier@example.com", "100");
		awaitToast("提交提现申请成功！");
		assertTrue(tixian.isFinishing());
		// 1288.50 - 100 = 1188.50.
		assertEquals("1188.50", balance());
	}

	@Test
	public void bankWithdrawalIsTheNewestTradeRecord() throws Exception {
		// tv2 switches the form to bank mode. Idling lets the switch finish before the bank fields
		// are looked up.
		tixian.findViewById(R.id.tv2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The bank fields share one parent view, which is passed to fill and submit as the form.
		View form = (View) tixian.findViewById(R.id.bankName).getParent();
		fill(form, R.id.bankName, "工商银行");
		submit(form, "6222020200001234", "88.8");
		awaitToast("提交提现申请成功！");
		assertTrue(tixian.isFinishing());
		// 1288.50 - 88.8 = 1199.70.
		assertEquals("1199.70", balance());
		JSONObject newest = call("tradeRecordController/getTradeRecords?pageIndex=1&" + auth(), null)
				.getJSONArray("response_data_key").getJSONObject(0);
		// The newest record comes first, and its money has two decimals, so 88.8 appears as 88.80.
		assertEquals("WITHDRAW 88.80", newest.getString("tradeType") + " " + newest.getString("money"));
	}
}
