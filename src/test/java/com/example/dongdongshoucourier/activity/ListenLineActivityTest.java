/*
 * Checks the listen-line list, which shows the server's seed line and whose add button opens
 * AddListenLineActivity. It also checks that a line with a start city picked through
 * CityListActivity is saved on the server. The city pick is wired by hand: the form's for-result
 * intent builds CityListActivity, a row is tapped there, and its result is handed back to the
 * form.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ListenLineActivityTest extends WithServer {

	@Test
	public void listShowsTheSeedLineAndAddOpensTheForm() throws Exception {
		loginCourier();
		ListenLineActivity lines = Robolectric.buildActivity(ListenLineActivity.class).setup().get();
		// The match is on rendered text, so it also checks the "province-city → province-city"
		// format.
		await(() -> screen(lines.findViewById(R.id.xListView)).contains("广东省-广州市 → 广东省-深圳市"));
		lines.findViewById(R.id.add).performClick();
		awaitNext(lines, AddListenLineActivity.class);
	}

	@Test
	public void aLineWithAChosenStartCityIsSavedOnTheServer() throws Exception {
		loginCourier();
		AddListenLineActivity add = Robolectric.buildActivity(AddListenLineActivity.class).setup().get();
		add.findViewById(R.id.startCityRL).performClick();
		// The intent the form started for a result; its request is reused when the result is
		// delivered.
		ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(CityListActivity.class.getName(), asked.intent.getComponent().getClassName());
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, asked.intent).setup().get();
		ListView list = cities.findViewById(R.id.xListView);
		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6); // 长沙市
		Intent result = shadowOf(cities).getResultIntent();
		// Delivers the city screen's code and intent to the form as its onActivityResult.
		shadowOf(add).receiveResult(asked.intent, shadowOf(cities).getResultCode(), result);
		assertEquals("湖南省-长沙市", ((TextView) add.findViewById(R.id.startPC)).getText().toString());

		add.findViewById(R.id.sure).performClick();
		// await polls until the form is finishing.
		await(add::isFinishing);
		// Reads the courier's lines back straight from the server, passing auth() in the query.
		JSONArray held = call("listenLineController/getLine?" + auth(), null).getJSONArray("response_data_key");
		// Two lines: the seed line, then the new one at index 1.
		assertEquals(2, held.length());
		JSONObject line = held.getJSONObject(1);
		// Only the start city was picked, yet the destination saved is 广东省 广州市.
		assertEquals("湖南省 长沙市 广东省 广州市", line.getString("startPointProvince") + " "
				+ line.getString("startPointCity") + " " + line.getString("destinationProvince") + " "
				+ line.getString("destinationCity"));
	}
}
