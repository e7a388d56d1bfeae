/*
 * Form for withdrawing to an Alipay account. submit() reads the account, amount and pay password
 * from the fields, checks them in order and stops at the first failure with a toast. A valid form
 * is posted with a JSON body from getWithDraw(), which copies the user's account record out of
 * LoginEntry and adds the target account through putTarget and the amount. State 0 in the reply
 * closes the host activity; other states only show a toast.
 */
package com.example.dongdongshoucourier.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.base.BaseFragment;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TiXianFragment1 extends BaseFragment implements OnClickListener {
	LoginEntry loginEntry=LoginEntry.Instance();
	private TextView maccout,mmoney,mpayPassword;
	/**
	 * Copied from the fields at the start of each submit, so getWithDraw() builds the JSON from
	 * the same values that passed validation.
	 */
	private String accout,money,payPassword;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tixian_alipay, container, false);
		initView(view);		
		return view;
	}
	protected void initView(View view) {
		view.findViewById(R.id.sure).setOnClickListener(this);
		maccout=(TextView)view.findViewById(R.id.accout);
		mmoney=(TextView)view.findViewById(R.id.money);
		mpayPassword=(TextView)view.findViewById(R.id.payPassword);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sure:
			submit();
			break;
		}
	}
/*******
 * 提交申请
 */
	private void submit() {
		accout=maccout.getText().toString();
		money=mmoney.getText().toString();
		payPassword=mpayPassword.getText().toString();
		if(TextUtils.isEmpty(accout)){
			// The toast uses the field's hint text as its label.
			showShortToast(maccout.getHint() + "不能为空！");	
		}else if(TextUtils.isEmpty(money)){
			showShortToast("提现金额不能为空！");	
		}else if(!money.matches("\\d+\\.?\\d*|\\.\\d+")){
			showShortToast("提现金额格式不正确！");	
		}else if(TiXianActivity.money==null||Double.valueOf(money)>Double.valueOf(TiXianActivity.money)){
			showShortToast("提现金额超出了可提现范围！");	
		}else if(TextUtils.isEmpty(payPassword)){
			showShortToast("支付密码不能为空！");	
		}else{
			showProgressDialog("正在提交申请，请稍后...");
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("withdrawJson", getWithDraw());
			// The typed pay password goes here as its own parameter; the account object inside
			// withdrawJson carries the one held in LoginEntry instead.
			params.put("payPassword", payPassword); 
			params.put("accessToken", loginEntry.getAccess_token());
				httpClient.post(Config.SERVER + "/Arrive/withdrawController/applyForWithdraw", params,
						new AsyncHttpResponseHandler() {
								
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// A network failure shows no message, so the form keeps its values
								// for another try.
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
								System.out.println("提交提现申请="+result);
								try {
									JSONObject respJson = new JSONObject(result);
									if (respJson.getInt("state") == 0)
									{
										try {
											showShortToast("提交提现申请成功！");								
											// Success closes the whole withdrawal screen, not just
											// this tab.
											getActivity().finish();
									}	catch (Exception e) {
										e.printStackTrace();
									}
								}
								else if(respJson.getInt("state")==501)
								{
									Toast.makeText(getActivity(),"账号已在别处登陆，请重新登陆！"+respJson.getInt("state"),Toast.LENGTH_SHORT).show();
								}
								else{
									Toast.makeText(getActivity(), "请求失败！"+respJson.getInt("state"),Toast.LENGTH_SHORT).show();
								}
								} catch (JSONException e) {
									e.printStackTrace();
								}				
							}	
				});
		}
	}
	/**
	 * 组装json提交数据
	 */
	private String getWithDraw() {


		// Mirrors the account fields the login flow stored in LoginEntry; an exception while
		// filling it leaves a partial object that is still sent.
		JSONObject booker = new JSONObject();
		try {
			booker.put("id", loginEntry.getId());
			booker.put("account", loginEntry.getAccount());
			booker.put("password", loginEntry.getPassword());
			booker.put("payPassword", loginEntry.getPayPassword());
			booker.put("roleType", loginEntry.getRoleType());
			booker.put("verifyStatus", loginEntry.getVerifyStatus());
			booker.put("freeze", loginEntry.isFreeze());
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("account", booker);
			// The resulting body is {"account": {...}, "alipayAccount": accout, "money": money},
			// with money kept as the typed string, e.g. "99.5".
			putTarget(mjson, accout);
			mjson.put("money", money);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mjson.toString();
	}

	/** 提现到哪里：支付宝账号 */
	protected void putTarget(JSONObject mjson, String accout) throws JSONException {
		mjson.put("alipayAccount", accout);
	}

}
