/*
 * Stand-in for the Baidu location SDK's position report: the type of the fix, the position and its address.
 */
package com.baidu.location;

public class BDLocation {
	/** no position could be had */
	public static final int TYPE_NONE = 62;
	/** a position from the network */
	public static final int TYPE_NETWORK = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
