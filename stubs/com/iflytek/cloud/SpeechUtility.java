/*
 * Stand-in for the iFlytek speech SDK's set-up (a cloud speech service, not to be had here): nothing to set up.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
