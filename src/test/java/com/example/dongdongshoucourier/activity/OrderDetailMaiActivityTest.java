/*
 * Opens OrderDetailMaiActivity with the intent that tapping the order's row produces. It checks
 * the distance label, download and playback of the voice memo, a double tap and leaving
 * mid-download, and the progress dialog closing after a failed code request. closeScreen destroys
 * any screen a test left open. A test that destroys it itself sets the field to null so it is not
 * destroyed twice.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.*;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;
import com.example.dongdongshoucourier.entry.LoginEntry;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailMaiActivityTest extends WithServer {
	private ActivityController<OrderDetailMaiActivity> screen;

	@After
	public void closeScreen() {
		if (screen != null) {
			screen.destroy();
		}
	}

	@Test
	public void showsTheDistanceAndPlaysTheDownloadedVoiceMemo() throws Exception {
		loginCourier();
		// The distance is measured from the courier position set here on LoginEntry.
		LoginEntry.Instance().setLatitude(23.13);
		LoginEntry.Instance().setLongitude(113.26);
		// The app downloads the memo to this path; the test reads the file back afterwards.
		String path = Environment.getExternalStorageDirectory().getPath() + "/dongdongshou/downloadRecord/memo1.amr";
		// ShadowMediaPlayer can only prepare a source with registered info: 3000 ms long, prepared
		// with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// Captures the player the app creates so its playing state can be polled.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		OrderDetailMaiActivity a = open("2002");
		// the order ends at 23.11,113.32: 6.5 km from the courier
		assertEquals("7.0km", ((TextView) a.findViewById(R.id.distance)).getText().toString());

		a.findViewById(R.id.audioLL).performClick();
		// Right after the tap, the spinner shows while the memo downloads.
		assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
		await(() -> player[0].isPlaying());
		// The downloaded file must match the server's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/arrive/memo1.amr")), Files.readAllBytes(Path.of(path)));
		assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.audio_icon).getVisibility());
	}

	@Test
	public void aSecondTapWhileTheMemoDownloadsAndLeavingBeforeItArrivesAreHarmless() throws Exception {
		loginCourier();
		OrderDetailMaiActivity a = open("2002");
		// Starts with no download thread running, so the count below reflects the taps only.
		await(() -> downloads() == 0);
		a.findViewById(R.id.audioLL).performClick();
		a.findViewById(R.id.audioLL).performClick();
		// The second tap during a download does not start another one.
		assertEquals(1, downloads());
		screen.destroy();
		// Null stops closeScreen from destroying the screen a second time.
		screen = null;
		long end = System.currentTimeMillis() + 1500;
		await(() -> System.currentTimeMillis() > end); // the download ends meanwhile
	}

	@Test
	public void aFailedCodeRequestClosesTheProgressDialog() throws Exception {
		loginCourier();
		// tapOrder reaches order 1006 through MyOrderListActivity's paid tab.
		screen = Robolectric.buildActivity(OrderDetailMaiActivity.class, tapOrder("ORDER_PAIED", "1006")).setup();
		Config.SERVER = server.baseUrl() + "/down";
		screen.get().findViewById(R.id.check).performClick();
		// String.valueOf turns a missing toast into "null" instead of throwing.
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码发送失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static long downloads() {
		// Counts live threads whose class name ends in "$downloadTask".
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("$downloadTask")).count();
	}

	/** Opens the open order from the new orders list. */
	private OrderDetailMaiActivity open(String id) throws Exception {
		// ORDER_REQUESTED makes tapOrder find the row in MainActivity's new-orders list.
		screen = Robolectric.buildActivity(OrderDetailMaiActivity.class, tapOrder("ORDER_REQUESTED", id)).setup();
		return screen.get();
	}
}
