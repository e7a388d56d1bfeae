/*
 * Lets a logged-in courier pick a start city and a destination city, then submits them to the
 * server as a new listening route. Tapping either city row opens CityListActivity with fromType 2.
 * The chosen province and city come back through onActivityResult into the four route fields,
 * which start with preset defaults. The confirm button checks the shared login state, then
 * addListenLine posts the JSON built by getData together with the access token. A reply state of
 * zero closes the screen.
 */
package com.example.dongdongshoucourier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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

/**
 * @category 添加听单路线
 */
public class AddListenLineActivity extends BaseActivity implements
		OnClickListener {
	private TextView mstartPC, mendPC;
	/**
	 * Shared login singleton. It supplies the login check, the access token and the account fields
	 * embedded in the request.
	 */
	LoginEntry loginEntry=LoginEntry.Instance();
	/**
	 * These four fields are the route that getData sends. They keep their initial values until a
	 * city is picked, so submitting without picking still sends a complete route.
	 */
	private String startProvince = "广东省", startCity = "广州市";
	private String endProvince = "广东省", endCity = "广州市";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_listenline);
		initView();
	}

	private void initView() {
	
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.sure).setOnClickListener(this);
		findViewById(R.id.startCityRL).setOnClickListener(this);
		findViewById(R.id.endCityRL).setOnClickListener(this);
		
		mstartPC = (TextView) findViewById(R.id.startPC);
		mendPC = (TextView) findViewById(R.id.endPC);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
			case R.id.back:
				finish();
				break;
			case R.id.startCityRL:
				// Request code 0 marks the start city and 1 the destination, which is how
				// onActivityResult knows which pair to overwrite.
				Intent intent3 = new Intent(this, CityListActivity.class);
				intent3.putExtra("fromType", 2);
				startActivityForResult(intent3, 0);
				break;
			case R.id.endCityRL:
				Intent intent4 = new Intent(this, CityListActivity.class);
				intent4.putExtra("fromType", 2);
				startActivityForResult(intent4, 1);
				break;
			case R.id.sure:
				// Submitting needs both the login flag and a non-empty access token; otherwise a
				// toast only asks the user to log in.
				if (loginEntry.isLogin()&&!TextUtils.isEmpty(loginEntry.getAccess_token())) {
					addListenLine();
				}else {
					showShortToast("请先登录！");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		case 0:
			// data is null when the picker is closed without a selection, for example through its
			// back button, so the previous values stay. A pick of province P and city C is shown
			// as "P-C".
			if (data != null) {
				startProvince = data.getExtras().getString("Province");
				startCity = data.getExtras().getString("City");
				mstartPC.setText(startProvince + "-" + startCity);
			}
			break;
		case 1:
			if (data != null) {
				endProvince = data.getExtras().getString("Province");
				endCity = data.getExtras().getString("City");
				mendPC.setText(endProvince + "-" + endCity);
			}
			break;
			
		}
	}
	
	private void addListenLine(){
		showProgressDialog("提交中，请稍后...");
        String ListenLineUrl = Config.SERVER + "/Arrive/listenLineController/addLine";  
        AsyncHttpClient client=new AsyncHttpClient();
        // A request that takes longer than 15 000 ms gives up and ends in onFailure.
        client.setTimeout(15*1000);
        RequestParams params=new RequestParams();
        params.put("listenLineJson", getData());
        params.put("accessToken", loginEntry.getAccess_token());
		client.post(ListenLineUrl,params,new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A network failure only dismisses the dialog. No message is shown and the screen
				// stays open for another try.
				hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideProgressDialog();
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				System.out.println("添加听单路线查询数据=" + result);
				try {
					JSONObject respJson = new JSONObject(result);
					// A state of 0 is success and closes the screen. Any other value is appended
					// to the failure text, so a state of 3 shows the message followed by 3.
					if (respJson.getInt("state")==0) {
						try {
							showShortToast("添加成功！");
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						Toast.makeText(AddListenLineActivity.this, "新增失败！"+respJson.getInt("state"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds the request body: an object whose account member copies the logged-in user's fields,
	 * plus startPointProvince, startPointCity, destinationProvince and destinationCity. Each half
	 * is filled in its own try block, so a failure while copying account fields still leaves the
	 * route fields in the output.
	 */
	private String getData(){
		JSONObject account = new JSONObject();
		try {
			account.put("id", loginEntry.getId());
			account.put("account", loginEntry.getAccount());
			account.put("password", loginEntry.getPassword());
			account.put("payPassword", loginEntry.getPayPassword());
			account.put("roleType", loginEntry.getRoleType());
			account.put("verifyStatus", loginEntry.getVerifyStatus());
			account.put("freeze", loginEntry.isFreeze());
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject listenline = new JSONObject();
		try {
			listenline.put("account", account);
		    listenline.put("startPointProvince", startProvince);
		    listenline.put("startPointCity", startCity);
		    listenline.put("destinationProvince", endProvince);
		    listenline.put("destinationCity", endCity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listenline.toString();
	}
}
