/*
 * Stand-in for the iFlytek speech SDK's synthesizer listener.
 */
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * The stub synthesizer calls only onSpeakBegin, then onCompleted(null); iFlytek's real synthesizer
 * also reports buffer and speaking progress.
 */
public interface SynthesizerListener {
	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onCompleted(SpeechError error);

	void onEvent(int eventType, int param1, int param2, Bundle obj);

	void onSpeakProgress(int percent, int beginPos, int endPos);
}
