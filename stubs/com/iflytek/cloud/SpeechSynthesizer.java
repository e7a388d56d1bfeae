/*
 * Stand-in for the iFlytek speech synthesizer (a cloud speech service, not to be had here): it says in the log,
 * under the tag SpeechSynthesizer, what it would speak and with which voice, then tells the listener it began
 * and completed.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private final Map<String, String> params = new HashMap<String, String>();

	public static SpeechSynthesizer createSynthesizer(Context context, Object initListener) {
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		Log.i("SpeechSynthesizer", "speak [" + params.get("voice_name") + "]: " + text);
		listener.onSpeakBegin();
		listener.onCompleted(null);
		return 0;
	}
}
