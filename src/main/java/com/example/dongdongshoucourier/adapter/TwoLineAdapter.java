/*
 * Supplies list rows built from Android's two-line item layout. Subclasses provide only the
 * strings for the first and second lines, and this class handles row counting and view recycling.
 */
package com.example.dongdongshoucourier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 列表适配器：每行两行文字
 */
public abstract class TwoLineAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;

	public TwoLineAdapter(Context context, List<T> list) {
		this.context = context;
		// The caller's list reference is stored as is, so later changes to that list show up after
		// the adapter is notified.
		this.list = list;
	}

	/** 第一行 */
	protected abstract String title(T item);

	/** 第二行 */
	protected abstract String detail(T item);

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row rather than the item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and a new one is inflated only when none is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Both text views are set on every call, so a recycled row never keeps the previous item's
		// text.
		T item = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(title(item));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(detail(item));
		return convertView;
	}
}
