/*
 * Stand-in for the Baidu location SDK's options. Only the scan span changes what the stand-in client does.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public enum LocationMode {
		Battery_Saving
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	/** milliseconds between reports; under 1000 the client reports once */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
