/*
 * Checks that the feedback screen refuses an empty message and stays open, then sends a typed
 * message to the server and closes.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubmitFeedbackActivityTest extends WithServer {

	@Test
	public void anEmptyMessageIsRefusedAndAMessageReachesTheServer() throws Exception {
		loginCourier();
		SubmitFeedbackActivity feedback = Robolectric.buildActivity(SubmitFeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.submit).performClick();
		awaitToast("建议内容不能为空！");
		assertFalse(feedback.isFinishing());

		((TextView) feedback.findViewById(R.id.message)).setText("希望增加夜间订单提醒");
		feedback.findViewById(R.id.submit).performClick();
		awaitToast("提交建议反馈成功！");
		assertTrue(feedback.isFinishing());
		List<JsonObject> held = server.feedback();
		assertEquals(1, held.size());
		// Joining the two fields checks in one assertion that the only held entry came from
		// account 1, the logged-in courier, and has the exact text.
		assertEquals("1 希望增加夜间订单提醒",
				held.get(0).get("accountId").getAsString() + " " + held.get(0).get("content").getAsString());
	}
}
