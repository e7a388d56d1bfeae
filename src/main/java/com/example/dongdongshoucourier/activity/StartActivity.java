/*
 * Splash screen that decides where the app goes next. With no network it shows a dialog that can
 * only close the screen. Otherwise it starts a location client, and the listener, on its first
 * result, stores the coordinates in the shared LoginEntry and calls login(). login() replays the
 * username and encrypted password saved in SharedPreferences, and toLogin() posts them to the
 * server. A good reply fills LoginEntry, opens MainActivity and starts UpdateLocationService,
 * while missing credentials, a network failure, a rejected login or a malformed reply send the
 * user to LoginActivity.
 */
package com.example.dongdongshoucourier.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.base.BaseActivity;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.example.dongdongshoucourier.security.TripleDES;
import com.example.dongdongshoucourier.service.UpdateLocationService;
import com.example.dongdongshoucourier.util.NetworkUtil;
import com.example.dongdongshoucourier.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity{
	/**
	 * Shared login singleton; the location listener writes the coordinates into it before login()
	 * runs.
	 */
	LoginEntry loginEntry=LoginEntry.Instance();
	private SharedPreferencesUtil sp;	
	private AlertDialog mDialog;
	public LocationClient mLocationClient = null;
	/**
	 * Registered on the client in position(); as an inner class it can stop mLocationClient and
	 * call login() from the callback.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	private double longitude;
	private double latitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// requestWindowFeature must be called before setContentView, so the title bar is removed
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 View view = View.inflate(this, R.layout.activity_start, null);
		setContentView(view);
		initView(view);
		//检查网络状态、定位
		if (!NetworkUtil.isNetWorkAvalible(StartActivity.this))
		{
			// Without network neither location nor login is attempted; the dialog's buttons both
			// just close this screen.
			showNetworkTipDialod();
		}
		else {
			position();
	   }		
	}
	private void initView(View view) {
		// sp is read by login() and toLogin(), which run only after a location callback, so it is
		// always set before any read.
		sp = new SharedPreferencesUtil(StartActivity.this);
	}		
	private void goLogin() {
		Intent intent = new Intent(StartActivity.this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	private void goHome() {
		Intent intent = new Intent(StartActivity.this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	private void login() {
		// Both stored values must be non-empty; if either is missing the user goes straight to the
		// login screen and no request is made.
		if(TextUtils.isEmpty(sp.getString("username", ""))||TextUtils.isEmpty(sp.getString("password", ""))){
			goLogin();
		}else{
			// The password is kept encrypted in preferences, so it is decrypted before sending;
			// the username is stored as plain text.
			String password = TripleDES.decryptIfNotEmptyStr(sp.getString("password", ""));
			String username=sp.getString("username", "");
			toLogin(username,password);
		}
	}
	/**
	 * Keeps the plain username and password as finals so the success branch can save them again
	 * once the server accepts them.
	 */
	void toLogin(final String username,final String password){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("account", username);
		params.put("password", password);
			httpClient.post(Config.SERVER + "/Arrive/accountController/login", params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					hideProgressDialog();
					// Any transport failure or non-2xx reply falls back to manual login.
					goLogin();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					hideProgressDialog();
					String result = null;
					try {
							result = new String(responseBody, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					try {
							JSONObject respJson = new JSONObject(result);
							// Success needs both state 0 and a response_data_key object; state 0
							// without that object is handled as a failed login.
							if (respJson.getInt("state") == 0 && respJson.optJSONObject("response_data_key")!=null)
							{		
									try {
										// Credentials are re-saved only after the server accepts
										// them, with the password encrypted again before storage.
										String PWencode = TripleDES.encryptIfNotEmptyStr(password);
										sp.saveString("username", username);
										sp.saveString("password", PWencode);
										String access_token=respJson.getString("access_token");
										// getString and getJSONObject throw on a missing key,
										// which leads to LoginActivity; headImg instead uses
										// optString, read from response_data_key rather than
										// account, and becomes an empty string when absent.
										String id=respJson.getJSONObject("response_data_key").getJSONObject("account").getString("id");
										String account=respJson.getJSONObject("response_data_key").getJSONObject("account").getString("account");
										String pasword=respJson.getJSONObject("response_data_key").getJSONObject("account").getString("password");
										String roleType=respJson.getJSONObject("response_data_key").getJSONObject("account").getString("roleType");
										String logoImg=respJson.optJSONObject("response_data_key").optString("headImg");
										String verifyStatus=respJson.getJSONObject("response_data_key").getJSONObject("account").getString("verifyStatus");
										boolean freeze=respJson.getJSONObject("response_data_key").getJSONObject("account").getBoolean("freeze");
										LoginEntry loginEntry=LoginEntry.Instance();
										loginEntry.setLogin(true);
										loginEntry.setAccess_token(access_token);
										loginEntry.setId(id);
										loginEntry.setAccount(account);
										loginEntry.setPassword(pasword);
										loginEntry.setRoleType(roleType);
										loginEntry.setHeadImg(logoImg);
										loginEntry.setVerifyStatus(verifyStatus);
										loginEntry.setFreeze(freeze);
										showShortToast("登录成功！");				
										// MainActivity opens and this screen finishes before the
										// location service is started from this context.
										Intent intent = new Intent(StartActivity.this,MainActivity.class);
										startActivity(intent);
										finish();
										Intent intent2 = new Intent(StartActivity.this, UpdateLocationService.class);
										intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startService(intent2);
									} catch (JSONException e) {
										e.printStackTrace();
										goLogin();
									}
							}
							else{
								// The state code is appended to the toast so the user sees which
								// failure came back.
								Toast.makeText(StartActivity.this, "登录失败！"+respJson.getInt("state"),Toast.LENGTH_SHORT).show();
								goLogin();
							}
					    } catch (JSONException e) {
								e.printStackTrace();
								goLogin();
						}
				  }	
			    });
	    }
	/*****
	 * 使用GPS定位并解析地址
	 *
	 */
	public void position() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式------Battery_Saving是低功耗
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setOpenGps(true);// 设置是否打开gps进行定位
		// Requests repeat every 500 ms, but the listener stops the client in every branch of its
		// first callback, so one result decides the flow.
		option.setScanSpan(500);// 设置发起定位请求的间隔时间为500ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();
		mLocationClient.start();
	 }
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 非空判断
			if (location != null) {	
				// 根据BDLocation 自带的方法
				// getLocType获取当前定位类型
				if (location.getLocType() == 62
						|| location.getLocType() == 63) {
					showShortToast("定位失败,请检查网络和定位权限是否开启!");
					mLocationClient.stop();
					login();
				} else {
					longitude=location.getLongitude();
					latitude = location.getLatitude();
					String locAddress = location.getAddrStr();
					// Double.MIN_VALUE in a coordinate or an empty address string also counts as a
					// failed fix; the return skips storing these coordinates.
					if(longitude==Double.MIN_VALUE||latitude==Double.MIN_VALUE||longitude==Double.MIN_VALUE||TextUtils.isEmpty(locAddress)){
						mLocationClient.stop();
						showShortToast("定位失败,请检查网络和定位权限是否开启!");
						login();
						return;
					}
					// Only a fix with real coordinates and an address reaches here, so LoginEntry
					// is updated before login() starts the request.
					loginEntry.setLatitude(latitude);
					loginEntry.setLongitude(longitude);
					login();
						mLocationClient.stop();
				   }
			} else {
				showShortToast("定位失败,请检查网络和定位权限是否开启!");
				mLocationClient.stop();
				login();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is created only in position(), which is skipped when there was no network, so
		// it can still be null here.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	private void showNetworkTipDialod() {
		// The custom view is put on the window after show(), because showing the dialog installs
		// its default layout, which would otherwise replace it.
		mDialog = new AlertDialog.Builder(this).create();
		// Touching outside cannot dismiss the dialog, so the user must press one of its two
		// buttons.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		mDialog.show();

		View dialog_view = getLayoutInflater().inflate(R.layout.dialog_custom_network_tip, null);

		mDialog.getWindow().setContentView(dialog_view);
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setWindowAnimations(R.style.Animation_Dialog_center_enter_exit);

		TextView mTitle = (TextView) dialog_view.findViewById(R.id.message);
		mTitle.setText("网络不可访问！");
		TextView mSure = (TextView) dialog_view.findViewById(R.id.sure);
		TextView mCancel = (TextView) dialog_view.findViewById(R.id.cancel);
		mSure.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both buttons dismiss and finish, so the app cannot continue past this screen
				// without network.
				mDialog.dismiss();
				finish();
			}
		});
		mCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
				finish();
			}
		});
	}
}
