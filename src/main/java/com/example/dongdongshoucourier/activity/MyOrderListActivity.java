/*
 * Shows the order list fragment on its own screen with a back button. The fragment is added only
 * when the activity is first created.
 */
package com.example.dongdongshoucourier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.example.dongdongshoucourier.R;

/**
 * 我的订单（抢单后进入）
 */
public class MyOrderListActivity extends FragmentActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order_list);
		findViewById(R.id.back).setOnClickListener(this);
		// After a recreation the fragment manager restores the earlier fragment, so adding another
		// one would stack two copies in R.id.content.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, new GetOrderFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so every click closes the screen.
		finish();
	}
}
