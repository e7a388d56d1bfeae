/*
 * Holds one income or expense entry with type, amount and time, all as strings.
 */
package com.example.dongdongshoucourier.entry;

/**
 * 收支记录
 */
public class TradeRecordEntry {
	private String id;
	private String tradeType;
	private String money;
	private String tradeTime;

	public String getTradeType() {
		return tradeType;
	}

	public String getMoney() {
		return money;
	}

	public String getTradeTime() {
		return tradeTime;
	}
}
