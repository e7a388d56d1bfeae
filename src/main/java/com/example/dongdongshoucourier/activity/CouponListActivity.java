/*
 * Shows the logged-in account's coupons page by page, fetched from the server with a GET request.
 * onCreate shows a progress dialog and loads page 1. Pull refresh resets pageIndex to 1 and
 * replaces the list, while pull load increments pageIndex and appends the next page. A successful
 * reply with state 0 and a response_data_key array goes through setData, which either rebuilds the
 * adapter or notifies the existing one. onLoad then stops the list's refresh and load indicators.
 */
package com.example.dongdongshoucourier.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.adapter.CouponListAdapter;
import com.example.dongdongshoucourier.base.BaseActivity;
import com.example.dongdongshoucourier.entry.CouponEntry;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.example.dongdongshoucourier.view.XListView;
import com.example.dongdongshoucourier.view.XListView.IXListViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 优惠券列表
 */
public class CouponListActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {
	LoginEntry loginEntry=LoginEntry.Instance();
	private XListView mListView;
	private CouponListAdapter mAdapter;
	private List<CouponEntry> listData = new ArrayList<CouponEntry>();
	/**
	 * Scratch list that holds a newly fetched page before it is appended to listData.
	 */
	private List<CouponEntry> listData2 = new ArrayList<CouponEntry>();
	/**
	 * Page requested by the next loadData call. onLoadMore raises it before the request and
	 * onFailure lowers it again.
	 */
	private int pageIndex = 1;
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon_list);
		initView();
		showProgressDialog("正在加载，请稍后...");
		loadData(false);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(ListItemClickListener);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}

	public void loadData(final boolean isLoadMore) {
		// The account id, page number and access token travel as query parameters, for example
		// accountId=7&pageIndex=2&accessToken=… for the second page.
		String baseUrl =Config.SERVER + "/Arrive/userCouponController/getUserCoupons?" + "accountId=" + loginEntry.getId()
				+ "&pageIndex=" + pageIndex + "&accessToken=" + loginEntry.getAccess_token();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(15 * 1000);
		httpClient.get(baseUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode,
					Header[] headers,
					byte[] responseBody, Throwable error) {
				hideProgressDialog();
				// Undoes the increment made by onLoadMore, so the next pull asks for the same page
				// again. A failed refresh keeps page 1.
				if (isLoadMore) {
					pageIndex--;
				}
				onLoad();
			}

			@Override
			public void onSuccess(int statusCode,
					Header[] headers,
					byte[] responseBody) {
				hideProgressDialog();
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					JSONObject respJson = new JSONObject(result);
					// Only a state of 0 with an array under response_data_key updates the list. A
					// state of 0 without that array falls through to the generic message.
					if (respJson.getInt("state")==0&&respJson.optJSONArray("response_data_key")!=null) {
						try {
							JSONArray arr = respJson
									.getJSONArray("response_data_key");
							Gson gson = new Gson();
							// Load more keeps the earlier pages and appends the new one. A refresh
							// replaces listData with a new list from Gson.
							if (isLoadMore) {
								listData2 = gson
										.fromJson(
												arr.toString(),
												new TypeToken<List<CouponEntry>>() {
												}.getType());
								listData.addAll(listData2);
							} else {
								listData.clear();
								listData = gson.fromJson(arr.toString(),
										new TypeToken<List<CouponEntry>>() {
										}.getType());
							}
							setData(isLoadMore);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if (respJson.getInt("state")==501) {		
						Toast.makeText(CouponListActivity.this, "账号已在别处登陆，请重新登陆！"+respJson.getInt("state"), Toast.LENGTH_SHORT).show();	
					}else{
						Toast.makeText(CouponListActivity.this, "没有获取到优惠券！！"+respJson.getInt("state"), Toast.LENGTH_SHORT).show();	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs only after a successful parse. The empty-data toast fires when no coupons are held at
	 * all, so on load more it appears only if every page so far was empty.
	 */
	private void setData(boolean isLoadMore) {
		if (listData.size() < 1) {
			showShortToast("没有找到相关数据！");
		}
		if (isLoadMore) {
			// Load more reuses the adapter built by the last refresh. That adapter holds the same
			// listData object that addAll just extended.
			mAdapter.notifyDataSetChanged();
		} else {
			// 不足一页时关闭上拉加载
			if (listData.size() < 5) {
				mListView.removeFooterView();
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			mAdapter = new CouponListAdapter(CouponListActivity.this, listData);
			mListView.setAdapter(mAdapter);
		}
		onLoad();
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
		case R.id.back:
			finish();
			break;
		}
	}

	private OnItemClickListener ListItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};
}
