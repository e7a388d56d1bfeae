/*
 * Runs the app end to end under Robolectric against an ArriveServer on port 7070. It points
 * Config.SERVER at that server, fixes the location through system properties and stores a saved
 * account. It then starts StartActivity, waits for it to launch MainActivity, and waits until the
 * new-orders list has loaded. Finally it prints the screen's visible texts and each order row on
 * one line.
 */
package com.example.dongdongshoucourier;

import com.example.dongdongshoucourier.activity.MainActivity;
import com.example.dongdongshoucourier.activity.StartActivity;
import com.example.dongdongshoucourier.security.TripleDES;
import com.example.dongdongshoucourier.util.SharedPreferencesUtil;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import arrive.ArriveServer;

/**
 * The README's start command: the stand-in server on 127.0.0.1:7070, then the app from StartActivity with a
 * saved account and a position, printing the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		ArriveServer server = ArriveServer.start(7070);
		Config.SERVER = server.baseUrl();
		System.setProperty("location.latitude", "23.13");
		System.setProperty("location.longitude", "113.26");
		System.setProperty("location.address", "广州市天河区");
		SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		sp.saveString("username", "13800000001");
		// The password is stored through TripleDES.encryptIfNotEmptyStr, not as plain text.
		sp.saveString("password", TripleDES.encryptIfNotEmptyStr("123456"));

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Fails unless StartActivity's next started activity is MainActivity, which is then built
		// from that intent.
		MainActivity main = WithServer.awaitNext(start, MainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.xListView);
		// The count includes header and footer rows, so more than two means at least one order row
		// has arrived.
		WithServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		System.out.println("=== " + main.getClass().getSimpleName() + " ===");
		System.out.print(WithServer.screen(main.getWindow().getDecorView()));
		System.out.println("=== 新订单 ===");
		// Starts at 1 to skip the header row. Rows whose item is null, such as the footer, are
		// skipped.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				// Newlines become spaces, so each row's texts print on a single line.
				System.out.print(WithServer.screen(list.getAdapter().getView(i, null, list)).replace('\n', ' ') + "\n");
			}
		}
		server.stop();
	}
}
