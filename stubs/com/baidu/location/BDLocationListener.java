/*
 * Stand-in for the Baidu location SDK's listener: it is handed each position report.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
