/*
 * Lists the account's lines from the getLine endpoint in a pull-to-refresh list, and the add
 * button opens AddListenLineActivity. onCreate loads once; after that, pull-to-refresh and every
 * later resume reload the whole list. setData builds a new adapter around each freshly parsed
 * list. The request carries only the account id and access token, so pageIndex is tracked but
 * never sent.
 */
package com.example.dongdongshoucourier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.adapter.ListenLineListAdapter;
import com.example.dongdongshoucourier.base.BaseActivity;
import com.example.dongdongshoucourier.entry.ListenLineEntry;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.example.dongdongshoucourier.view.XListView;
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

public class ListenLineActivity extends BaseActivity implements XListView.IXListViewListener, android.view.View.OnClickListener {// 监听线路
	LoginEntry loginEntry = LoginEntry.Instance();
	private XListView mListView;
	private ListenLineListAdapter mAdapter;
	private List<ListenLineEntry> listData = new ArrayList<ListenLineEntry>();
	/**
	 * Receives a parsed batch on the load-more path before it is appended to listData.
	 */
	private List<ListenLineEntry> listData2 = new ArrayList<ListenLineEntry>();
	private int pageIndex = 1;
	// 是否是第一次进入
	private boolean isFirstIn = true;

	// 点击
	private AdapterView.OnItemClickListener ListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listenline);
		initView();	
		showProgressDialog("正在加载，请稍后...");
		loadData(false);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(ListItemClickListener);
		// Load-more is turned off from the start, leaving only pull-to-refresh enabled.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
	}

	private void loadData(final boolean isLoadMore) {
		// No page parameter is included, so each call returns the same list whatever pageIndex
		// holds. No timeout is set either, so the client default applies.
		String url = Config.SERVER + "/Arrive/listenLineController/getLine?accountId="
				+ loginEntry.getId() + "&accessToken="
				+ loginEntry.getAccess_token();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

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
				try {
					JSONObject respJson = new JSONObject(result);
					// State 0 replaces or extends listData; 501 and every other state only show a
					// toast with the code.
					if (respJson.getInt("state") == 0) {
						try {
							JSONArray arr = respJson
									.getJSONArray("response_data_key");
							Gson gson = new Gson();
							if (isLoadMore) {
								listData2 = gson
										.fromJson(
												arr.toString(),
												new TypeToken<List<ListenLineEntry>>() {
												}.getType());
								listData.addAll(listData2);
							} else {
								// Because listData becomes a new object here, the non-load-more
								// branch of setData builds a fresh adapter.
								listData = gson.fromJson(arr.toString(),
										new TypeToken<List<ListenLineEntry>>() {
										}.getType());
							}
							setData(isLoadMore);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (respJson.getInt("state") == 501){
						Toast.makeText(ListenLineActivity.this, "账号已在别处登陆，请重新登陆！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ListenLineActivity.this, "请求失败！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response still stops the refresh indicator.
					onLoad();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				hideProgressDialog();				
				onLoad();
			}
		});
	}

	private void setData(boolean isLoadMore) {
		// On the load-more path, the adapter from an earlier refresh is notified in place, since
		// it holds the same listData object that was appended to.
		if (isLoadMore == true) {
			mAdapter.notifyDataSetChanged();
		} else {
			// Fewer than 5 lines removes the footer and keeps pull-to-load off; for example, 2
			// returned lines leave only pull-to-refresh.
			if (listData.size() < 5) {
				mListView.removeFooterView();
				mListView.setPullLoadEnable(false);
			}			
			mAdapter = new ListenLineListAdapter(this, listData); 
			mListView.setAdapter(mAdapter);
		}
		onLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume comes right after the load in onCreate, so it only clears the flag.
		// Each later resume, such as returning from the add screen, reloads the list so that newly
		// added lines appear.
		if (isFirstIn == false) {
			pageIndex = 1;
			loadData(false);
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
		case R.id.back:
			finish();
			break;
		case R.id.add:
			Intent intent = new Intent(this,
					AddListenLineActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
