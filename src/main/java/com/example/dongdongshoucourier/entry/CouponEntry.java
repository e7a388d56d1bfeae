/*
 * Holds one coupon with a name, an amount and an end date, all exposed as strings.
 */
package com.example.dongdongshoucourier.entry;

/**
 * 优惠券
 */
public class CouponEntry {
	private String id;
	private String name;
	private String money;
	private String endDate;

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public String getEndDate() {
		return endDate;
	}
}
