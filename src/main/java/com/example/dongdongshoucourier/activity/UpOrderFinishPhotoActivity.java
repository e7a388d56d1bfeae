/*
 * Lets a courier pick an image and upload it as an order's completion photo, then displays that
 * photo. onCreate reads the order id and any existing photo URL from the intent, and shows that
 * photo if there is one. The pick button opens the system picker; onActivityResult passes the
 * chosen Uri to upload, which posts a multipart form with the logged-in account id and token from
 * LoginEntry. On server state 0 the returned URL replaces orderFinishURL and showPhoto downloads
 * the bytes and decodes them into the ImageView.
 */
package com.example.dongdongshoucourier.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.base.BaseActivity;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传订单完成照片
 */
public class UpOrderFinishPhotoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code for the picker; onActivityResult acts only on a result carrying this value.
	 */
	private static final int PICK_PHOTO = 1;
	LoginEntry loginEntry = LoginEntry.Instance();
	private ImageView mphoto;
	private String orderId, orderFinishURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_up_order_finish_photo);
		orderId = getIntent().getExtras().getString("orderId");
		// When this extra is absent or empty, no photo is loaded at start.
		orderFinishURL = getIntent().getExtras().getString("orderFinishURL");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.pick).setOnClickListener(this);
		mphoto = (ImageView) findViewById(R.id.photo);
		if (!TextUtils.isEmpty(orderFinishURL)) {
			showPhoto(orderFinishURL);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pick:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PHOTO);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result with no data Uri, leaves the screen unchanged.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			upload(data.getData());
		}
	}

	private void upload(Uri photo) {
		RequestParams params = new RequestParams();
		params.put("accountId", loginEntry.getId());
		params.put("accessToken", loginEntry.getAccess_token());
		params.put("orderId", orderId);
		try {
			// The stream is opened before the dialog appears, so an unreadable Uri only shows a
			// toast. The file name and MIME type are sent as given here, whatever the picked
			// image's real format.
			params.put("file", getContentResolver().openInputStream(photo), "orderFinish.jpg", "image/jpeg");
		} catch (FileNotFoundException e) {
			showShortToast("读取照片失败！");
			return;
		}
		showProgressDialog("正在上传，请稍后...");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// The timeout is 30 * 1000 = 30000 ms.
		httpClient.setTimeout(30 * 1000);
		httpClient.post(Config.SERVER + "/Arrive/orderController/uploadOrderFinishPhoto", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A transport failure only hides the dialog and shows no message.
				hideProgressDialog();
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
				System.out.println("上传订单完成照片=" + result);
				try {
					JSONObject respJson = new JSONObject(result);
					// State 0 means success and 501 means the account was logged in elsewhere; any
					// other state shows the failure toast with the code appended, for example
					// "上传失败！3".
					if (respJson.getInt("state") == 0) {
						// optString returns "" when the key is missing, rather than throwing.
						orderFinishURL = respJson.optString("response_data_key");
						showShortToast("上传成功！");
						showPhoto(orderFinishURL);
					} else if (respJson.getInt("state") == 501) {
						Toast.makeText(UpOrderFinishPhotoActivity.this, "账号已在别处登陆，请重新登陆！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UpOrderFinishPhotoActivity.this, "上传失败！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 显示照片 */
	private void showPhoto(String url) {
		new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// decodeByteArray returns null for bytes it cannot decode, and in that case the
				// current image is left in place.
				Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
				if (bitmap != null) {
					mphoto.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showShortToast("照片加载失败！");
			}
		});
	}
}
