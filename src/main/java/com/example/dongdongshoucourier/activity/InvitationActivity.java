/*
 * Shows the account's own invitation code and lets the user submit someone else's code. onCreate
 * builds the views and fetches the code with a GET request carrying the account id and access
 * token. After a login check, the sure button posts the entered code through toSure. Both requests
 * show the server's state value in a toast for any result other than success.
 */
package com.example.dongdongshoucourier.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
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

public class InvitationActivity extends BaseActivity implements View.OnClickListener {
	LoginEntry loginEntry = LoginEntry.Instance();
	/**
	 * Displays the account's own code; mcode is the field where the user types a code to accept.
	 */
	private TextView mmycode;
	private EditText mcode;
	private String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invitation);
		initView();		
		showProgressDialog("正在加载，请稍后...");
		loadData();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.sure).setOnClickListener(this);
		mmycode = (TextView) findViewById(R.id.mycode);
		mcode = (EditText) findViewById(R.id.code);
	}

	private void loadData() {
		String url = Config.SERVER + "/Arrive/invitationCodeController/getInvitationCode?accountId="
				+ loginEntry.getId() + "&accessToken=" + loginEntry.getAccess_token();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15000);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				hideProgressDialog();
				try {
					JSONObject respJson = new JSONObject(result);
					// On state 0 the code is read with optString, which returns an empty string
					// when response_data_key is absent, so the text view is cleared instead of an
					// error being raised.
					if (respJson.getInt("state") == 0) {
						try {
							String mycode = respJson
									.optString("response_data_key");							
							mmycode.setText(mycode);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (respJson.getInt("state") == 501){
						Toast.makeText(InvitationActivity.this, "账号已在别处登陆，请重新登陆！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(InvitationActivity.this, "请求失败！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network failure only closes the dialog; no message is shown.
				hideProgressDialog();				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sure:
			// Submitting requires both the login flag and a non-empty access token, because the
			// token is sent with the request.
			if (loginEntry.isLogin() && !TextUtils.isEmpty(loginEntry.getAccess_token())) {
				toSure();
			} else {
				showShortToast("请先登录！");
			}
			break;
		default:
			break;
		}
	}
	
	private void toSure() {
		// Surrounding whitespace is trimmed first, so input made only of spaces counts as empty
		// and is never sent.
		code = mcode.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			showShortToast("邀请码不能为空！");
		} else {
			// ******************服务器交互******************//
			showProgressDialog("正在提交，请稍后...");
			// No timeout is set on this client, unlike the one in loadData, so the library default
			// applies.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// These values go as form parameters in the POST body, not in the query string.
			params.put("accountId", loginEntry.getId());
			params.put("code", code);
			params.put("accessToken", loginEntry.getAccess_token());
			String url = Config.SERVER + "/Arrive/invitationCodeController/acceptInvite";
			client.post(url, params, new AsyncHttpResponseHandler() {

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
					System.out.println("接受邀请数据=" + result);
					try {
						JSONObject respJson = new JSONObject(result);
						// State 0 means the code was accepted. 507 and 528 each get their own
						// message, and any other state gets a generic failure message; the numeric
						// state is appended in every case.
						if (respJson.getInt("state") == 0) {
							try {
								showShortToast("接受邀请成功！");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (respJson.getInt("state") == 507){
							Toast.makeText(InvitationActivity.this, "用户已存在！" + respJson.getInt("state"),
									Toast.LENGTH_SHORT).show();
						} else if (respJson.getInt("state") == 528){
							Toast.makeText(InvitationActivity.this, "该账号已经接收了邀请！" + respJson.getInt("state"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(InvitationActivity.this, "请求失败！" + respJson.getInt("state"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A failed submit leaves the entered code in the field, so it can be sent
					// again.
					hideProgressDialog();				
				}
			});
		}
		
	}

}
