/*
 * Shows the courier's wallet: a balance truncated to a whole number and a paged, pull-to-refresh
 * list of trade records. onCreate shows a progress dialog and requests the balance. Only a
 * successful balance response triggers loadData(false) for page one of the records, which setData
 * then binds to the list. Pull-to-refresh resets pageIndex to 1, and load-more increments it and
 * appends the next page to listData; a failed list request rolls that increment back. Later
 * resumes repeat the balance-then-records chain from page 1, and the buttons open the coupon list
 * or the withdrawal screen with the stored balance.
 */
package com.example.dongdongshoucourier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.adapter.MyMoneyHistoryListAdapter;
import com.example.dongdongshoucourier.base.BaseActivity;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.example.dongdongshoucourier.entry.TradeRecordEntry;
import com.example.dongdongshoucourier.util.SharedPreferencesUtil;
import com.example.dongdongshoucourier.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包界面
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	LoginEntry loginEntry = LoginEntry.Instance();
	private XListView mListView;
	private MyMoneyHistoryListAdapter mAdapter;
	private List<TradeRecordEntry> listData = new ArrayList<TradeRecordEntry>();
	/**
	 * Holds only the most recent load-more page before it is appended to listData.
	 */
	private List<TradeRecordEntry> listData2 = new ArrayList<TradeRecordEntry>();
	/**
	 * 1-based page number sent to the server; onRefresh and onResume reset it, and onLoadMore
	 * raises it before the request.
	 */
	private int pageIndex = 1;
	private TextView mmoney;
	/**
	 * Lets onResume skip its reload on the first resume, because onCreate has already started one.
	 */
	private boolean isFirstIn = true;
	private int roleType;
	private SharedPreferencesUtil sp;
	/**
	 * Truncated balance text shown in mmoney and passed as the "money" extra to TiXianActivity; it
	 * is null until a balance response has been parsed.
	 */
	private String myMoney; //我的余额
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity标题
		setContentView(R.layout.activity_my_wallet);
		initView();
		showProgressDialog("正在加载，请稍后...");
		getMoneyData();
	}

	private void initView() {
		sp = new SharedPreferencesUtil(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.coupon).setOnClickListener(this);
		findViewById(R.id.recharge).setOnClickListener(this);
		mmoney = (TextView) findViewById(R.id.money);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(ListItemClickListener);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}

	private void loadData(final boolean isLoadMore) {
		// Maps the login role to the numeric roleType query parameter: COMPANY 2, PERSONAL 1, USER
		// 0; any other role keeps the previous value, initially 0.
		if (loginEntry.getRoleType().equals("COMPANY")) {
			roleType = 2;
		} else if (loginEntry.getRoleType().equals("PERSONAL")) {
			roleType = 1;
		} else if (loginEntry.getRoleType().equals("USER")) {
			roleType = 0;
		}
		String baseUrl = Config.SERVER + "/Arrive/tradeRecordController/getTradeRecords?accountId=" + loginEntry.getId()
				+ "&pageIndex=" + pageIndex + "&accessToken=" + loginEntry.getAccess_token()+"&roleType="+roleType;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(baseUrl, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgressDialog();
				if (isLoadMore) {
					// Undo the increment made by onLoadMore so the next pull asks for the same
					// page again.
					pageIndex--;
				}
				onLoad();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				hideProgressDialog();
				System.out.println("收支记录="+result);
				try {
					JSONObject respJson = new JSONObject(result);
					if (respJson.getInt("state") == 0) { // 请求成功
						try {
							JSONArray arr = respJson.getJSONArray("response_data_key");					
							Gson gson = new Gson();
							// Load more appends the new page to the list already bound to the
							// adapter, while a refresh replaces listData and setData builds a new
							// adapter for it.
							if (isLoadMore) {
								listData2 = gson.fromJson(arr.toString(), new TypeToken<List<TradeRecordEntry>>() {
								}.getType());
								listData.addAll(listData2);
							} else {
								listData = gson.fromJson(arr.toString(), new TypeToken<List<TradeRecordEntry>>() {
								}.getType());
							}
							setData(isLoadMore);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (respJson.getInt("state") == 501) {
						Toast.makeText(MyWalletActivity.this, "账号已在别处登陆，请重新登陆！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyWalletActivity.this, "请求失败！" + respJson.getInt("state"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setData(final boolean isLoadMore) {

		if (isLoadMore) {
			mAdapter.notifyDataSetChanged();
		} else {
			// A first page with fewer than 5 records, e.g. 3, is treated as the whole list, so the
			// footer is removed and pulling up is disabled; 5 or more keeps load-more on.
			if (listData.size() < 5) {
				mListView.removeFooterView();
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			mAdapter = new MyMoneyHistoryListAdapter(MyWalletActivity.this, listData);
			mListView.setAdapter(mAdapter);
		}
		// Ends both the pull-down and pull-up animations, whichever one started this load.
		onLoad();
	}

	private AdapterView.OnItemClickListener ListItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFirstIn) {
			// On every resume after the first, the balance and then page 1 of the records are
			// fetched again.
			pageIndex = 1;
			showProgressDialog("正在刷新数据，请稍后...");
			getMoneyData();
		} else {
			isFirstIn = false;
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadData(false);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		loadData(true);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;

		//优惠券
		case R.id.coupon:
			// Both buttons require a logged-in session with a non-empty access token; otherwise
			// only a toast is shown.
			if (loginEntry.isLogin() && !TextUtils.isEmpty(loginEntry.getAccess_token())) {
				Intent intent_coupon = new Intent(this,CouponListActivity.class);
				startActivity(intent_coupon);
			}else{
				showShortToast("请先登录！");
			}
			break;
		//提现
		case R.id.recharge:
			if (loginEntry.isLogin() && !TextUtils.isEmpty(loginEntry.getAccess_token())) {
				Intent intent = new Intent(this,TiXianActivity.class);
				intent.putExtra("money", myMoney);
				startActivity(intent);
			}else{
				showShortToast("请先登录！");
			}
			break;
		default:
			break;

		}
	}

	private void getMoneyData() {
		String baseUrl = Config.SERVER + "/Arrive/balanceController/getBalance?accountId=" + loginEntry.getId() + "&accessToken=" + loginEntry.getAccess_token();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(15000);
		httpClient.get(baseUrl, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgressDialog();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The record list is requested as soon as the balance call succeeds, before its
				// body is parsed, so a bad balance body does not block the list.
				loadData(false);
				try {
					JSONObject respJson = new JSONObject(result);
					if (respJson.getInt("state") == 0) { // 请求成功
						try {
							String money = respJson.optString("response_data_key");	
							// Any value other than the exact string "0" is truncated to a whole
							// number: "25.80" becomes 25.0 from round and 25 after the long cast.
							// A non-numeric value throws NumberFormatException, which is caught
							// below and leaves the previous text in place.
							if (!TextUtils.equals(money,"0")) {
								myMoney = (long) round(Double.valueOf(money),0)+"";
								mmoney.setText((long) round(Double.valueOf(money),0)+"");
							}else{
								myMoney = "0";
								mmoney.setText("0");
							}	
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (respJson.getInt("state") == 501) {
						Toast.makeText(MyWalletActivity.this, "账号已在别处登陆，请重新登陆！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyWalletActivity.this, "请求失败！" + respJson.getInt("state"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	//去掉金额小数点，只舍不入
	public static double round(Double v, int scale) {  
        if (scale < 0) {  
            throw new IllegalArgumentException(  
                    "The scale must be a positive integer or zero");  
        }  
        // Converting through Double.toString keeps the decimal form, so 12.99 stays 12.99 rather
        // than its binary expansion; a null value counts as 0.0.
        BigDecimal b = (v == null ? new BigDecimal("0.0") : new BigDecimal(Double.toString(v)));  
        BigDecimal one = new BigDecimal("1");  
        // Dividing by 1 with ROUND_DOWN truncates toward zero at the given scale: 12.99 at scale 0
        // gives 12.0, and -3.7 gives -3.0.
        return b.divide(one, scale, BigDecimal.ROUND_DOWN).doubleValue();  
   }  
}
