/*
 * Hosts two tab fragments in one container and four buttons that each open another screen. showTab
 * colours the selected tab and puts its fragment in view. Each fragment is created on its first
 * visit and kept afterwards, so switching tabs hides and shows existing instances instead of
 * rebuilding them. All clicks go through one switch on the view id.
 */
package com.example.dongdongshoucourier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.example.dongdongshoucourier.R;

/**
 * 主界面：新订单、我的订单两个标签，以及钱包、听单路线、邀请、反馈入口
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
	private TextView mtabHome, mtabOrder;
	private HomeFragment mHomeFragment;
	private GetOrderFragment mGetOrderFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mtabHome = (TextView) findViewById(R.id.tabHome);
		mtabOrder = (TextView) findViewById(R.id.tabOrder);
		mtabHome.setOnClickListener(this);
		mtabOrder.setOnClickListener(this);
		findViewById(R.id.wallet).setOnClickListener(this);
		findViewById(R.id.listenLine).setOnClickListener(this);
		findViewById(R.id.invitation).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		// The home tab is the one selected when the screen opens.
		showTab(true);
	}

	private void showTab(boolean home) {
		// The selected tab gets 0xff2baf2b and the other gets 0xffbdbdbd, so exactly one tab is
		// highlighted.
		mtabHome.setBackgroundColor(home ? 0xff2baf2b : 0xffbdbdbd);
		mtabOrder.setBackgroundColor(home ? 0xffbdbdbd : 0xff2baf2b);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Both fragments are hidden first, so at most one is visible after the commit.
		if (mHomeFragment != null) {
			transaction.hide(mHomeFragment);
		}
		if (mGetOrderFragment != null) {
			transaction.hide(mGetOrderFragment);
		}
		// On a first visit the fragment is added, and adding also displays it. For example, the
		// first tap on tabOrder takes the second branch, and a later tap back on tabHome finds
		// mHomeFragment set and falls through to show.
		if (home && mHomeFragment == null) {
			mHomeFragment = new HomeFragment();
			transaction.add(R.id.content, mHomeFragment);
		} else if (!home && mGetOrderFragment == null) {
			mGetOrderFragment = new GetOrderFragment();
			transaction.add(R.id.content, mGetOrderFragment);
		} else {
			transaction.show(home ? mHomeFragment : mGetOrderFragment);
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabHome:
			showTab(true);
			break;
		case R.id.tabOrder:
			showTab(false);
			break;
		case R.id.wallet:
			startActivity(new Intent(this, MyWalletActivity.class));
			break;
		case R.id.listenLine:
			startActivity(new Intent(this, ListenLineActivity.class));
			break;
		case R.id.invitation:
			startActivity(new Intent(this, InvitationActivity.class));
			break;
		case R.id.feedback:
			startActivity(new Intent(this, SubmitFeedbackActivity.class));
			break;
		}
	}
}
