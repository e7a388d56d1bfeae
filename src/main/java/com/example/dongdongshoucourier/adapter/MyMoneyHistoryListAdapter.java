/*
 * Renders each trade record as type and amount, with the trade time below.
 */
package com.example.dongdongshoucourier.adapter;

import android.content.Context;

import com.example.dongdongshoucourier.entry.TradeRecordEntry;

import java.util.List;

/**
 * 收支记录列表
 */
public class MyMoneyHistoryListAdapter extends TwoLineAdapter<TradeRecordEntry> {

	public MyMoneyHistoryListAdapter(Context context, List<TradeRecordEntry> list) {
		super(context, list);
	}

	@Override
	protected String title(TradeRecordEntry record) {
		// Type T with money 12 gives "T  12元".
		return record.getTradeType() + "  " + record.getMoney() + "元";
	}

	@Override
	protected String detail(TradeRecordEntry record) {
		// The time string is shown as it is, with no formatting.
		return record.getTradeTime();
	}
}
