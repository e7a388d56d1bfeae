/*
 * Sends the push receiver the broadcasts it handles; push builds them and receive sends them. A
 * client-id message must have its id saved and posted to the server through UpdateAliasService. An
 * order message must be spoken, send a refresh broadcast, and post a notification that opens the
 * screen matching the push type. The orders in the payloads come from the server's own open list,
 * so they carry the fields the app reads.
 */
package com.example.dongdongshoucourier.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.dongdongshoucourier.WithServer;
import com.example.dongdongshoucourier.activity.OrderDetailMaiActivity;
import com.example.dongdongshoucourier.activity.OrderDetailSongActivity;
import com.example.dongdongshoucourier.service.UpdateAliasService;
import com.example.dongdongshoucourier.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest extends WithServer {
	private final Application app = RuntimeEnvironment.getApplication();

	private void receive(Intent message) {
		// Setting the package limits delivery to this app's receivers.
		app.sendBroadcast(message.setPackage(app.getPackageName()));
		await(() -> true);
	}

	private Intent push(int pushType, String orderId) throws Exception {
		JSONObject order = call("orderController/getLatestOrders?" + auth() + "&currentPage=1", null)
				.getJSONArray("response_data_key").getJSONObject(2006 - Integer.parseInt(orderId));
		// The order goes in as a JSON string nested in the payload, and the payload is sent as
		// UTF-8 bytes with action 10001.
		String payload = new JSONObject().put("push_type", pushType).put("order", order.toString()).toString();
		return new Intent("com.igexin.sdk.action.YOUR_GETUI_APPID").putExtra("action", 10001)
				.putExtra("payload", payload.getBytes("UTF-8"));
	}

	@Test
	public void theClientIdIsSavedAndPostedForTheLoggedInAccount() throws Exception {
		loginCourier();
		receive(new Intent("com.igexin.sdk.action.YOUR_GETUI_APPID").putExtra("action", 10002).putExtra("clientid", "cid-42"));
		assertEquals("cid-42", new SharedPreferencesUtil(app).getString("clientId", ""));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateAliasService.class.getName(), started.getComponent().getClassName());
		// The started service is only recorded, so the test builds it from that intent and runs
		// its start command itself.
		Robolectric.buildService(UpdateAliasService.class, started).create().startCommand(0, 1);
		await(() -> server.account("1").has("clientId"));
		assertEquals("cid-42", server.account("1").get("clientId").getAsString());
	}

	@Test
	public void anOrderMessageIsSpokenRefreshesAndNotifiesWithTheRightDetail() throws Exception {
		loginCourier();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		receive(push(1, "2005"));
		assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").get(0).msg.endsWith("您收到新的订单"));
		// Index 0 is the push broadcast that receive itself sent, so the app's refresh broadcast
		// is at index 1.
		assertEquals("refresh", shadowOf(app).getBroadcastIntents().get(1).getStringExtra("message"));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OrderDetailSongActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2005", open.getStringExtra("orderId"));

		receive(push(6, "2006"));
		// After the type 6 push for order 2006, the test reads index 0 again and expects the
		// order-paid notification there, opening OrderDetailMaiActivity.
		open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(OrderDetailMaiActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("用户已付款", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
	}
}
