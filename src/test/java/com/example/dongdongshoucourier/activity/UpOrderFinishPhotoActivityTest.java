/*
 * Follows a finish photo from the paid order screen to the server. A 4x4 red PNG is registered at
 * a content URI, and the detail screen's upload button gives the intent that opens the photo
 * screen. The photo screen's pick request is answered with that URI, and the test checks that the
 * image is shown. It also checks that the orderFinishURL the server lists for order 1005 serves
 * exactly the PNG's bytes.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpOrderFinishPhotoActivityTest extends WithServer {
	private ActivityController<UpOrderFinishPhotoActivity> screen;

	@After
	public void closeScreen() {
		if (screen != null) {
			screen.destroy();
		}
	}

	@Test
	public void thePickedPhotoIsUploadedForTheOrderAndShown() throws Exception {
		loginCourier();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		OrderDetailSongActivity detail = Robolectric.buildActivity(OrderDetailSongActivity.class,
				tapOrder("ORDER_PAIED", "1005")).setup().get();
		detail.findViewById(R.id.uploadOrderFinishPhotoLL).performClick();
		// Robolectric only records the started intent, so the test builds the photo screen from
		// it.
		screen = Robolectric.buildActivity(UpOrderFinishPhotoActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		// The detail screen is not held by screen, so closeScreen would not destroy it; it is
		// finished here instead.
		detail.finish();
		UpOrderFinishPhotoActivity a = screen.get();
		ImageView shown = (ImageView) a.findViewById(R.id.photo);
		assertNull(shown.getDrawable());

		a.findViewById(R.id.pick).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// Hands the picked URI back to the screen with RESULT_OK, as a picker would.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		await(() -> shown.getDrawable() != null);
		// A width of 4 shows that the drawable was decoded from the picked PNG.
		assertEquals(4, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		String url = paidOrder("1005").getString("orderFinishURL");
		assertFalse(url.isEmpty());
		try (InputStream in = new URL(url).openStream()) {
			// Byte equality shows the photo was uploaded unchanged and is served at the URL the
			// server recorded.
			assertArrayEquals(png.toByteArray(), in.readAllBytes());
		}
	}

	/** The courier's paid order as the server lists it. */
	private JSONObject paidOrder(String id) throws Exception {
		JSONArray paid = call("orderController/getGrabOrders?status=ORDER_PAIED&pageIndex=1&" + auth(), null)
				.getJSONArray("response_data_key");
		for (int i = 0; i < paid.length(); i++) {
			if (id.equals(paid.getJSONObject(i).getString("id"))) {
				return paid.getJSONObject(i);
			}
		}
		// Failing with the order id names the missing order instead of failing later on a null.
		throw new AssertionError("order " + id + " not listed");
	}
}
