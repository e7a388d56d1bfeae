/*
 * Reuses the order row rendering of OrderListAdapter unchanged and adds no overrides.
 */
package com.example.dongdongshoucourier.adapter;

import android.content.Context;

import com.example.dongdongshoucourier.entry.OrderEntry;

import java.util.List;

/**
 * 我的订单列表（各状态）
 */
public class MyOrderListAdapter extends OrderListAdapter {

	public MyOrderListAdapter(Context context, List<OrderEntry> list) {
		super(context, list);
	}
}
