package com.example.dongdongshoucourier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.dongdongshoucourier.entry.LoginEntry;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
