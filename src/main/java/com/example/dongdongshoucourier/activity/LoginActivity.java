/*
 * Collects an account and password and passes them to the inherited toLogin, so the login request
 * itself runs in StartActivity. position() is overridden with an empty body, so nothing runs from
 * that hook on this screen. The click handler checks its inputs in order and stops at the first
 * empty one.
 */
package com.example.dongdongshoucourier.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.example.dongdongshoucourier.R;

/**
 * 登录：填写账号密码后与启动页同样登录
 */
public class LoginActivity extends StartActivity implements OnClickListener {
	private EditText maccount, mpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		maccount = (EditText) findViewById(R.id.account);
		mpassword = (EditText) findViewById(R.id.password);
		findViewById(R.id.login).setOnClickListener(this);
	}

	/** 登录页不等定位，由用户填写账号密码 */
	@Override
	public void position() {
	}

	@Override
	public void onClick(View v) {
		// The account is trimmed but the password is not, so spaces typed in a password are sent
		// as entered.
		String account = maccount.getText().toString().trim();
		String password = mpassword.getText().toString();
		// Only the first failing check shows a toast; the request starts only when both fields are
		// non-empty.
		if (TextUtils.isEmpty(account)) {
			showShortToast("账号不能为空！");
		} else if (TextUtils.isEmpty(password)) {
			showShortToast("密码不能为空！");
		} else {
			// The dialog is shown before the request starts; this class never hides it.
			showProgressDialog("正在登录，请稍后...");
			toLogin(account, password);
		}
	}
}
