/*
 * Renders each listen route as a start-to-destination line with a blank second line.
 */
package com.example.dongdongshoucourier.adapter;

import android.content.Context;

import com.example.dongdongshoucourier.entry.ListenLineEntry;

import java.util.List;

/**
 * 听单路线列表
 */
public class ListenLineListAdapter extends TwoLineAdapter<ListenLineEntry> {

	public ListenLineListAdapter(Context context, List<ListenLineEntry> list) {
		super(context, list);
	}

	@Override
	protected String title(ListenLineEntry line) {
		// A route from province P1, city C1 to P2, C2 reads "P1-C1 → P2-C2"; a null field prints
		// as "null".
		return line.getStartPointProvince() + "-" + line.getStartPointCity() + " → "
				+ line.getDestinationProvince() + "-" + line.getDestinationCity();
	}

	@Override
	protected String detail(ListenLineEntry line) {
		return "";
	}
}
