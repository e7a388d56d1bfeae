/*
 * Renders province and city entries as rows, indenting cities and leaving the second line blank.
 */
package com.example.dongdongshoucourier.adapter;

import android.content.Context;

import com.example.dongdongshoucourier.entry.CityEntry;

import java.util.List;

/**
 * 省市列表：省在前，市缩进
 */
public class CityListAdapter extends TwoLineAdapter<CityEntry> {

	public CityListAdapter(Context context, List<CityEntry> list) {
		super(context, list);
	}

	@Override
	protected String title(CityEntry city) {
		// Only level "2" gets four leading spaces. Calling equals on the literal also handles a
		// null level, which is shown unindented.
		return "2".equals(city.getLevel()) ? "    " + city.getAreaName() : city.getAreaName();
	}

	@Override
	protected String detail(CityEntry city) {
		return "";
	}
}
