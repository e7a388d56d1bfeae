/*
 * Reports a push clientId to the server for the logged-in account, then stops. onStartCommand
 * posts the account id, token and clientId, and stops itself when the response or failure arrives,
 * or at once when there is nothing to send.
 */
package com.example.dongdongshoucourier.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 把推送的 clientId 报给服务器，绑定到当前登录的账号
 */
public class UpdateAliasService extends Service {
	LoginEntry loginEntry = LoginEntry.Instance();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent is handled, so no clientId is read from it.
		String clientId = intent == null ? null : intent.getStringExtra("clientId");
		// When not logged in, or when the clientId is null or empty, the service stops at once
		// without a request.
		if (!loginEntry.isLogin() || TextUtils.isEmpty(clientId)) {
			// stopSelf(startId) stops the service only if no later start has arrived, so an upload
			// from a newer start is not cut short.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		RequestParams params = new RequestParams();
		params.put("accountId", loginEntry.getId());
		params.put("accessToken", loginEntry.getAccess_token());
		params.put("clientId", clientId);
		new AsyncHttpClient().post(Config.SERVER + "/Arrive/accountController/updateClientId", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset.
				System.out.println("更新推送clientId=" + new String(responseBody));
				stopSelf(startId);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				stopSelf(startId);
			}
		});
		// START_NOT_STICKY keeps the system from restarting the service with a null intent after a
		// kill.
		return START_NOT_STICKY;
	}
}
