/*
 * Renders orders as a kind label with the route, and the arrival date with the price below.
 */
package com.example.dongdongshoucourier.adapter;

import android.content.Context;

import com.example.dongdongshoucourier.entry.OrderEntry;

import java.util.List;

/**
 * 新订单列表
 */
public class OrderListAdapter extends TwoLineAdapter<OrderEntry> {

	public OrderListAdapter(Context context, List<OrderEntry> list) {
		super(context, list);
	}

	@Override
	protected String title(OrderEntry order) {
		// A volume of exactly 10000 or 30000 is labelled 送, and any other volume 买. For example,
		// 20000 gives 买.
		String kind = (order.getVolume() == 10000 || order.getVolume() == 30000) ? "送" : "买";
		return kind + "  " + order.getStartPointDetail() + " → " + order.getDestinationDetail();
	}

	@Override
	protected String detail(OrderEntry order) {
		// Date D and price 30 give "D  30元".
		return order.getDateOfArrival() + "  " + order.getPrice() + "元";
	}
}
