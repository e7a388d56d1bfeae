/*
 * Renders each coupon as its name and amount, with the expiry date on the second line.
 */
package com.example.dongdongshoucourier.adapter;

import android.content.Context;

import com.example.dongdongshoucourier.entry.CouponEntry;

import java.util.List;

/**
 * 优惠券列表
 */
public class CouponListAdapter extends TwoLineAdapter<CouponEntry> {

	public CouponListAdapter(Context context, List<CouponEntry> list) {
		super(context, list);
	}

	@Override
	protected String title(CouponEntry coupon) {
		// For example, name A with money 5 gives "A  5元"; the money string is shown as it is.
		return coupon.getName() + "  " + coupon.getMoney() + "元";
	}

	@Override
	protected String detail(CouponEntry coupon) {
		return "有效期至 " + coupon.getEndDate();
	}
}
