/*
 * Opens InvitationActivity after logging in, then checks that it shows the courier's own code and
 * how entered codes are handled. Each case is judged by its exact toast, and one is also checked
 * through the account the server stores.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest extends WithServer {
	private InvitationActivity invitation;

	@Before
	public void open() throws Exception {
		loginCourier();
		invitation = Robolectric.buildActivity(InvitationActivity.class).setup().get();
	}

	/**
	 * Types the code, taps confirm and waits for that exact toast; await fails after ten seconds
	 * otherwise.
	 */
	private void accept(String code, String toast) {
		((TextView) invitation.findViewById(R.id.code)).setText(code);
		invitation.findViewById(R.id.sure).performClick();
		awaitToast(toast);
	}

	@Test
	public void showsOwnCodeAndRefusesAnEmptyOne() {
		TextView mine = invitation.findViewById(R.id.mycode);
		await(() -> "DDS001".contentEquals(mine.getText()));
		accept("", "邀请码不能为空！");
	}

	@Test
	public void acceptsAnotherCodeOnceButNeverTheOwn() {
		accept("DDS002", "接受邀请成功！");
		// Accepting DDS002 records account 2 as inviter of account 1.
		assertEquals("2", server.account("1").get("invitedBy").getAsString());
		// A second acceptance and the courier's own code are each refused, with distinct codes in
		// the toast.
		accept("DDS002", "该账号已经接收了邀请！528");
		accept("DDS001", "用户已存在！507");
	}
}
