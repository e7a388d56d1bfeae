/*
 * Lists orders of one status in a paged, pull-to-refresh XListView and opens a detail screen for a
 * tapped order. newInstance stores the status in the fragment arguments, and onCreateView reads it
 * back, registers a broadcast receiver and loads page one. loadData sends the account id, page,
 * access token and status. setData then either binds a new adapter or, for load more, notifies the
 * existing one, and onLoadFailed rolls back the page on any failure. A
 * "Broadcast_OrderRefresh_callBack" broadcast whose message extra is "refresh" reloads page one
 * through the Handler, and onDestroyView unregisters the receiver that onCreateView registered.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.adapter.MyOrderListAdapter;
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

/**
 * 各种状态订单的列表
 */
public final class OrderStatusTestFragment extends BaseFragment implements XListView.IXListViewListener {
	LoginEntry loginEntry = LoginEntry.Instance();
	private XListView mListView;
	private MyOrderListAdapter mAdapter;
	private List<OrderEntry> listData = new ArrayList<OrderEntry>();
	/**
	 * Scratch list for the latest load-more page before it is appended to listData.
	 */
	private List<OrderEntry> listData2 = new ArrayList<OrderEntry>();
	private ProgressBar mprogressbar;
	private TextView mnoDataTip;
	/**
	 * 1-based page number; onRefresh and the refresh broadcast reset it to 1, and onLoadMore
	 * raises it before requesting.
	 */
	private int pageIndex = 1;
	private boolean isFirstIn = true;
	/**
	 * Order status sent as the status query parameter; it is filled from the arguments in
	 * onCreateView.
	 */
	private String Status = "";
	public static OrderStatusTestFragment newInstance(String Status) {
		final OrderStatusTestFragment myFragment = new OrderStatusTestFragment();
		Bundle args = new Bundle(); // 重建后仍由参数取回状态
		args.putString("Status", Status);
		myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_status, container, false);
		// Read before loadData below, which puts Status into the request URL.
		Status = getArguments().getString("Status");
		initView(view);
		// Registered on each view creation and unregistered in onDestroyView, so the two calls
		// stay paired per view.
		registerBoradcastReceiver();
		loadData(false);
		return view;
	}

	private void initView(View view) {
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(ListItemClickListener);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mprogressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		mnoDataTip = (TextView) view.findViewById(R.id.noDataTip);
	}

	private void loadData(final boolean isLoadMore) {
		String baseUrl = Config.SERVER + "/Arrive/orderController/getGrabOrders?accountId=" + loginEntry.getId()+ "&pageIndex=" + pageIndex 
				+ "&accessToken=" + loginEntry.getAccess_token()+"&status="+Status;
		
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(15000);
		httpClient.get(baseUrl, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgressDialog();
				onLoadFailed(isLoadMore);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (getActivity() == null) {
					return; // 界面已关闭
				}
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				hideProgressDialog();
				System.out.println("加载订单返回结果="+result);
				try {
					JSONObject respJson = new JSONObject(result);
					if (respJson.getInt("state") == 0) { // 请求成功
						try {
							JSONArray arr = respJson.getJSONArray("response_data_key");					
							Gson gson = new Gson();
							// Load more adds the next page onto listData, while a refresh replaces
							// listData with page one.
							if (isLoadMore) {
								listData2 = gson.fromJson(arr.toString(), new TypeToken<List<OrderEntry>>() {
								}.getType());
								listData.addAll(listData2);
							} else {
								listData = gson.fromJson(arr.toString(), new TypeToken<List<OrderEntry>>() {
								}.getType());
							}
							setData(isLoadMore);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (respJson.getInt("state") == 501) {
						Toast.makeText(OrderStatusTestFragment.this.getActivity(), "账号已在别处登陆，请重新登陆！" + respJson.getInt("state"),
								Toast.LENGTH_SHORT).show();
						// Any non-zero state, like a parse error, goes through onLoadFailed so the
						// page number and pull animations are restored.
						onLoadFailed(isLoadMore);
					} else {
						Toast.makeText(OrderStatusTestFragment.this.getActivity(), "请求失败！" + respJson.getInt("state"), Toast.LENGTH_SHORT)
								.show();
						onLoadFailed(isLoadMore);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFailed(isLoadMore);
				}
			}
		});
	}

	private void setData(final boolean isLoadMore) {
		// The progress bar is hidden once any page is bound, and the empty tip reflects the whole
		// accumulated list, not just the latest page.
		mprogressbar.setVisibility(View.GONE);
		if (listData == null || listData.size() == 0) {
			mnoDataTip.setVisibility(View.VISIBLE);
		} else {
			mnoDataTip.setVisibility(View.GONE);
		}
		if (isLoadMore) {
			// Covers the case where no first page has been bound yet, so there is no adapter to
			// notify.
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged();
			}
			
		} else {
			// Fewer than 5 orders on page one, e.g. 4, removes the footer and turns off pull-up
			// loading; 5 or more keeps it on.
			if (listData.size() < 5) {
				mListView.removeFooterView();
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			mAdapter = new MyOrderListAdapter(getActivity(), listData);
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

	/** 加载失败：停止刷新，加载更多的页码退回 */
	private void onLoadFailed(boolean isLoadMore) {
		if (isLoadMore) {
			// Undo the increment from onLoadMore so a retry requests the same page.
			pageIndex--;
		}
		onLoad();
	}

	private AdapterView.OnItemClickListener ListItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// 体积既不等于10000也不等于30000的订单打开OrderDetailMaiActivity
			if (listData.get(position-1).getVolume()!=10000 && listData.get(position-1).getVolume()!=30000) { 
				// This branch passes only the basic order fields, the file URL, the booker's
				// account and the finish URL.
				Intent intent = new Intent(getActivity(),OrderDetailMaiActivity.class);
				intent.putExtra("status", listData.get(position-1).getStatus());
				intent.putExtra("orderId", listData.get(position-1).getId());
				intent.putExtra("time", listData.get(position-1).getDateOfArrival());
				intent.putExtra("price", listData.get(position-1).getPrice());
				intent.putExtra("remark", listData.get(position-1).getRemark());
				intent.putExtra("startAddress", listData.get(position-1).getStartPointDetail());
				intent.putExtra("endAddress", listData.get(position-1).getDestinationDetail());
				intent.putExtra("fileUrl", listData.get(position-1).getFileURL());
				intent.putExtra("account", listData.get(position-1).getBooker().getAccount());
				intent.putExtra("orderFinishURL", listData.get(position-1).getOrderFinishURL());
				startActivity(intent);
			}else{
				//体积为10000或30000的订单打开OrderDetailSongActivity
				Intent intent = new Intent(getActivity(),OrderDetailSongActivity.class);
				// This branch also passes both parties' names and phone numbers, the goods name,
				// number, weight and car type.
				intent.putExtra("status", listData.get(position-1).getStatus());
				intent.putExtra("orderId", listData.get(position-1).getId());
				intent.putExtra("time", listData.get(position-1).getDateOfArrival());
				intent.putExtra("price", listData.get(position-1).getPrice());
				intent.putExtra("remark", listData.get(position-1).getRemark());
				intent.putExtra("startName", listData.get(position-1).getBookerName());
				intent.putExtra("startAddress", listData.get(position-1).getStartPointDetail());
				intent.putExtra("endName", listData.get(position-1).getReceiverName());
				intent.putExtra("endAddress", listData.get(position-1).getDestinationDetail());
				intent.putExtra("goodName", listData.get(position-1).getGoodsName());
				intent.putExtra("value", listData.get(position-1).getNumber());
				intent.putExtra("weight", listData.get(position-1).getWeight());
				intent.putExtra("startPhone", listData.get(position-1).getBookerContactTel());
				intent.putExtra("endPhone", listData.get(position-1).getReceiverContactTel());
				intent.putExtra("songWay", listData.get(position-1).getCarType());
				intent.putExtra("account", listData.get(position-1).getBooker().getAccount());
				intent.putExtra("orderFinishURL", listData.get(position-1).getOrderFinishURL());
				startActivity(intent);
			}

		}
	};
	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action carrying the message "refresh" leads to a reload; other messages
			// are ignored.
			if (action.equals("Broadcast_OrderRefresh_callBack")) {
				String messageText = intent.getExtras().getString("message");
				if (messageText.equals("refresh")) {

					// The reload is posted as a message with obj "1" to the Handler, which runs
					// loadData on the thread whose looper the Handler was created on.
					Message message = Message.obtain();
					message.obj = "1";
					handler.sendMessage(message);
				}

			}
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (((String) msg.obj).equals("1")) {
				// A broadcast refresh starts over at page 1, the same as pull-to-refresh.
				pageIndex = 1;
				loadData(false);
			}
		}
	};
	/**
	 * 注册广播接收者
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("Broadcast_OrderRefresh_callBack");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView, so the receiver does not outlive the view.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}
