/*
 * Holds one province or city record exposed through getters only.
 */
package com.example.dongdongshoucourier.entry;

/**
 * 省市（assets/cityList.txt），level 1 为省，2 为市
 */
public class CityEntry {
	private String _id;
	private String areaName;
	private String parentId;
	/**
	 * The level is a string, so callers compare it with "2" rather than the number 2.
	 */
	private String level;

	public String get_id() {
		return _id;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getParentId() {
		return parentId;
	}

	public String getLevel() {
		return level;
	}
}
