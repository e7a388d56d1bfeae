/*
 * Shows one courier order's details and offers the actions that fit its current status: grabbing a
 * requested order, navigating to the destination, calling the customer, verifying delivery by SMS
 * code and opening the completion-photo screen. initView reads everything from the launching
 * Intent, where the remark extra is a JSON object holding the remark text and the start and end
 * coordinates, and shows or hides controls by status. A background thread downloads any voice
 * remark into a folder on external storage and hands the result to mHandler, which plays it on the
 * main thread through the single MediaPlayer. Delivery verification runs in order: checkMessage
 * asks SMSSDK for a code, the SDK callback reaches mHandler2, which opens the code dialog, and
 * checkSMS sends the entered code to the server.
 */
package com.example.dongdongshoucourier.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.base.BaseActivity;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.example.dongdongshoucourier.entry.OrderStatus;
import com.example.dongdongshoucourier.util.FileDownloadThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailMaiActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Raw Intent extras, plus remark, which is filled only after the remark JSON is parsed.
	 */
	private String status, orderId, price, startAddress, endAddress, time,
			remark, fileUrl, account;
	private TextView morderId, mtime, mprice, mstartAddress, mendAddress;

	private TextView mdistance, mremark;
	private double start_la, start_lo, end_la, end_lo;
	private String remarkJson;

	/**
	 * Shared login singleton supplying the courier's id, access token and current position.
	 */
	LoginEntry loginEntry = LoginEntry.Instance();
	private TextView msure, mcheck;

	private LinearLayout maudioLL;
	private ImageView maudioIcon;
	private ProgressBar mprogressbar;
	/**
	 * Shared by the grab-success dialog and the SMS code dialog, so checkSMS dismisses whichever
	 * dialog was created last.
	 */
	private AlertDialog mDialog;

	/**
	 * Set by playAudio and read later by mHandler, so it must name the file of the download that
	 * produced the message.
	 */
	private String localFilePath;
	private String ROOT = Environment.getExternalStorageDirectory().getPath()
			+ "/dongdongshou/downloadRecord/";

	/**
	 * Written by the download thread and by onDestroy; the polling loop ends once it stays true
	 * for a full pass.
	 */
	private boolean isfinished = false;
	/**
	 * Holds the most recent download so that playAudio can refuse to start a second one while it
	 * is alive.
	 */
	private downloadTask task;
	/**
	 * Set to null in onDestroy, which tells the download loop and both handler branches that the
	 * screen is gone.
	 */
	private MediaPlayer mPlayer = null;
	private String orderFinishURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_detail_mai);

		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		// Each lookup goes through getExtras(), so the activity expects to be started with a
		// bundle carrying these keys.
		status = intent.getExtras().getString("status");
		orderId = intent.getExtras().getString("orderId");
		time = intent.getExtras().getString("time");
		price = intent.getExtras().getString("price");
		remarkJson = intent.getExtras().getString("remark");
		startAddress = intent.getExtras().getString("startAddress");
		endAddress = intent.getExtras().getString("endAddress");
		fileUrl = intent.getExtras().getString("fileUrl");
		account = intent.getExtras().getString("account");
		orderFinishURL = intent.getExtras().getString("orderFinishURL");

		findViewById(R.id.back).setOnClickListener(this);

		findViewById(R.id.telphone).setOnClickListener(this);
		findViewById(R.id.uploadOrderFinishPhotoLL).setOnClickListener(this);
		findViewById(R.id.endpositionIcon).setOnClickListener(this);
		msure = (TextView) findViewById(R.id.sure);

		msure.setOnClickListener(this);
		morderId = (TextView) findViewById(R.id.orderId);
		mtime = (TextView) findViewById(R.id.time);
		mprice = (TextView) findViewById(R.id.price);
		mstartAddress = (TextView) findViewById(R.id.startAddress);
		mendAddress = (TextView) findViewById(R.id.endAddress);

		mdistance = (TextView) findViewById(R.id.distance);

		maudioIcon = (ImageView) findViewById(R.id.audio_icon);
		mprogressbar = (ProgressBar) findViewById(R.id.progressBar);
		maudioLL = (LinearLayout) findViewById(R.id.audioLL);
		maudioLL.setOnClickListener(this);

		mremark = (TextView) findViewById(R.id.remark);
		mcheck = (TextView) findViewById(R.id.check);
		mcheck.setOnClickListener(this);
		System.out.println("status=" + status);
		// The button label set here also acts as state: onClick starts a grab only while the label
		// is the one set for ORDER_REQUESTED. If the status matches none of these branches, the
		// layout's default label and visibility stay.
		if (status.equals(OrderStatus.ORDER_REQUESTED)) {
			msure.setText("马上抢单");
			findViewById(R.id.telphoneLL).setVisibility(View.GONE);
			findViewById(R.id.endpositionIcon).setVisibility(View.GONE);

		} else if (status.equals(OrderStatus.WAIT_FOR_CHOICE)) {
			msure.setText("等待用户选择");
			findViewById(R.id.telphoneLL).setVisibility(View.GONE);
			findViewById(R.id.endpositionIcon).setVisibility(View.GONE);

		} else if (status.equals(OrderStatus.WAIT_FOR_PAY)) {
			msure.setText("等待用户付款");
			findViewById(R.id.telphoneLL).setVisibility(View.VISIBLE);
			findViewById(R.id.endpositionIcon).setVisibility(View.VISIBLE);

		} else if (status.equals(OrderStatus.ORDER_PAIED)) {
			msure.setText("订单已付款");
			findViewById(R.id.checkLL).setVisibility(View.VISIBLE);
			findViewById(R.id.telphoneLL).setVisibility(View.VISIBLE);
			findViewById(R.id.endpositionIcon).setVisibility(View.VISIBLE);
			findViewById(R.id.uploadOrderFinishPhotoLL).setVisibility(View.VISIBLE);
		} else if (status.equals(OrderStatus.ORDER_ACCOMPLISHED)) {
			msure.setText("订单已完成");
			msure.setBackgroundColor(0xffDCDCDC);
			findViewById(R.id.telphoneLL).setVisibility(View.GONE);
			findViewById(R.id.endpositionIcon).setVisibility(View.GONE);
			findViewById(R.id.uploadOrderFinishPhotoLL).setVisibility(View.GONE);
		} else if (status.equals(OrderStatus.ORDER_OVERDUE)) {
			msure.setText("订单已过期");
			msure.setBackgroundColor(0xffDCDCDC);
			findViewById(R.id.telphoneLL).setVisibility(View.GONE);
			findViewById(R.id.endpositionIcon).setVisibility(View.GONE);
		} else if (status.equals(OrderStatus.ORDER_BEEN_CANCELED)) {
			msure.setText("订单已取消");
			findViewById(R.id.telphoneLL).setVisibility(View.GONE);
			findViewById(R.id.endpositionIcon).setVisibility(View.GONE);
			msure.setBackgroundColor(0xffDCDCDC);
		}

		// If remarkJson is not valid JSON, the coordinates keep 0.0 and remark stays null. A valid
		// object that lacks a coordinate key gives NaN from optDouble.
		try {
			JSONObject respJson = new JSONObject(remarkJson);
			remark = respJson.optString("remark");
			start_la = respJson.optDouble("start_la");
			start_lo = respJson.optDouble("start_lo");
			end_la = respJson.optDouble("end_la");
			end_lo = respJson.optDouble("end_lo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mremark.setText("备注：" + remark);
		// An order without a voice file hides the play row entirely.
		if (TextUtils.isEmpty(fileUrl)) {
			maudioLL.setVisibility(View.GONE);
		}
		morderId.setText("订单编号：" + orderId);
		mtime.setText(time);
		mprice.setText(price + "元");
		mstartAddress.setText(startAddress);
		mendAddress.setText(endAddress);

		// The first pair passed is the destination and the second is the courier's last known
		// position from LoginEntry.
		mdistance.setText(getDistance(end_lo, end_la,
				loginEntry.getLongitude(), loginEntry.getLatitude()));
		// 创建文件夹
		mkdir(ROOT);
		// One player serves every playback; the completion listener resets it so the next prepared
		// file can be loaded.
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.reset();
				maudioIcon.setImageResource(R.drawable.z_noicestop);
			}
		});
		// Must be registered before checkMessage runs, otherwise the code-sent result never
		// reaches mHandler2; onDestroy unregisters it.
		SMSSDK.registerEventHandler(eh); // 注册短信回调
	}

	/**
	 * 创建文件夹
	 * 
	 * @param path 文件夹路径
	 */
	public static void mkdir(String path) {
		// Creates missing parent folders too and ignores the result, so a failure shows up only
		// when the download writes the file.
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Builds two LatLng points, gets their distance in metres from the map SDK and formats it for
	 * display, or returns null from the empty-value branch.
	 */
	public String getDistance(double myLongitude, double myLatitude,
			double longitude, double latitude) {
		String distance_str = null;
		if (TextUtils.isEmpty(longitude + "")
				|| TextUtils.isEmpty(myLongitude + "")) { // 如果经度或者纬度为空
			return null;
		} else {
			LatLng p1 = new LatLng(myLatitude, myLongitude);
			LatLng p2 = new LatLng(latitude, longitude);
			double distance = DistanceUtil.getDistance(p1, p2);
			// Above 1000 m the value is turned into whole kilometres: 2600 m becomes 2.6, rounds
			// to 3.0 and shows as "3.0km". Anything up to 1000 m shows the fixed under-1km label.
			if (distance > 1000) {
				distance_str = String.valueOf(OrderDetailMaiActivity.round(distance / 1000, 0))
						+ "km";
			} else {
				distance_str = "小于1km";
			}
			return distance_str;
		}
	}

	/**
	 * Rounds half-up to the given number of decimals, for example 2.5 at scale 0 gives 3.0 and
	 * 1.234 at scale 2 gives 1.23; a negative scale throws.
	 */
	public static double round(Double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}

		// Going through Double.toString keeps the short decimal form instead of the exact binary
		// expansion of the double; a null input counts as zero.
		BigDecimal b = (v == null) ? new BigDecimal("0.0") : new BigDecimal(
				Double.toString(v));
		BigDecimal one = new BigDecimal("1");
		// Dividing by one is only a way to apply the scale and the rounding mode.
		return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			sendOrderRefreshBroadCast();
			finish();
			break;
		case R.id.sure:
			// Any other label, such as waiting or finished, makes the button do nothing.
			if (msure.getText().toString().equals("马上抢单")) {
				getOrder();
			}
			break;
		case R.id.audioLL:
			playAudio();
			break;
		case R.id.endpositionIcon:
			startNavi(loginEntry.getLatitude(), loginEntry.getLongitude(),
					end_la, end_lo);
			break;
		case R.id.telphone:
			// ACTION_CALL dials the customer's account number directly, which needs the phone-call
			// permission; an empty account does nothing.
			if (!TextUtils.isEmpty(account)) {
				Intent intent = new Intent();
				intent.setData(Uri.parse("tel:" + account));
				intent.setAction(Intent.ACTION_CALL);
				startActivity(intent);
			}
			break;
		case R.id.check:
			// Works only while the label still reads the unverified text; checkSMS changes it
			// after a successful check.
			if (TextUtils.equals("收货验证", mcheck.getText().toString())) {
				checkMessage();
			}
			break;
		case R.id.uploadOrderFinishPhotoLL:
			Intent intent = new Intent(this,UpOrderFinishPhotoActivity.class);
			intent.putExtra("orderFinishURL", orderFinishURL);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Hands start and end points to the installed map app for navigation; if that app cannot
	 * navigate, the exception is only printed and the user sees nothing.
	 */
	public void startNavi(double myLat, double myLon, double endLat,
			double endLon) {

		LatLng pt1 = new LatLng(myLat, myLon);
		LatLng pt2 = new LatLng(endLat, endLon);
		// 构建 导航参数
		NaviParaOption para = new NaviParaOption().startPoint(pt1)
				.endPoint(pt2).startName("出发点").endName("结束点");

		try {

			BaiduMapNavigation.openBaiduMapNavi(para, this);

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();

		}

	}

	private void playAudio() {

		if (TextUtils.isEmpty(fileUrl)) {
			showShortToast("没有语音！");
		} else if (task == null || !task.isAlive()) { // 正在下载时不再重复下载

			// Reached only when no download is running, so a tap after playback has finished
			// downloads the file again.
			mprogressbar.setVisibility(View.VISIBLE);
			maudioIcon.setVisibility(View.GONE);
			String downloadUrl = fileUrl; // 下载链接
			// The file name is whatever follows the last slash, so ".../rec/42.amr" is saved as
			// ROOT plus "42.amr".
			String filename = fileUrl.substring(fileUrl.lastIndexOf("/") + 1,
					fileUrl.length()); // 获得文件名

			int threadNum = 5; // 下载线程数

			localFilePath = ROOT + filename;
			task = new downloadTask(downloadUrl, threadNum,
					localFilePath);
			task.start();

		}

	}

	/**
	 * Coordinates several FileDownloadThread workers for one file and reports the outcome to
	 * mHandler as "1" for complete or "0" for failure.
	 */
	class downloadTask extends Thread {
		private String downloadUrl;// 下载链接地址
		private int threadNum;// 开启的线程数
		private String filePath;// 保存文件路径地址
		private int blockSize;// 每一个线程的下载量

		public downloadTask(String downloadUrl, int threadNum, String fileptah) {
			this.downloadUrl = downloadUrl;
			this.threadNum = threadNum;
			this.filePath = fileptah;

		}

		@Override
		public void run() {
			FileDownloadThread[] threads = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(downloadUrl);
				URLConnection conn = url.openConnection();
				// The content length from the first connection sizes each worker's share; an
				// unknown length comes back as -1.
				int fileSize = conn.getContentLength();// 根据响应获取文件大小
				if (fileSize > 0) {// 判断返回文件是否存在或返回文件是否正常
					// Ceiling division so the shares cover the whole file: 1003 bytes over 5
					// threads gives 201 bytes each.
					blockSize = (fileSize % threadNum) == 0 ? fileSize
							/ threadNum : fileSize / threadNum + 1;// 计算每个线程理论上下载的数量
					File file = new File(filePath);// 筹建保存文件
					// Each worker gets the same URL and file, the block size and a 1-based index.
					for (int i = 0; i < threads.length; i++) {// 开启线程进行下载
						threads[i] = new FileDownloadThread(url, file,
								blockSize, (i + 1));
						threads[i].setName("Thread:" + i);
						threads[i].start();
					}
					isfinished = false;// 定义标识用于记录文件是否下载完成
					// Polls every half second, summing each worker's downloaded length, and stops
					// once every worker reports completion or the activity is destroyed.
					while (isfinished == false && mPlayer != null) {// 循环判断所有线程是否完成下载，界面关闭即停
						isfinished = true;
						int downloadedAllSize = 0;// 用于记录已经下载的文件的总和
						for (int i = 0; i < threads.length; i++) {
							downloadedAllSize += threads[i].getDownloadLength();// 计算多个线程是否完成
							if (!threads[i].isCompleted()) {
								isfinished = false;// 当发现有当前线程没有完成文件的时候，继续等待
							}
						}
						// The success message depends on the byte total matching the content
						// length exactly.
						if (downloadedAllSize == fileSize) {
							Message message = Message.obtain();
							message.obj = "1";
							mHandler.sendMessage(message);

						}
						Thread.sleep(500);// 休息0.5秒后再读取下载进度
					}
				} else {
					System.out.println("读取文件失败");
					// A zero or unknown size is reported as a failure so that the spinner is
					// replaced and a toast is shown.
					mHandler.obtainMessage(0, "0").sendToTarget();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.obtainMessage(0, "0").sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.obtainMessage(0, "0").sendToTarget();
			} catch (InterruptedException e) {
				// An interrupted wait sends no message, so the progress bar stays visible.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Created while the activity is built on the main thread, so download results are handled
	 * there and can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Assumes msg.obj is a String; after onDestroy, with the player null, both branches
			// are skipped.
			if (((String) msg.obj).equals("1") && mPlayer != null) { // 下载完成且界面未关闭
				// 改变界面展示
				mprogressbar.setVisibility(View.GONE);
				maudioIcon.setImageResource(R.drawable.z_noicestart);
				maudioIcon.setVisibility(View.VISIBLE);
				try {
					System.out.println("localFilePath=" + localFilePath);
					// reset puts the player back into its idle state, where setDataSource is
					// allowed, whatever state the last playback left it in.
					mPlayer.reset();
					mPlayer.setDataSource(localFilePath);
					mPlayer.prepare();
					mPlayer.start();

				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (mPlayer != null) { // 下载失败
				// Restores the play icon so that the user can tap to retry.
				mprogressbar.setVisibility(View.GONE);
				maudioIcon.setVisibility(View.VISIBLE);
				showShortToast("语音下载失败！");
			}
		};
	};

	/**
	 * Releasing and clearing the player plus setting isfinished stops the download polling loop
	 * and silences later handler messages.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		isfinished = true;
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Shown after a successful grab; its only button leaves for the order list and closes this
	 * screen.
	 */
	private void showTipDialod() {
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		mDialog.show();
		View view = getLayoutInflater().inflate(R.layout.dialog_custom_layout4,
				null);
		mDialog.getWindow().setContentView(view);
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setWindowAnimations(
				R.style.Animation_Dialog_center_enter_exit);

		TextView mSure = (TextView) view.findViewById(R.id.sure);

		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				// 跳转到我的订单
				Intent intent = new Intent(OrderDetailMaiActivity.this,
						MyOrderListActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Posts a grab request with the token and a fixed zero pickup and delivery fee. On success the
	 * JSON field state decides the result: 0 opens the tip dialog, 501 means the session is in use
	 * elsewhere, and any other value gets a generic error toast.
	 */
	private void getOrder() {
		showProgressDialog("正在抢单，请稍后...");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// Timeout in milliseconds, here 30 seconds.
		httpClient.setTimeout(30000);
		RequestParams params = new RequestParams();
		params.put("accountId", loginEntry.getId());
		params.put("accessToken", loginEntry.getAccess_token());

		params.put("orderId", orderId);
		params.put("money", price);
		params.put("pickupFee", 0);
		params.put("homeDeliveryFee", 0);

		String url = Config.SERVER + "/Arrive/orderController/grabOrder";
		httpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				hideProgressDialog();
				showShortToast("抢单失败！");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				hideProgressDialog();
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println("抢单查询数据=" + result);
				try {
					JSONObject respJson = new JSONObject(result);

					if (respJson.getInt("state") == 0) {

						try {

							// 跳转到我的抢单
							showTipDialod();

						} catch (Exception e) {
							e.printStackTrace();

						}

					}

					else if (respJson.getInt("state") == 501) {
						// Each toast appends the numeric state so that the server code is visible
						// to the user.
						Toast.makeText(OrderDetailMaiActivity.this,
								"发布失败，账号已在别处登陆，请重新登陆！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OrderDetailMaiActivity.this,
								"发布失败，请检查填报内容是否正确！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}

			}
		});

	}

	/**
	 * 发送收货验证码
	 */
	private void checkMessage() {
		// The progress dialog stays up until mHandler2 gets the SDK result, since nothing here
		// waits for it.
		showProgressDialog("发送验证码中，请稍后...");
		// Asks the SMS service to send a code to the customer's account number with the country
		// code 86.
		SMSSDK.getVerificationCode("86", account);

	}

	// 校对短信弹框
	private void showCheckDialog() {
		// Dialog for entering the code the customer received; it cannot be closed by touching
		// outside.
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		mDialog.show();
		View view = getLayoutInflater().inflate(R.layout.dialog_custom_layout5,
				null);
		mDialog.getWindow().setContentView(view);
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setWindowAnimations(
				R.style.Animation_Dialog_center_enter_exit);
		// Clearing this flag lets the EditText in the custom dialog view open the soft keyboard.
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		TextView mSure = (TextView) view.findViewById(R.id.sure);
		TextView mCancel = (TextView) view.findViewById(R.id.cancel);
		final EditText mpayPassword = (EditText) view.findViewById(R.id.payPassword);

		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is checked by the server through checkSMS, not by submitting it to
				// SMSSDK.
				String code = mpayPassword.getText().toString();
				if (!TextUtils.isEmpty(code)) {
					checkSMS(account, code);
				} else {
					showShortToast("验证码不能为空！");
				}
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

	}

	/**
	 * The hardware back key sends the same refresh broadcast as the on-screen back button before
	 * finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // back键
			sendOrderRefreshBroadCast();
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * SDK results are copied into a Message, with event in arg1, result in arg2 and data in obj,
	 * so that mHandler2 handles them on the main thread.
	 */
	EventHandler eh = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			mHandler2.sendMessage(msg);
		}

	};

	/**
	 * Turns SMSSDK callbacks into UI steps: a sent code opens the entry dialog, and a failed
	 * request shows the server's detail text or a generic toast.
	 */
	Handler mHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			Log.e("event", "event=" + event);

			if (result == SMSSDK.RESULT_COMPLETE) {

				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功

					Toast.makeText(getApplicationContext(), "提交验证码成功",

					Toast.LENGTH_SHORT).show();

				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {

					// The code-sent event is what moves the flow on to the code dialog.
					hideProgressDialog();
					showCheckDialog();

					Toast.makeText(getApplicationContext(), "验证码已经发送",
					Toast.LENGTH_SHORT).show();
				}

			} else {
				// On failure the SDK data is expected to be a Throwable whose message is a JSON
				// object.
				hideProgressDialog();
				try {
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;

					JSONObject object;

					// A message that is not JSON, or data that is not a Throwable, lands in the
					// catch and falls through to the generic failure toast.
					object = new JSONObject(throwable.getMessage());

					String des = object.optString("detail");
					object.optInt("status");

					if (!TextUtils.isEmpty(des)) {
						Toast.makeText(OrderDetailMaiActivity.this, des,
								Toast.LENGTH_SHORT).show();

						return;
					}

				} catch (Exception e) {
					System.out.println( e.getMessage());
				}
				showShortToast("验证码发送失败！");

			}
		}

	};

	/**
	 * 快递员验证
	 * 
	 * @param receiverContactTel
	 * @param captcha
	 */
	protected void checkSMS(String receiverContactTel, String captcha) {
		// Sends the customer's number and the entered code to the server, which decides whether
		// the order counts as delivered.
		showProgressDialog("正在验证，请稍后...");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// Uses a 15-second timeout, half that of the grab request.
		httpClient.setTimeout(15000);
		RequestParams params = new RequestParams();
		params.put("accountId", loginEntry.getId());
		params.put("orderId", orderId);
		params.put("receiverContactTel", receiverContactTel);
		params.put("captcha", captcha);
		params.put("device", "ANDROID");
		String url = Config.SERVER + "/Arrive/orderController/verifyOrderFinish";
		Log.i(OrderDetailMaiActivity.class.getSimpleName(),"请求接口="+url);

		httpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				hideProgressDialog();
				showShortToast("验证失败！");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				hideProgressDialog();
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println("快递员短信验证订单完成返回数据=" + result);
				try {
					JSONObject respJson = new JSONObject(result);

					// State 0 switches the screen to the finished state in place: the check and
					// main buttons are greyed, call and navigation are hidden, and the photo
					// upload stays available.
					if (respJson.getInt("state") == 0) {

						try {
							showShortToast("验证成功！");
							// mDialog here is the code-entry dialog opened by showCheckDialog.
							mDialog.dismiss();
							mcheck.setText("已验证");
							mcheck.setBackgroundColor(0xffDCDCDC);
							msure.setText("订单已完成");
							msure.setBackgroundColor(0xffDCDCDC);
							findViewById(R.id.telphoneLL).setVisibility(View.GONE);
							findViewById(R.id.endpositionIcon).setVisibility(View.GONE);
							findViewById(R.id.uploadOrderFinishPhotoLL).setVisibility(View.VISIBLE);

						} catch (Exception e) {
							e.printStackTrace();

						}

					}

					else if (respJson.getInt("state") == 501) {
						Toast.makeText(OrderDetailMaiActivity.this,
								"验证失败，账号已在别处登陆，请重新登陆！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					} else if (respJson.getInt("state") == 526) {
						// State 526 means the server rejected the code, so the dialog stays open
						// for another try.
						Toast.makeText(OrderDetailMaiActivity.this,
								"验证码不正确！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OrderDetailMaiActivity.this,
								"验证失败，请检查填报内容是否正确！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}

			}
		});
	}
	
	/**
	 * Tells listeners to reload their order lists; the action string must match what the receiver
	 * registers for.
	 */
	private void sendOrderRefreshBroadCast(){
		Intent intent = new Intent();

		// action与接收器相同

		intent.setAction("Broadcast_OrderRefresh_callBack");

		intent.putExtra("message", "refresh");

		sendBroadcast(intent);
	}
}
