/*
 * Plays and stops a ringback tone through one lazily created ToneGenerator on the voice-call
 * stream, kept in a static field that both methods share. Start creates the generator on first
 * use; stop does nothing until one exists.
 */
package org.linphone.util;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

public class PhoneRingToneManager {
	/**
	 * Relative volume on ToneGenerator's 0 to 100 scale.
	 */
	private static final int TONE_RELATIVE_VOLUME = 80;
	private static ToneGenerator mRingbackPlayer;
	private final static String TAG = PhoneRingToneManager.class.getCanonicalName();
	/**播放拨打的等待声音*/
	public static void startRingBackTone(){
		Log.i(TAG, "------startRingBackTone");
		if(mRingbackPlayer==null){
			try {
				mRingbackPlayer=new ToneGenerator(AudioManager.STREAM_VOICE_CALL, TONE_RELATIVE_VOLUME);
			} catch (RuntimeException e) {
				Log.w(TAG, "Exception caught while creating local tone generator: " + e);
				// Keeps the field null so the tone is skipped and the next call tries creation
				// again.
				mRingbackPlayer = null;
			}
		}
		if(mRingbackPlayer!=null){
			synchronized (mRingbackPlayer) {
				Log.i(TAG, "------startTone");
				mRingbackPlayer.startTone(ToneGenerator.TONE_SUP_RINGTONE);
			}
		}
	}
	/**停止播放等待音*/
	public static void stopRingBackTone(){
		if(mRingbackPlayer!=null){
			synchronized (mRingbackPlayer) {
				mRingbackPlayer.stopTone();
			}
		}
	}
}
