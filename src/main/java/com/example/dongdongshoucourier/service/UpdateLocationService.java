/*
 * Tracks the device location while it runs and pushes each usable fix to the server. onCreate
 * starts a location client that calls onReceiveLocation once a minute. Each accepted fix is stored
 * in LoginEntry and posted with the account id and token. onDestroy stops the client, so fixes end
 * with the service.
 */
package com.example.dongdongshoucourier.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 登录后定时定位，更新当前位置并上报服务器
 */
public class UpdateLocationService extends Service implements BDLocationListener {
	LoginEntry loginEntry = LoginEntry.Instance();
	private LocationClient mLocationClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context keeps the client from holding onto a service instance.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		// Coordinates come back as bd09ll, and the same values are stored and sent.
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		// 60 * 1000 = 60000 ms between fixes.
		option.setScanSpan(60 * 1000);// 每分钟定位一次
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after a kill, and onCreate then starts
		// locating again.
		return START_STICKY;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Fixes with type 62 or 63 are ignored, so neither the stored position nor the server is
		// updated.
		if (location == null || location.getLocType() == 62 || location.getLocType() == 63) {
			return;
		}
		// The position is saved before the upload, so local readers get it even if the post fails.
		loginEntry.setLatitude(location.getLatitude());
		loginEntry.setLongitude(location.getLongitude());
		RequestParams params = new RequestParams();
		params.put("accountId", loginEntry.getId());
		params.put("accessToken", loginEntry.getAccess_token());
		params.put("latitude", String.valueOf(location.getLatitude()));
		params.put("longitude", String.valueOf(location.getLongitude()));
		new AsyncHttpClient().post(Config.SERVER + "/Arrive/accountController/updateLocation", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("上报位置=" + new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	@Override
	public void onDestroy() {
		// The client is stopped before super.onDestroy so no more fixes arrive after teardown.
		mLocationClient.stop();
		super.onDestroy();
	}
}
