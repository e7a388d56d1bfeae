/*
 * Checks the launch screen's start-up paths. With network, a position and a saved account, it logs
 * in and opens MainActivity. A refused login, no saved account or no position each lead to
 * LoginActivity, and no network shows a dialog that closes the app. The position is given through
 * system properties that launch sets and clearPosition removes after each test; the saved account
 * goes through the app's shared preferences.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.example.dongdongshoucourier.security.TripleDES;
import com.example.dongdongshoucourier.service.UpdateLocationService;
import com.example.dongdongshoucourier.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends WithServer {

	@After
	public void clearPosition() {
		// Removing the properties keeps a later test, such as the one without a position, from
		// seeing this test's coordinates.
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
		System.clearProperty("location.address");
	}

	private StartActivity launch(String username, String password) {
		System.setProperty("location.latitude", "23.13");
		System.setProperty("location.longitude", "113.26");
		System.setProperty("location.address", "广州市天河区");
		if (username != null) {
			SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
			sp.saveString("username", username);
			// The password is saved encrypted, so the start screen has to decrypt it before it can
			// log in.
			sp.saveString("password", TripleDES.encryptIfNotEmptyStr(password));
		}
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	@Test
	public void savedAccountLogsInOpensMainAndStartsLocationReports() {
		StartActivity activity = launch("13800000001", "123456");
		awaitNext(activity, MainActivity.class);
		LoginEntry entry = LoginEntry.Instance();
		assertEquals("1", entry.getId());
		// The entry must hold the token issued at this login; ArriveServer makes a new random
		// token on every login.
		assertEquals(server.account("1").get("token").getAsString(), entry.getAccess_token());
		// 23.13 is the value launch put in the location.latitude property.
		assertEquals(23.13, entry.getLatitude(), 1e-9);
		String stored = new SharedPreferencesUtil(activity).getString("password", "");
		// The saved password must not be plain text, yet it must decrypt back to 123456.
		assertNotEquals("123456", stored);
		assertEquals("123456", TripleDES.decryptIfNotEmptyStr(stored));
		assertEquals(UpdateLocationService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void refusedLoginOrNoSavedAccountOpensTheLoginForm() {
		awaitNext(launch("13800000001", "000000"), LoginActivity.class);
		// 502 is the state ArriveServer returns for a wrong password, appended to the toast text.
		assertEquals("登录失败！502", ShadowToast.getTextOfLatestToast());
		// The first launch saved an account; clearing the app's preference file makes the second
		// launch start with none.
		RuntimeEnvironment.getApplication().getSharedPreferences("dongdongshoucourier", 0).edit().clear().commit();
		awaitNext(launch(null, null), LoginActivity.class);
	}

	@Test
	public void withoutAPositionTheFailureToastShowsAndTheLoginFormOpens() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Runs the work queued on the main thread, which shows the failure toast before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("定位失败,请检查网络和定位权限是否开启!", ShadowToast.getTextOfLatestToast());
		awaitNext(activity, LoginActivity.class);
	}

	@Test
	public void withoutNetworkTheTipDialogShowsAndClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app sees no connection at start.
		shadowOf(cm).setActiveNetworkInfo(null);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		TextView message = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.message);
		assertEquals("网络不可访问！", message.getText().toString());
		// Cancel on the tip dialog must end the activity.
		dialog.getWindow().getDecorView().findViewById(R.id.cancel).performClick();
		assertTrue(activity.isFinishing());
	}
}
