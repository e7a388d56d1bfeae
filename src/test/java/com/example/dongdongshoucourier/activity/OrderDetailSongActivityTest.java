/*
 * Drives the courier's delivery order screen through Robolectric against the test server. Each
 * test logs in, opens an order as if it were tapped in its list (open), clicks the screen's
 * controls, and checks both what the screen shows and what the server lists afterwards. Dialogs
 * and toasts come from background requests, so the tests wait for them with awaitDialog,
 * awaitToast and await instead of asserting at once. The activity controller is kept in a field so
 * that closeScreen can destroy whatever screen the test opened.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailSongActivityTest extends WithServer {
	/**
	 * Set by open. It stays null in a test that fails before opening, which is why closeScreen
	 * checks it.
	 */
	private ActivityController<OrderDetailSongActivity> screen;

	@After
	public void closeScreen() {
		if (screen != null) {
			screen.destroy();
		}
	}

	@Test
	public void anOpenOrderIsGrabbedAndTheTipOpensMyOrders() throws Exception {
		OrderDetailSongActivity a = open("ORDER_REQUESTED", "2005");
		assertEquals("马上抢单", text(a, R.id.sure));
		a.findViewById(R.id.sure).performClick();
		View tip = awaitDialog();
		// The grab moved order 2005 into this courier's WAIT_FOR_CHOICE list on the server, so it
		// is listed there once the tip dialog is up.
		assertTrue(listed("WAIT_FOR_CHOICE").contains("2005"));
		// This sure button belongs to the tip dialog and is looked up inside the dialog's view,
		// not the screen's sure button clicked above.
		tip.findViewById(R.id.sure).performClick();
		assertEquals(MyOrderListActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theOrdersExtrasAndCarTypeShow() throws Exception {
		OrderDetailSongActivity a = open("ORDER_REQUESTED", "2005");
		assertEquals(View.VISIBLE, a.findViewById(R.id.otherLL).getVisibility());
		assertEquals("搬运", text(a, R.id.isTake));
		// Extras the order does not have show as empty text while otherLL stays visible; they are
		// not hidden.
		assertEquals("", text(a, R.id.isComeBack));
		assertEquals("", text(a, R.id.isOpenTop));
		assertEquals("加重", text(a, R.id.isAddHeight));
		assertEquals("驾车", text(a, R.id.songWay));
	}

	@Test
	public void aPaidOrderIsFinishedOnlyWithTheReceiversSmsCode() throws Exception {
		OrderDetailSongActivity a = open("ORDER_PAIED", "1005");
		assertEquals("订单已付款", text(a, R.id.sure));
		a.findViewById(R.id.sure).performClick();
		View dialog = awaitDialog();
		// Pressing the paid-order button asks the server to text a code to the receiver's phone,
		// 13700000104. issuedCode reads back the code that was recorded for that number.
		String code = server.issuedCode("13700000104");
		assertNotNull(code);
		EditText input = (EditText) dialog.findViewById(R.id.payPassword);
		dialog.findViewById(R.id.sure).performClick();
		awaitToast("验证码不能为空！");
		// Picks a code that is sure to differ from the issued one: "1111" when the issued code is
		// "0000", otherwise "0000".
		input.setText(code.equals("0000") ? "1111" : "0000");
		dialog.findViewById(R.id.sure).performClick();
		// The toast ends with the server's state; ArriveServer answers a wrong captcha with 526.
		// It keeps the code live until a verification succeeds, so the correct code still works on
		// the next click.
		awaitToast("验证码不正确！526");
		assertEquals("收货验证", text(a, R.id.check));
		input.setText(code);
		dialog.findViewById(R.id.sure).performClick();
		await(() -> "已验证".equals(text(a, R.id.check)));
		assertEquals("订单已完成", text(a, R.id.sure));
		assertTrue(listed("ORDER_ACCOMPLISHED").contains("1005"));
	}

	@Test
	public void aFailedCodeRequestClosesTheProgressDialog() throws Exception {
		OrderDetailSongActivity a = open("ORDER_PAIED", "1005");
		// Later requests go under /down, a path the server does not route, so the code request
		// fails.
		Config.SERVER = server.baseUrl() + "/down";
		a.findViewById(R.id.sure).performClick();
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码发送失败"));
		// The progress dialog shown during the failed request must be dismissed, not left on
		// screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void iconsCallAndNavigateAndBackAsksForARefresh() throws Exception {
		OrderDetailSongActivity a = open("ORDER_PAIED", "1005");
		a.findViewById(R.id.endPhoneIcon).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the receiver's number, the same one the SMS code was sent to.
		assertEquals("tel:13700000104", call.getDataString());
		a.findViewById(R.id.endpositionIcon).performClick();
		Intent navi = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		// Only the coordinates before "?" are checked. The data string is the assertion message,
		// so a failure shows the actual URI.
		assertTrue(navi.getDataString(), navi.getDataString().startsWith("geo:23.14,113.33?"));
		a.findViewById(R.id.back).performClick();
		// Back must send the refresh broadcast, and the screen must then finish.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "Broadcast_OrderRefresh_callBack".equals(i.getAction())));
		assertTrue(a.isFinishing());
	}

	/** Opens the order from the list the app shows it in. */
	private OrderDetailSongActivity open(String status, String id) throws Exception {
		loginCourier();
		screen = Robolectric.buildActivity(OrderDetailSongActivity.class, tapOrder(status, id)).setup();
		return screen.get();
	}

	/** The content of the latest dialog once it is not the progress dialog. */
	private static View awaitDialog() {
		// While a request runs, a ProgressDialog is the latest dialog, so the wait skips it until
		// a different dialog is showing.
		await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// The decor view lets findViewById reach the dialog's own buttons and fields.
		return d.getWindow().getDecorView();
	}

	private JSONArray orders(String list) throws Exception {
		// The list argument already carries its query string, so auth() is appended with "&". The
		// orders array sits under response_data_key.
		return call("orderController/" + list + "&" + auth(), null).getJSONArray("response_data_key");
	}

	/** The ids of the courier's orders the server lists under that status. */
	private List<String> listed(String status) throws Exception {
		// Reads page 1 only. ArriveServer pages five orders at a time, newest first, so an order
		// past the first five would not be found.
		JSONArray orders = orders("getGrabOrders?pageIndex=1&status=" + status);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < orders.length(); i++) {
			ids.add(orders.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	private static String text(OrderDetailSongActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
