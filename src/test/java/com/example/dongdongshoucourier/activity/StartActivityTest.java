package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.example.dongdongshoucourier.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@After
	public void clearPosition() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
		System.clearProperty("location.address");
	}

	@Test
	public void withoutNetworkTheTipDialogShowsAndClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		TextView message = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.message);
		assertEquals("网络不可访问！", message.getText().toString());
		dialog.getWindow().getDecorView().findViewById(R.id.sure).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withAPositionAndNoSavedAccountTheLoginFormOpens() {
		System.setProperty("location.latitude", "23.13");
		System.setProperty("location.longitude", "113.26");
		System.setProperty("location.address", "广州市天河区");
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(23.13, com.example.dongdongshoucourier.entry.LoginEntry.Instance().getLatitude(), 1e-9);
	}
}
