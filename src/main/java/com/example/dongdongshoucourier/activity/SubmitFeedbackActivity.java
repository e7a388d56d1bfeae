/*
 * Lets a signed-in user send a text message as feedback. The submit button checks that the field
 * is non-empty, then submit() posts it with the id and access token from the shared LoginEntry.
 * State 0 in the reply closes the screen; 501 and other states only show a toast with the code,
 * and a network failure just hides the progress dialog, leaving the text in place for another try.
 */
package com.example.dongdongshoucourier.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.base.BaseActivity;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 建议反馈
 *
 */
public class SubmitFeedbackActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Filled by the login flow; submit() reads its id and access token at send time.
	 */
	LoginEntry loginEntry=LoginEntry.Instance();
	private EditText mMessage;
	/**
	 * Captured in onClick and read by submit(), so the empty check always runs on the value that
	 * gets sent.
	 */
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_submitfeedback);
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		mMessage = (EditText) findViewById(R.id.message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			message=mMessage.getText().toString();
			// Empty text never reaches the server; text of only spaces is not empty and is sent.
			if(!TextUtils.isEmpty(message)){
				submit();
			}else{
				showShortToast("建议内容不能为空！");
			}
			break;
		}
	}

	/****
	 * 提交建议反馈
	 */
	private void submit() {
		// Shown before the request and hidden in both callbacks.
		showProgressDialog("正在提交，请稍后...");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("content", message);
		params.put("accountId", loginEntry.getId());
		params.put("accessToken", loginEntry.getAccess_token());
		httpClient.post(Config.SERVER + "/Arrive/feedbackController/submitFeedback", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure shows no message; only the progress dialog goes away.
						hideProgressDialog();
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
						System.out.println("提交建议反馈=" + result);
						try {
							JSONObject respJson = new JSONObject(result);
							// Only state 0 closes the screen; 501 is reported as signed in
							// elsewhere, but the user stays on this screen.
							if (respJson.getInt("state") == 0) {
								try {
									showShortToast("提交建议反馈成功！");							
									finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (respJson.getInt("state") == 501) {
								Toast.makeText(SubmitFeedbackActivity.this,
										"账号已在别处登陆，请重新登陆！"
												+ respJson.getInt("state"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SubmitFeedbackActivity.this,
										"请求失败！" + respJson.getInt("state"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
}
