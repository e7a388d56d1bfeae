/*
 * Withdrawal screen with two tabs. It reads the available balance from the starting intent, shows
 * it, and keeps it in a static field that TiXianFragment1 checks amounts against. tab1_click and
 * tab2_click recolor the two tab labels and swap fragments inside R.id.content, creating each
 * fragment once and afterwards only hiding and showing it. onCreate opens on the first tab.
 */
package com.example.dongdongshoucourier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.example.dongdongshoucourier.R;

public class TiXianActivity extends FragmentActivity implements OnClickListener{
	private TextView mMoney;
	private TextView mtv1,mtv2;
	/**
	 * Static so the fragment can read it without a reference to this activity; it holds whatever
	 * string the caller passed under "money".
	 */
	public static String money;
	private FragmentManager fManager;
	private TiXianFragment1 mTiXianFragment1;
	private TiXianFragment2 mTiXianFragment2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tixian);
		initView();
		// Passing null works because neither tab handler reads its view argument.
		tab1_click(null);
	}
	private void initView() {
		fManager  = getSupportFragmentManager();
		Intent intent=getIntent();
		money=intent.getExtras().getString("money");
		findViewById(R.id.back).setOnClickListener(this);
		mtv1=(TextView)findViewById(R.id.tv1);
		mtv2=(TextView)findViewById(R.id.tv2);
		mMoney=(TextView)findViewById(R.id.money);
		mMoney.setText(money);
	}

	public void tab1_click(View view) 
	{
		// The selected tab gets the first color and the other tab the second; tab2_click swaps
		// them.
		mtv1.setBackgroundColor(0xff2baf2b);
		mtv2.setBackgroundColor(0xffbdbdbd);
	  FragmentTransaction transaction = fManager.beginTransaction();
		// Hiding both first leaves only the chosen fragment visible; the first time tab two is
		// chosen, fragment one is hidden and fragment two is added.
		hideFragments(transaction);
		// Created lazily and added once; later clicks reuse the same instance, so what was typed
		// in it survives tab switches.
		if (mTiXianFragment1 == null) 
		{

			mTiXianFragment1 = new TiXianFragment1();
			transaction.add(R.id.content, mTiXianFragment1);
		} 
		else {
			transaction.show(mTiXianFragment1);
		}
		transaction.commit();
	}
	
	public void tab2_click(View view) 
	{
		mtv1.setBackgroundColor(0xffbdbdbd);
		mtv2.setBackgroundColor(0xff2baf2b);
	  FragmentTransaction transaction = fManager.beginTransaction();
		hideFragments(transaction);
		if (mTiXianFragment2 == null) 
		{
			mTiXianFragment2 =  new TiXianFragment2();;
			transaction.add(R.id.content, mTiXianFragment2);
		} 
		else {
			transaction.show(mTiXianFragment2);
		}
		transaction.commit();
	}
	
	
	/*隐藏所有的fragment*/
	private void hideFragments(FragmentTransaction transaction) {
		if (mTiXianFragment1 != null) {
			transaction.hide(mTiXianFragment1);
		}
		
		if (mTiXianFragment2 != null) {
			transaction.hide(mTiXianFragment2);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
