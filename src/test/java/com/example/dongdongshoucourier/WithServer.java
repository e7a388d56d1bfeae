package com.example.dongdongshoucourier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dongdongshoucourier.activity.MainActivity;
import com.example.dongdongshoucourier.activity.MyOrderListActivity;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.example.dongdongshoucourier.entry.OrderEntry;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import arrive.ArriveServer;

/**
 * Tests against the stand-in server (stubs/arrive), started fresh on 127.0.0.1 for each test.
 */
public abstract class WithServer {
	protected ArriveServer server;

	@Before
	public void startServer() throws Exception {
		server = ArriveServer.start(0);
		Config.SERVER = server.baseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in on the server and fills LoginEntry as the app's login does. */
	protected void login(String account, String password) throws Exception {
		JSONObject answer = call("accountController/login", "account=" + account + "&password=" + password);
		JSONObject acc = answer.getJSONObject("response_data_key").getJSONObject("account");
		LoginEntry entry = LoginEntry.Instance();
		entry.setLogin(true);
		entry.setAccess_token(answer.getString("access_token"));
		entry.setId(acc.getString("id"));
		entry.setAccount(acc.getString("account"));
		entry.setPassword(acc.getString("password"));
		entry.setRoleType(acc.getString("roleType"));
		entry.setVerifyStatus(acc.getString("verifyStatus"));
		entry.setFreeze(acc.getBoolean("freeze"));
	}

	protected void loginCourier() throws Exception {
		login("13800000001", "123456");
	}

	/** A call to the server; a form makes it a POST. */
	protected JSONObject call(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/Arrive/" + path).openConnection();
		if (form != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			in.transferTo(body);
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	/** The courier's token for a query string. */
	protected String auth() {
		return "accountId=" + LoginEntry.Instance().getId() + "&accessToken=" + LoginEntry.Instance().getAccess_token();
	}

	/** The list of my orders' tab at that position, once shown. */
	public static ListView myOrders(MyOrderListActivity activity, int tab) {
		Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content);
		Fragment page = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
		return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.xListView);
	}

	/**
	 * Taps the order's row where the app lists it (an open order in MainActivity's new orders, the courier's in
	 * MyOrderListActivity under its status) and returns the intent the app starts.
	 */
	protected Intent tapOrder(String status, String id) {
		Activity host;
		ListView[] list = new ListView[1];
		if ("ORDER_REQUESTED".equals(status)) {
			host = Robolectric.buildActivity(MainActivity.class).setup().get();
			list[0] = (ListView) host.findViewById(R.id.xListView);
		} else {
			MyOrderListActivity mine = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
			int tab = Arrays.asList("WAIT_FOR_CHOICE", "WAIT_FOR_PAY", "ORDER_PAIED", "ORDER_ACCOMPLISHED",
					"ORDER_OVERDUE", "ORDER_BEEN_CANCELED").indexOf(status);
			((ViewGroup) mine.findViewById(R.id.indicator)).getChildAt(tab).performClick();
			await(() -> (list[0] = myOrders(mine, tab)) != null);
			host = mine;
		}
		int[] row = new int[1];
		await(() -> {
			for (row[0] = 1; list[0].getAdapter() != null && row[0] < list[0].getAdapter().getCount(); row[0]++) {
				Object item = list[0].getAdapter().getItem(row[0]);
				if (item instanceof OrderEntry && id.equals(((OrderEntry) item).getId())) {
					return true;
				}
			}
			return false;
		});
		list[0].performItemClick(null, row[0], row[0]);
		return shadowOf(host).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive on it). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start another one, and starts it. */
	public static <T extends Activity> T awaitNext(Activity from, Class<T> type) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(next[0].getComponent().getClassName())) {
			fail("started " + next[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** The visible texts of a screen, one a line. */
	public static String screen(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(screen(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
