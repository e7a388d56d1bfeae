/*
 * Opens CityListActivity with fromType 2 and taps rows by adapter position. A city row must finish
 * the activity with RESULT_OK and return the city and its province. A province row must leave the
 * activity open with no result. The positions depend on the order in which the activity lists
 * provinces and cities.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest extends WithServer {
	private CityListActivity cities;
	private ListView list;

	@Before
	public void open() {
		Intent intent = new Intent().putExtra("fromType", 2);
		cities = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
		list = cities.findViewById(R.id.xListView);
	}

	private void tap(int position) {
		// The row view comes from the adapter and is passed in, so a listener that reads the
		// clicked view gets a real row instead of null.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void tappingACityReturnsItAndItsProvince() {
		tap(9); // 杭州市, under 浙江省
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		Intent result = shadowOf(cities).getResultIntent();
		assertEquals("浙江省", result.getStringExtra("Province"));
		assertEquals("杭州市", result.getStringExtra("City"));
		assertTrue(cities.isFinishing());
	}

	@Test
	public void tappingAProvinceDoesNothing() {
		tap(5); // 湖南省
		assertNull(shadowOf(cities).getResultIntent());
		// RESULT_CANCELED is an activity's default result code, so this shows setResult was never
		// called.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cities).getResultCode());
		assertFalse(cities.isFinishing());
	}
}
