/*
 * Checks that running UpdateLocationService with a position in the location system properties
 * updates LoginEntry and stores the coordinates on the server for the logged-in account 1.
 * clearPosition removes the properties afterwards.
 */
package com.example.dongdongshoucourier.service;

import static org.junit.Assert.assertEquals;

import com.example.dongdongshoucourier.WithServer;
import com.example.dongdongshoucourier.entry.LoginEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateLocationServiceTest extends WithServer {

	@After
	public void clearPosition() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	@Test
	public void positionsKeepLoginEntryCurrentAndReachTheServer() throws Exception {
		loginCourier();
		System.setProperty("location.latitude", "22.54");
		System.setProperty("location.longitude", "114.06");
		Robolectric.buildService(UpdateLocationService.class).create().startCommand(0, 1);
		// The report reaches the server in the background, so the test waits until the account
		// holds a latitude.
		await(() -> server.account("1").has("latitude"));
		assertEquals(22.54, server.account("1").get("latitude").getAsDouble(), 1e-9);
		assertEquals(114.06, server.account("1").get("longitude").getAsDouble(), 1e-9);
		assertEquals(22.54, LoginEntry.Instance().getLatitude(), 1e-9);
	}
}
