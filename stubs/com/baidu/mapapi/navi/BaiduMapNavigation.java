/*
 * Stand-in for the Baidu map SDK's navigation: the maps app is a host program and is not rebuilt here. It hands
 * the route to whatever app shows maps, as a geo: view intent with the start point in extras; with no such app
 * it throws BaiduMapAppNotSupportNaviException.
 */
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
		String end = para.endPoint.latitude + "," + para.endPoint.longitude;
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + end + "?q=" + end + "(" + Uri.encode(para.endName) + ")"));
		intent.putExtra("startPoint", para.startPoint.latitude + "," + para.startPoint.longitude);
		intent.putExtra("startName", para.startName);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new BaiduMapAppNotSupportNaviException();
		}
	}
}
