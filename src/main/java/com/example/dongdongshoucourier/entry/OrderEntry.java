/*
 * Holds one order's route, contacts, price, goods, voice note and completion photo, plus the
 * booker's account. Every field has only a getter.
 */
package com.example.dongdongshoucourier.entry;

/**
 * 订单（由服务器返回的 JSON 解析而来）
 */
public class OrderEntry {
	private String id;
	private String status;
	private int volume;					//10000、30000 为配送单，其余为代买单
	/**
	 * Price, weight and number are strings and are displayed without parsing.
	 */
	private String price;
	private String number;
	private String weight;
	private String dateOfArrival;
	/**
	 * This class keeps the remark as raw text and does not parse it.
	 */
	private String remark;				//JSON：备注、起止经纬度、附加服务
	private String bookerName;
	private String bookerContactTel;
	private String receiverName;
	private String receiverContactTel;
	private String startPointDetail;
	private String destinationDetail;
	private String goodsName;
	private String carType;
	private String fileURL;				//语音备注
	private String orderFinishURL;		//订单完成照片
	/**
	 * The nested Booker exposes only the booker's account.
	 */
	private Booker booker;

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public int getVolume() {
		return volume;
	}

	public String getPrice() {
		return price;
	}

	public String getNumber() {
		return number;
	}

	public String getWeight() {
		return weight;
	}

	public String getDateOfArrival() {
		return dateOfArrival;
	}

	public String getRemark() {
		return remark;
	}

	public String getBookerName() {
		return bookerName;
	}

	public String getBookerContactTel() {
		return bookerContactTel;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverContactTel() {
		return receiverContactTel;
	}

	public String getStartPointDetail() {
		return startPointDetail;
	}

	public String getDestinationDetail() {
		return destinationDetail;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getCarType() {
		return carType;
	}

	public String getFileURL() {
		return fileURL;
	}

	public String getOrderFinishURL() {
		return orderFinishURL;
	}

	public Booker getBooker() {
		return booker;
	}

	/** 下单人账号 */
	public static class Booker {
		private String id;
		private String account;

		public String getAccount() {
			return account;
		}
	}
}
