/*
 * Each test logs in, opens MainActivity and waits for five orders in its new-orders list. Helpers
 * count data rows, tap a row and report the detail screen and order id it opens, and fake a
 * vertical drag. The tests cover load-more after a failure, the refresh broadcast emptying and
 * then refilling the list, a pull that meets a token replaced by another login, and the hub's
 * entries.
 */
package com.example.dongdongshoucourier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.WithServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import arrive.ArriveServer;

/** The hub and its new-orders tab (HomeFragment). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithServer {
	private MainActivity main;
	private ListView list;

	@Before
	public void open() throws Exception {
		loginCourier();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.xListView);
		// Five data rows is the full first page.
		await(() -> rows() == 5);
	}

	/** data rows: the list's header is row 0, its footer is no item */
	private int rows() {
		// For example, a header, five orders and a footer give 7 - 1 - 1 = 5; with no adapter it
		// is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	private String orderIdOnTap(int position) {
		list.performItemClick(null, position, position);
		Intent next = shadowOf(main).getNextStartedActivity();
		// The short class name is relative to the package, e.g.
		// ".activity.OrderDetailMaiActivity".
		return next.getComponent().getShortClassName() + " " + next.getStringExtra("orderId");
	}

	/**
	 * Down, move and up at x 10, 50 ms apart. From y 0 to 400 this drags the list downward from
	 * its top.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void newOrdersListLoadsMoreAfterAFailedTryAndATapOpensTheDetailByVolume() {
		assertEquals(View.GONE, main.findViewById(R.id.noData).getVisibility());
		TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The same fail-then-retry footer sequence as on the coupons screen.
		Config.SERVER = server.baseUrl() + "/down";
		footer.performClick();
		await(() -> "点击加载更多".equals(footer.getText().toString()));
		Config.SERVER = server.baseUrl();
		footer.performClick();
		await(() -> rows() == 6);
		// Rows 1 and 2 open different detail activities, so the row's order decides which screen
		// opens.
		assertEquals(".activity.OrderDetailMaiActivity 2006", orderIdOnTap(1));
		assertEquals(".activity.OrderDetailSongActivity 2005", orderIdOnTap(2));
	}

	@Test
	public void theRefreshBroadcastReloadsAndAnEmptyListShowsNoData() throws Exception {
		// Grabbing all six open orders leaves none new, so the refresh yields zero rows.
		for (int id = 2001; id <= 2006; id++) {
			call("orderController/grabOrder", auth() + "&orderId=" + id + "&money=1&pickupFee=0&homeDeliveryFee=0");
		}
		main.sendBroadcast(new Intent("Broadcast_OrderRefresh_callBack").putExtra("message", "refresh"));
		await(() -> rows() == 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.noData).getVisibility());

		// A new server starts from its seeded orders again. Login is repeated so the app holds a
		// token that this server accepts.
		server.stop();
		server = ArriveServer.start(0); // new orders were published
		Config.SERVER = server.baseUrl();
		loginCourier();
		main.sendBroadcast(new Intent("Broadcast_OrderRefresh_callBack").putExtra("message", "refresh"));
		// Also waits for the load-more footer to be back after the empty list.
		await(() -> rows() == 5 && list.getFooterViewsCount() == 1);
	}

	@Test
	public void aPullRefreshesAndANewerLoginElsewhereAnswers501() throws Exception {
		// A second login replaces the app's token, so the pull's request is refused.
		call("accountController/login", "account=13800000001&password=123456");
		drag(0, 400);
		awaitToast("账号已在别处登陆，请重新登陆！501");
	}

	@Test
	public void theHubOpensMyOrdersAndEachEntry() {
		main.findViewById(R.id.tabOrder).performClick();
		// The indicator only exists once the my-orders view is shown.
		await(() -> main.findViewById(R.id.indicator) != null);
		assertTrue(main.findViewById(R.id.indicator).isShown());
		// Parallel arrays: each entry's id pairs with the activity it must start.
		int[] entries = {R.id.wallet, R.id.listenLine, R.id.invitation, R.id.feedback};
		Class<?>[] screens = {MyWalletActivity.class, ListenLineActivity.class, InvitationActivity.class,
				SubmitFeedbackActivity.class};
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
