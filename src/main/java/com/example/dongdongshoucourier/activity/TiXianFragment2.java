/*
 * Reuses the withdrawal request built in TiXianFragment1 with a bank layout. It overrides only
 * putTarget, so the payee fields hold a bank name and card number.
 */
package com.example.dongdongshoucourier.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.dongdongshoucourier.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现到银行卡：与支付宝提现同一申请，只是收款的是银行卡
 */
public class TiXianFragment2 extends TiXianFragment1 {
	private TextView mbankName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tixian_bank, container, false);
		initView(view);
		// mbankName has to be bound here, because putTarget reads it each time it runs.
		mbankName = (TextView) view.findViewById(R.id.bankName);
		return view;
	}

	@Override
	protected void putTarget(JSONObject mjson, String accout) throws JSONException {
		// The bank name is read from the view when the request is built, and accout is stored as
		// bankCardNumber.
		mjson.put("bankName", mbankName.getText().toString());
		mjson.put("bankCardNumber", accout);
	}
}
