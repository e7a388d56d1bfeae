/*
 * Shows the courier account's latest orders in a pull-to-refresh list that is paged from the
 * server, and opens one of two detail screens when a row is tapped. onCreateView builds the views,
 * registers a refresh broadcast receiver and loads page 1. Pull-to-refresh, later resumes and that
 * broadcast each reset pageIndex to 1 and reload, while pull-to-load-more advances it. loadData
 * fetches a page and passes the parsed orders to setData, which either builds a new adapter or
 * notifies the current one. listData is the list the adapter shows, and onLoadFailed rolls
 * pageIndex back when a load-more page fails.
 */
package com.example.dongdongshoucourier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.adapter.OrderListAdapter;
import com.example.dongdongshoucourier.base.BaseFragment;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.example.dongdongshoucourier.entry.OrderEntry;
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

public class HomeFragment extends BaseFragment implements XListView.IXListViewListener {
	private XListView mListView;
	private OrderListAdapter mAdapter;
	private ImageView mNoData;
	LoginEntry loginEntry = LoginEntry.Instance();
	/**
	 * Backs the adapter: a refresh replaces this reference with a newly parsed list, while
	 * load-more appends to the existing list in place.
	 */
	private List<OrderEntry> listData = new ArrayList<OrderEntry>();
	/**
	 * Holds only the most recently fetched load-more page until it is appended to listData.
	 */
	private List<OrderEntry> listData2 = new ArrayList<OrderEntry>();
	/**
	 * Sent to the server as currentPage; it is set to 1 before every reload and incremented before
	 * each load-more request.
	 */
	private int pageIndex = 1;
	// 是否是第一次进入
	private boolean isFirstIn = true;

	// 点击
	private AdapterView.OnItemClickListener ListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position is reduced by one to index listData, so position 1 reads
			// listData[0]. Orders whose volume is 10000 or 30000 open OrderDetailSongActivity with
			// sender, receiver, goods and phone extras. Every other volume opens
			// OrderDetailMaiActivity with a shorter set of extras that adds fileUrl.
			if ((listData.get(position - 1).getVolume() == 10000)
					|| (listData.get(position - 1).getVolume() == 30000)) {
				// 送
				Intent intent = new Intent(getActivity(),
						OrderDetailSongActivity.class);
				intent.putExtra("status", listData.get(position - 1).getStatus());
				intent.putExtra("orderId", listData.get(position - 1).getId());
				intent.putExtra("time", listData.get(position - 1)
						.getDateOfArrival());
				intent.putExtra("price", listData.get(position - 1).getPrice());
				intent.putExtra("remark", listData.get(position - 1).getRemark());

				intent.putExtra("startName", listData.get(position - 1)
						.getBookerName());
				intent.putExtra("startAddress", listData.get(position - 1)
						.getStartPointDetail());
				intent.putExtra("endName", listData.get(position - 1)
						.getReceiverName());
				intent.putExtra("endAddress", listData.get(position - 1)
						.getDestinationDetail());
				intent.putExtra("goodName", listData.get(position - 1).getGoodsName());
				intent.putExtra("value", listData.get(position - 1).getNumber());
				intent.putExtra("weight", listData.get(position - 1).getWeight());
				intent.putExtra("startPhone", listData.get(position - 1)
						.getBookerContactTel());
				intent.putExtra("endPhone", listData.get(position - 1)
						.getReceiverContactTel());

				intent.putExtra("songWay", listData.get(position - 1).getCarType());
				intent.putExtra("account", listData.get(position - 1).getBooker().getAccount());
				intent.putExtra("orderFinishURL", listData.get(position - 1).getOrderFinishURL());
				startActivity(intent);
			} else {
				// 买
				Intent intent = new Intent(getActivity(),
						OrderDetailMaiActivity.class);
				intent.putExtra("status", listData.get(position - 1).getStatus());
				intent.putExtra("orderId", listData.get(position - 1).getId());
				intent.putExtra("time", listData.get(position - 1)
						.getDateOfArrival());
				intent.putExtra("price", listData.get(position - 1).getPrice());
				intent.putExtra("remark", listData.get(position - 1).getRemark());
				intent.putExtra("startAddress", listData.get(position - 1)
						.getStartPointDetail());
				intent.putExtra("endAddress", listData.get(position - 1)
						.getDestinationDetail());
				intent.putExtra("fileUrl", listData.get(position - 1)
						.getFileURL());
				intent.putExtra("account", listData.get(position - 1).getBooker().getAccount());
				intent.putExtra("orderFinishURL", listData.get(position - 1).getOrderFinishURL());
				startActivity(intent);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_home, container, false);
		initView(contentView);
		// The receiver registered here is unregistered in onDestroyView, so each created view is
		// paired with exactly one registration.
		registerBoradcastReceiver();
		showProgressDialog("正在加载，请稍后...");
		// This is the initial load; onResume skips its first call so the same page is not fetched
		// twice.
		loadData(false);
		return contentView;
	}
	
	private void initView(View view) {
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(ListItemClickListener);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		
		mNoData = (ImageView) view.findViewById(R.id.noData);
	}

	private void loadData(final boolean isLoadMore) {
		// Each request carries the account id, the current page and the access token as query
		// parameters, and it times out after 15 seconds.
		String url = Config.SERVER + "/Arrive/orderController/getLatestOrders?accountId="
				+ loginEntry.getId() + "&currentPage=" + pageIndex + "&accessToken="
				+ loginEntry.getAccess_token();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15000);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (getActivity() == null) {
					return; // 界面已关闭
				}
				hideProgressDialog();
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println("司机端获取最新订单查询数据=" + result);
				try {
					JSONObject respJson = new JSONObject(result);
					// State 0 means success; 501 and every other state show a toast with the code
					// and roll the page back through onLoadFailed.
					if (respJson.getInt("state") == 0) {
						try {
							JSONArray arr = respJson
									.getJSONArray("response_data_key");
							Gson gson = new Gson();
							if (isLoadMore) {
								listData2 = gson
										.fromJson(
												arr.toString(),
												new TypeToken<List<OrderEntry>>() {
												}.getType());
								listData.addAll(listData2);
							} else {
								listData.clear();
								// A refresh points listData at a new list object, so setData has
								// to build a new adapter around it instead of notifying the old
								// one.
								listData = gson.fromJson(
										arr.toString(),
										new TypeToken<List<OrderEntry>>() {
										}.getType());
							}
							setData(isLoadMore);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (respJson.getInt("state") == 501){
						Toast.makeText(getActivity(), "账号已在别处登陆，请重新登陆！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
						onLoadFailed(isLoadMore);
					} else {
						Toast.makeText(getActivity(), "请求失败！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
						onLoadFailed(isLoadMore);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFailed(isLoadMore);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network failure also rolls back a load-more page, so the next pull asks for
				// the same page again.
				hideProgressDialog();				
				onLoadFailed(isLoadMore);
			}
		});
	}


	private void setData(boolean isLoadMore) {
		// The empty-state image shows whenever the current list has no orders, including a refresh
		// that returns an empty array.
		if ((listData == null) || (listData.size() == 0)) {
			mNoData.setVisibility(View.VISIBLE);
		} else {
			mNoData.setVisibility(View.GONE);
		}
		// Load-more only notifies when an adapter already exists; otherwise it falls through and
		// builds one, as on the first load.
		if (isLoadMore == true && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			// A result with fewer than 5 orders is treated as the last page. For example, a
			// refresh returning 3 orders removes the footer and disables pulling for more, while 5
			// or more turns pulling back on.
			if (listData.size() < 5) {
				mListView.removeFooterView();
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			mAdapter = new OrderListAdapter(getActivity(), listData);
			mListView.setAdapter(mAdapter);
		}
		// Stops both the refresh and the load-more indicators, whichever one started this load.
		onLoad();
	}

	// 广播注册
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("Broadcast_OrderRefresh_callBack");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	// 取消广播
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	// 广播接收动作
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Broadcast_OrderRefresh_callBack")) {
				// A reload is triggered only when the broadcast carries a "message" extra equal to
				// "refresh".
				if (intent.getExtras().getString("message").equals("refresh")) {
					// The reload is posted through the handler instead of being run directly
					// inside onReceive.
					Message message = Message.obtain();
					message.obj = "1";
					handler.sendMessage(message);
				}
			}
		}
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Reacts only to obj "1" by resetting to page 1 and replacing the whole list.
			if (((String) msg.obj).equals("1")) {
				pageIndex = 1;
				loadData(false);
			}
		}
	};

	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadData(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows onCreateView, which has already loaded, so it only clears
		// isFirstIn. Later resumes reload page 1, but only while the fragment is visible.
		if (isFirstIn == false && this.isVisible()) {
			pageIndex = 1;
			loadData(false);
		} else {
			isFirstIn = false;
		}
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request is sent; onLoadFailed undoes it if the page fails, for
		// example taking 2 back to 1.
		pageIndex++;
		loadData(true);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/** 加载失败：停止刷新，加载更多的页码退回 */
	private void onLoadFailed(boolean isLoadMore) {
		if (isLoadMore) {
			pageIndex--;
		}
		onLoad();
	}
}
