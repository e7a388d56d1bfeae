/*
 * Fills LoginActivity's account and password and taps login. An empty field must give its toast
 * and start nothing. Valid credentials must start MainActivity, put the account's id in LoginEntry
 * and show the success toast.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;
import com.example.dongdongshoucourier.entry.LoginEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WithServer {

	/**
	 * Each call builds a fresh activity, so field state is not shared between calls.
	 */
	private LoginActivity fill(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.account)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	@Test
	public void emptyFieldsAreRefused() {
		LoginActivity activity = fill("", "123456");
		// Checked at once with no await, so the refusal comes without a server round trip.
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
		activity = fill("13800000001", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Only the second activity's started intent is checked.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theFormLogsInAndOpensMain() {
		// awaitNext runs the looper until the login answer arrives and MainActivity is started.
		awaitNext(fill("13800000002", "654321"), MainActivity.class);
		assertEquals("2", LoginEntry.Instance().getId());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
	}
}
